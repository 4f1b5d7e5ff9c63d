package com.netease.cloud.nos.android.utils;

import android.util.Log;

/**
 * Stand-in for the object-storage client's logger.
 */
public class LogUtil {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
