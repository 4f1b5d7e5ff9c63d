/*
 * Confirm-button handler for AlertDialogHelper dialogs. It logs the click with the helper's
 * confirmText and cancelText, dismisses the dialog, and then runs the helper's confirm listener,
 * if one is set, passing it the clicked view.
 */
package com.netease.mobile.link;

import android.app.Dialog;
import android.view.View;

public final class ConfirmClickListener extends BaseClickListener {
    public final AlertDialogHelper alert;
    public final Dialog dialog;

    public ConfirmClickListener(AlertDialogHelper alertDialogHelper, Dialog dialog) {
        this.alert = alertDialogHelper;
        this.dialog = dialog;
    }

    @Override
    public final void onCustomClick(View v) {
        Analytics.getInstance().logButtonClick(this.alert.activity, this.alert.confirmText, this.alert.cancelText);
        this.dialog.dismiss();
        if (this.alert.confirmListener != null) {
            this.alert.confirmListener.onClick(v);
        }
    }
}
