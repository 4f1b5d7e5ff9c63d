/*
 * Sends module logs to android.util.Log under the caller's tag. Errors always print, and a null
 * message prints as null rather than failing.
 */
package com.netease.ntunisdk.modules.base.utils;

import android.util.Log;

/**
 * The modules' log; d and i only while isDebug is on.
 */
public class LogModule {
    public static boolean isDebug = false;

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
