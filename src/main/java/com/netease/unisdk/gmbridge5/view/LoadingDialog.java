/*
 * Wraps a non-cancelable Dialog whose only content is a ProgressBar spinner; show() skips a dialog
 * that is already showing, and once destroy() has dismissed and dropped it, further show() or
 * destroy() calls do nothing.
 */
package com.netease.unisdk.gmbridge5.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * Spinner shown while the GM token is awaited.
 */
public class LoadingDialog {
    private Dialog mDialog;

    public LoadingDialog(Context context) {
        mDialog = new Dialog(context);
        mDialog.setCancelable(false);
        mDialog.setContentView(new ProgressBar(context));
    }

    public void show() {
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void destroy() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
