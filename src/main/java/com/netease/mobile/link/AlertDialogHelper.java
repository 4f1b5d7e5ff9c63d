/*
 * Shows a modal two-button alert built from a layout resource, or skips the dialog and runs the
 * confirm action directly when it cannot be shown. show() creates the helper, builds and shows the
 * dialog, fills the message through TagTextParser, and gives each button that has a label a click
 * listener holding this helper and the dialog. Those listeners dismiss the dialog first and then
 * call the confirm or cancel listener stored on this helper. The dialog reference is stored on the
 * helper only after the dialog has been shown.
 */
package com.netease.mobile.link;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public final class AlertDialogHelper {
    public final View.OnClickListener cancelListener;
    public String cancelText;
    public final View.OnClickListener confirmListener;
    public String confirmText;
    public Dialog dialog;
    public final Activity activity;
    public String title;

    /**
     * Only the activity and the two listeners are kept; the message and labels passed here are not
     * stored by this constructor, so confirmText, cancelText and title are not filled in here.
     */
    public AlertDialogHelper(Activity activity, String message, String confirmLabel, View.OnClickListener confirmListener, String cancelLabel, View.OnClickListener cancelListener) {
        this.activity = activity;
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
    }

    /**
     * Both labels come from string resources, so they are empty only when those resources are
     * empty.
     */
    public static AlertDialogHelper show(Activity activity, String message, View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        String confirmLabel = activity.getString(R.string.mobile_link__confirm);
        String cancelLabel = activity.getString(R.string.mobile_link__cancel);
        AlertDialogHelper alertDialogHelper = new AlertDialogHelper(activity, message, confirmLabel, confirmListener, cancelLabel, cancelListener);
        // When the activity is invalid, the message is empty, or both labels are empty, no dialog
        // is built. The confirm listener runs at once with a null view, and the caller gets back a
        // helper whose dialog field is null.
        if (UiUtils.isActivityInvalid(activity) || TextUtils.isEmpty(message) || (TextUtils.isEmpty(confirmLabel) && TextUtils.isEmpty(cancelLabel))) {
            confirmListener.onClick(null);
        } else {
            SafeDialog safeDialog = new SafeDialog(activity, R.style.MobileLink_AlerterDialog);
            // Transparent background, centred, no title.
            // requestFeature must come before setContentView or Android throws.
            safeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            safeDialog.getWindow().setGravity(Gravity.CENTER);
            safeDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            safeDialog.setContentView(R.layout.mobile_link__alerter);
            safeDialog.show();
            alertDialogHelper.dialog = safeDialog;
            safeDialog.setOnDismissListener(new DialogDismissListener(alertDialogHelper));
            // With cancelable off, the back key and outside taps cannot close the dialog, so in
            // normal use it closes only through the buttons.
            safeDialog.setCancelable(false);
            TextView textView = (TextView) safeDialog.findViewById(R.id.mobile_link__alert_message);
            textView.setMovementMethod(new ScrollingMovementMethod());
            TagTextParser.applyTaggedText(textView, message);
            Button confirmButton = (Button) safeDialog.findViewById(R.id.mobile_link__confirm);
            Button cancelButton = (Button) safeDialog.findViewById(R.id.mobile_link__cancel);
            View divider = safeDialog.findViewById(R.id.mobile_link__btn_divider);
            // setBackgroundTintMode exists only from API 21, so older devices keep the buttons'
            // default tint mode.
            if (Build.VERSION.SDK_INT >= 21) {
                confirmButton.setBackgroundTintMode(PorterDuff.Mode.DST_IN);
                cancelButton.setBackgroundTintMode(PorterDuff.Mode.DST_IN);
            }
            // An empty label hides its button and also the divider, so a single remaining button
            // stands alone. Both labels cannot be empty here, because show() returns early in that
            // case.
            if (TextUtils.isEmpty(confirmLabel)) {
                confirmButton.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            } else {
                confirmButton.setText(confirmLabel);
                confirmButton.setOnClickListener(new ConfirmClickListener(alertDialogHelper, safeDialog));
            }
            if (TextUtils.isEmpty(cancelLabel)) {
                cancelButton.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            } else {
                cancelButton.setText(cancelLabel);
                cancelButton.setOnClickListener(new CancelClickListener(alertDialogHelper, safeDialog));
            }
        }
        return alertDialogHelper;
    }
}
