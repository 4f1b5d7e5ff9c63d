/*
 * Passes tag and message unchanged to android.util.Log at verbose, debug, info or warn level, with
 * no filtering of its own.
 */
package com.netease.cc.screen_record.codec.log;

import android.util.Log;

/** The screen recorder's log facade: each level goes to the Android log. */
public class CCLog {

    public static void v(String TAG, String msg) {
        Log.v(TAG, msg);
    }

    public static void d(String TAG, String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String TAG, String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String TAG, String msg) {
        Log.w(TAG, msg);
    }
}
