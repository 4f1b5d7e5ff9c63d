/*
 * Routes the web view module's logging to the Android log, with debug and info lines depending on
 * one static flag and errors always written.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.log;

import android.util.Log;

/**
 * Log of the general web view; d and i only while isDebug (DEBUG_MODE 1).
 */
public class NgWebviewLog {
    /**
     * Static and shared by all callers; false by default, so d and i stay silent until something
     * sets it.
     */
    public static boolean isDebug = false;

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
