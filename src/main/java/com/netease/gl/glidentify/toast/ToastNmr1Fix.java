/*
 * Guards Toast's internal handler on API levels 24 and 25 by installing a Handler.Callback that
 * runs the handler's own handleMessage inside a try/catch. fix reaches the Toast's private mTN
 * object, then that object's mHandler, and sets the Handler's mCallback. On other API levels it
 * does nothing.
 */
package com.netease.gl.glidentify.toast;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.netease.gl.glidentify.video.utils.DLog;

import java.lang.reflect.Field;

/**
 * Toast修复BadTokenException
 */

public class ToastNmr1Fix {

    public static boolean checkIfNeed() {
        // True only for N (24) and N_MR1 (25).
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1 || Build.VERSION.SDK_INT == Build.VERSION_CODES.N;
    }

    public static void fix(Toast toast) {
        if (checkIfNeed()) {
            try {
                Field toastField = Toast.class.getDeclaredField("mTN");
                toastField.setAccessible(true);
                Object toastTn = toastField.get(toast);
                if (toastTn != null) {
                    Field handlerField = Class.forName("android.widget.Toast$TN").getDeclaredField("mHandler");
                    handlerField.setAccessible(true);
                    Object handler = handlerField.get(toastTn);
                    if (handler != null) {
                        Field activityField = Handler.class.getDeclaredField("mCallback");
                        activityField.setAccessible(true);
                        // Handler.dispatchMessage calls mCallback first and skips its own
                        // handleMessage when the callback returns true, so this callback takes
                        // over dispatch for the toast's handler.
                        activityField.set(handler, new InternalHandlerCallback((Handler) handler));
                    }
                }
            } catch (Throwable t) {
                // Any reflection failure leaves the toast unpatched and is only logged.
                DLog.e(ToastNmr1Fix.class.getSimpleName(), "handleMessage", t);
            }
        }
    }

    private static class InternalHandlerCallback implements Handler.Callback {

        private final Handler mHandler;

        public InternalHandlerCallback(Handler handler) {
            mHandler = handler;
        }

        @Override
        public boolean handleMessage(Message msg) {
            try {
                mHandler.handleMessage(msg);
            } catch (Throwable t) {
                DLog.e(getClass().getSimpleName(), "handleMessage", t);
            }
            // Returns true even after an exception, so dispatchMessage does not run handleMessage
            // a second time.
            return true;
        }

    }
}
