/*
 * Cancel-button handler for AlertDialogHelper dialogs. It logs the click with the helper's
 * confirmText and title, dismisses the dialog, and only then runs the helper's cancel listener, if
 * one was given, passing it the clicked view.
 */
package com.netease.mobile.link;

import android.app.Dialog;
import android.view.View;

public final class CancelClickListener extends BaseClickListener {
    public final AlertDialogHelper alert;
    public final Dialog dialog;

    public CancelClickListener(AlertDialogHelper alertDialogHelper, Dialog dialog) {
        this.alert = alertDialogHelper;
        this.dialog = dialog;
    }

    @Override
    public final void onCustomClick(View v) {
        Analytics.getInstance().logButtonClick(this.alert.activity, this.alert.confirmText, this.alert.title);
        this.dialog.dismiss();
        if (this.alert.cancelListener != null) {
            this.alert.cancelListener.onClick(v);
        }
    }
}
