/*
 * Adds a fixed prefix to every tag and writes to the Android log, with debug and info depending on
 * a static flag.
 */
package com.netease.ntunisdk.xmperlib;

import android.util.Log;

/**
 * Log front of the Xiaomi performance module. Debug and info lines are written only while isDebug
 * is set (from DEBUG_MODE at init); errors are always written.
 */
public class LogUtil {
    /**
     * E.g. tag Init is logged as XmPerf/Init.
     */
    private static final String PREFIX = "XmPerf/";

    /**
     * Public and static: both setIsDebug and direct writes change it for every caller.
     */
    public static boolean isDebug;

    public static void setIsDebug(boolean isDebug) {
        LogUtil.isDebug = isDebug;
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(PREFIX + tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(PREFIX + tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }
}
