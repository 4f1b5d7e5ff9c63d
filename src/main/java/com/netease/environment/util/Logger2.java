/*
 * Debug lines depend on a volatile flag set through EnvManager.enableLog; error lines always reach
 * logcat.
 */
package com.netease.environment.util;

import android.util.Log;

/**
 * The SDK's log: debug lines only while logging is enabled.
 */
public class Logger2 {
    private static volatile boolean enabled;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void debug(String tag, String msg) {
        if (enabled) Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
