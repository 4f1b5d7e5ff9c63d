/*
 * Static helpers that post toasts to the main thread through a lazily created Handler on the
 * context's main Looper. When isMIUI is true, each call builds a new GLToast; otherwise one shared
 * GLToast is reused, with its text and duration updated. The Single variants cancel the shared
 * toast before posting. showToastWithColdTime drops calls that arrive within coldTime milliseconds
 * of the last accepted one.
 */
package com.netease.gl.glidentify.toast;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import com.netease.gl.glidentify.video.utils.DLog;

/**
 * Toast
 */
public class ToastUtil {

    private static final String TAG = "ToastUtil";
    /**
     * Shared toast reused by showCommonToast; it is created on the first non-MIUI show and then
     * kept.
     */
    private static GLToast toast;
    /**
     * Time of the last call accepted by showToastWithColdTime; it starts at 0, so the first call
     * always passes.
     */
    private static long time;
    /**
     * Created once from the first caller's context; contexts passed later are not used to build
     * it.
     */
    private static Handler handler;

    private static Handler getHandler(Context context) {
        if (handler == null) {
            // Using the context's main Looper makes posted runnables run on the UI thread
            // whichever thread the caller is on.
            handler = new Handler(context.getMainLooper());
        }
        return handler;
    }

    public static boolean isMIUI() {
        // Matches either the brand or the manufacturer against a fixed name, ignoring case.
        return "xiaomi".equalsIgnoreCase(android.os.Build.BRAND) || "xiaomi".equalsIgnoreCase(android.os.Build.MANUFACTURER);
    }

    public static Toast makeToast(Context context, String msg) {
        return ToastCompat.makeText(context, msg, Toast.LENGTH_SHORT);
    }

    private static void showCommonToast(Context context, int msgId, int duration) {
        // The first call builds the toast with this context; later calls reuse it, so setText(int)
        // resolves resources against that first context.
        if (toast == null) {
            toast = GLToast.makeText(context, msgId, duration);
        } else {
            toast.setText(msgId);
            toast.setDuration(duration);
        }
        toast.show();
    }

    private static void showCommonToast(Context context, String msg, int duration) {
        if (toast == null) {
            toast = GLToast.makeText(context, msg, duration);
        } else {
            toast.setText(msg);
            toast.setDuration(duration);
        }
        toast.show();
    }

    public static void showLongToast(Context context, int msgId) {
        showToast(context, msgId, Toast.LENGTH_LONG);
    }


    public static void showLongToast(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_LONG);
    }

    private static void showMIUIToast(Context context, int msgId, int duration) {
        GLToast.makeText(context, msgId, duration).show();
    }

    private static void showMIUIToast(Context context, String msg, int duration) {
        GLToast.makeText(context, msg, duration).show();
    }

    public static void showSingleLongToast(Context context, int msgId) {
        if (toast != null) {
            // Cancel hides the current shared toast at once; the new message is then posted and
            // shown later on the main thread.
            toast.cancel();
        }
        showToast(context, msgId, Toast.LENGTH_LONG);
    }

    public static void showSingleLongToast(Context context, String msg) {
        if (toast != null) {
            toast.cancel();
        }
        showToast(context, msg, Toast.LENGTH_LONG);
    }

    public static void showSingleToast(Context context, int msgId) {
        if (toast != null) {
            toast.cancel();
        }
        showToast(context, msgId, Toast.LENGTH_SHORT);
    }

    public static void showSingleToast(Context context, String msg) {
        if (toast != null) {
            toast.cancel();
        }
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(final Context context, final int resId) {
        showToast(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToast(final Context context, final int resId, final int duration) {
        try {
            // Posting instead of showing directly lets background threads call this, and the Toast
            // is built inside the runnable, on the main Looper.
            getHandler(context).post(new Runnable() {
                public void run() {
                    try {
                        if (isMIUI()) {
                            // A fresh toast is made for each call, so successive messages queue
                            // instead of replacing one another's text.
                            showMIUIToast(context, resId, duration);
                        } else {
                            showCommonToast(context, resId, duration);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            DLog.e(TAG, "showToast: ", e);
        }
    }

    public static void showToast(final Context context, final String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(final Context context, final String msg, final int duration) {
        try {
            getHandler(context).post(new Runnable() {
                public void run() {
                    try {
                        if (isMIUI()) {
                            showMIUIToast(context, msg, duration);
                        } else {
                            showCommonToast(context, msg, duration);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void showToastWithColdTime(Context context, String msg, int coldTime) {
        // Example: with coldTime 2000 and the last accepted call at 10000 ms, a call at 11500
        // gives 1500, which is not greater than 2000, so it is dropped; a call at 12001 is shown
        // and time is updated.
        if (System.currentTimeMillis() - time > coldTime) {
            showToast(context, msg);
            time = System.currentTimeMillis();
        }
    }
}
