/*
 * Warnings and errors always reach android.util.Log whatever isDebug says; only d is silenced.
 */
package com.netease.unisdk.gmbridge5.log;

import android.util.Log;

/**
 * Log of the GM bridge; debug lines only while isDebug.
 */
public class NgLog {
    public static boolean isDebug = false;

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
