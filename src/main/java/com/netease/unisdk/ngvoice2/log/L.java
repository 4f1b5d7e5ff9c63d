/*
 * Static logging helpers over android.util.Log that prefix every tag with "NGV#" (so tag "player"
 * logs as "NGV#player") and gate output on the flag set by setDebug. Debug and warning calls log
 * only when the flag is on; e(msg), e(tag, msg, tr) and the varargs e log even when it is off,
 * while e(tag, msg) still needs it.
 */
package com.netease.unisdk.ngvoice2.log;

import android.text.TextUtils;
import android.util.Log;

public class L {

    private static final String LOG_TAG = "NGV#";
    private static boolean isDebug;

    /**
     * Formats only when arguments are given, so a message that holds a literal % but has no
     * arguments passes through unchanged instead of going through String.format.
     */
    private static String createMsg(String msg, Object... args) {
        if (args.length != 0) {
            msg = String.format(msg, args);
        }
        return msg;
    }

    public static void d(String msg) {
        if (!TextUtils.isEmpty(msg) && isDebug) {
            Log.d(LOG_TAG, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (!TextUtils.isEmpty(msg) && isDebug) {
            Log.d(LOG_TAG + tag, msg);
        }
    }

    public static void d(String tag, String msg, Object... args) {
        if (isDebug) {
            Log.d(LOG_TAG + tag, createMsg(msg, args));
        }
    }

    public static void e(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Log.e(LOG_TAG, msg);
        }
    }

    /**
     * A call with exactly two strings binds to this overload, not to the varargs one, so it is the
     * only tag-taking error method that stays silent while debug is off.
     */
    public static void e(String tag, String msg) {
        if (!TextUtils.isEmpty(msg) && isDebug) {
            Log.e(LOG_TAG + tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(LOG_TAG + tag,  msg, tr);
    }

    public static void e(String tag, String msg, Object... args) {
        Log.e(LOG_TAG + tag, createMsg(msg, args));
    }

    public static void setDebug(boolean isOpen) {
        isDebug = isOpen;
    }

    public static void w(String msg) {
        if (!TextUtils.isEmpty(msg) && isDebug) {
            Log.w(LOG_TAG, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (!TextUtils.isEmpty(msg) && isDebug) {
            Log.w(LOG_TAG + tag, msg);
        }
    }

    public static void w(String tag, String msg, Object... args) {
        if (isDebug) {
            Log.w(LOG_TAG + tag, createMsg(msg, args));
        }
    }

}
