/*
 * Clears the helper's dialog field once its dialog is dismissed, so the helper stops holding a
 * dialog that is already gone.
 */
package com.netease.mobile.link;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final AlertDialogHelper dialogHolder;

    public DialogDismissListener(AlertDialogHelper alertDialogHelper) {
        this.dialogHolder = alertDialogHelper;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        this.dialogHolder.dialog = null;
    }
}
