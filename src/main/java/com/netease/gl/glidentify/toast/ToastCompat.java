/*
 * Builds standard text toasts through Toast.makeText and runs ToastNmr1Fix on each one before
 * returning it, so callers get the guarded handler without an extra step.
 */
package com.netease.gl.glidentify.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Android N上修复nmr1的BadTokenException的crash
 */

class ToastCompat {

    public static Toast makeText(Context context, int resId, int duration) {
        Toast toast = Toast.makeText(context, resId, duration);
        ToastNmr1Fix.fix(toast);
        return toast;
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        ToastNmr1Fix.fix(toast);
        return toast;
    }

}
