/*
 * Shows a custom-layout message dialog on a given Activity with up to two text buttons. The alert
 * overloads hop to the UI thread and call alertImpl. alertImpl builds an AlertDialog, shows it,
 * swaps in the layout, and wires each button to run its listener and then dismiss. A null button
 * label hides that button and the separator.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class UniAlertDialog {

    private final Activity mContext;

    public UniAlertDialog(Activity mContext) {
        this.mContext = mContext;
    }

    /**
     * One-button form: no cancel label is passed, so the negative button and separator are hidden.
     */
    public void alert(String text, String ok_text, DialogInterface.OnClickListener ok_listener, boolean cancelable) {
        alert(text, ok_text, null, ok_listener, null, cancelable);
    }

    public void alert(final String text, final String ok_text, final String cancel_text, final DialogInterface.OnClickListener ok_listener,
                      final DialogInterface.OnClickListener cancel_listener, final boolean cancelable) {
        // Posting through runOnUiThread lets callers on any thread use the dialog; on the UI
        // thread Android runs it at once.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alertImpl(text, ok_text, cancel_text, ok_listener, cancel_listener, cancelable);
            }
        });
    }

    public void alertImpl(String text, String ok_text, String cancel_text, final DialogInterface.OnClickListener ok_listener,
                          final DialogInterface.OnClickListener cancel_listener, boolean cancelable) {
        // Null or empty text shows nothing and never calls a listener.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(cancelable);
        final AlertDialog alert = builder.create();
        // show() must succeed before setContentView and findViewById run; if it throws, for
        // example BadTokenException when the activity's window is no longer valid, the method
        // returns with no dialog.
        try {
            alert.show();
        } catch (WindowManager.BadTokenException e) {
            // 这里会有BadTokenException导致异常崩溃
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        alert.setContentView(com.netease.moba.huawei.R.layout.ntunisdk_scanner_dialog);
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alert.getWindow().setGravity(Gravity.CENTER);
        TextView txtMsg = (TextView) alert.findViewById(com.netease.moba.huawei.R.id.ntunisdk_scanner_alert_message);
        txtMsg.setText(text);

        View btnSep = alert.findViewById(com.netease.moba.huawei.R.id.ntunisdk_scanner_alert_sep);
        final TextView btnOk = (TextView) alert.findViewById(com.netease.moba.huawei.R.id.ntunisdk_scanner_alert_btn_positive);
        // The separator is hidden whenever either label is null, so it only stays when both
        // buttons have labels.
        if (ok_text != null) {
            btnOk.setText(ok_text);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener runs before dismiss and receives the dialog and
                    // BUTTON_POSITIVE; with a null listener the click only dismisses.
                    if (ok_listener != null)
                        ok_listener.onClick(alert, DialogInterface.BUTTON_POSITIVE);
                    alert.dismiss();
                }
            });
            btnOk.setVisibility(View.VISIBLE);
        } else {
            btnSep.setVisibility(View.GONE);
            btnOk.setVisibility(View.GONE);
        }

        final TextView btnNa = (TextView) alert.findViewById(com.netease.moba.huawei.R.id.ntunisdk_scanner_alert_btn_negative);
        if (cancel_text != null) {
            btnNa.setText(cancel_text);
            btnNa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (cancel_listener != null)
                        cancel_listener.onClick(alert, DialogInterface.BUTTON_NEGATIVE);
                    alert.dismiss();
                    btnNa.setVisibility(View.VISIBLE);
                }
            });
        } else {
            btnSep.setVisibility(View.GONE);
            btnNa.setVisibility(View.GONE);
        }
    }


}
