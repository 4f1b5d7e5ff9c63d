/*
 * Base class for the SDK's dialogs, guarding Dialog.show and Dialog.dismiss against a host
 * activity that is closing.
 */
package com.netease.gl.glidentify.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * A Dialog that is not shown over, or dismissed from, an activity that is already going away (the
 * window token is gone then and the window manager throws).
 */
public class SafeAppCompatDialog extends Dialog {

    public SafeAppCompatDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void show() {
        Context context = getContext();
        // Only an Activity context is checked; any other context goes straight to show.
        if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return;
        }
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
