/*
 * Builds an AlertDialog from the given context and shows it at once; the caller supplies all texts
 * and listeners.
 */
package com.netease.ntunisdk.base.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The SDK layer's dialog: a title, a message and up to two buttons.
 */
public class Alerter {
    private final Context context;

    public Alerter(Context context) {
        this.context = context;
    }

    public void showDialog(String title, String msg, String positiveText, DialogInterface.OnClickListener positive,
                           String negativeText, DialogInterface.OnClickListener negative,
                           DialogInterface.OnCancelListener cancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg);
        // A null text leaves that button out, so passing both as null gives a dialog with no
        // buttons.
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, positive);
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negative);
        }
        // Back or an outside touch dismisses the dialog only when a cancel listener is given. With
        // no listener and no buttons, the dialog cannot be closed by the user.
        builder.setCancelable(cancel != null).setOnCancelListener(cancel);
        builder.create().show();
    }
}
