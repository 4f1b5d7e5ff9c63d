/*
 * Debug logging over android.util.Log, switched by one static flag that starts false, so nothing
 * is logged until setDebug(true) is called. Tags are "ChildProtection#" plus the class name given,
 * and a plain two-string call picks the non-varargs overload, e.g. d("CheckTask", "go") logs "go"
 * under "ChildProtection#CheckTask".
 */
package com.netease.ntunisdk.child.protecion.core;

import android.text.TextUtils;
import android.util.Log;

public class Logger {
    private static final String LOG_TAG = "ChildProtection#";
    private static boolean isDebug = false;

    private static String createMsg(String msg, Object... args) {
        // Formatting runs only when arguments are given, so a message holding % with no arguments
        // is logged as written; d("T", "n=%d", 3) logs "n=3".
        String mgs = args.length == 0 ? msg : String.format(msg, args);
        return mgs;
    }

    public static void d(String msg) {
        if(!TextUtils.isEmpty(msg) && isDebug) {
            Log.d(LOG_TAG, msg);
        }
    }

    public static void d(String className, String msg) {
        if(!TextUtils.isEmpty(msg) && isDebug) {
            Log.d(LOG_TAG + className, msg);
        }
    }

    public static void d(String className, String msg, Object... args) {
        if(isDebug) {
            Log.d(LOG_TAG + className, createMsg(msg, args));
        }
    }

    public static void e(String msg) {
        if(!TextUtils.isEmpty(msg) && isDebug) {
            Log.e(LOG_TAG, msg);
        }
    }

    public static void e(String className, String msg) {
        if(!TextUtils.isEmpty(msg) && isDebug) {
            Log.e(LOG_TAG + className, msg);
        }
    }

    public static void e(String className, String msg, Throwable tr) {
        // Unlike the other overloads, this one logs even when isDebug is false or the message is
        // empty.
        Log.e(LOG_TAG + className, msg, tr);
    }

    public static void e(String className, String msg, Object... args) {
        if(isDebug) {
            Log.e(LOG_TAG + className, createMsg(msg, args));
        }
    }


    public static void setDebug(boolean debug) {
        isDebug = debug;
    }

    public static void w(String msg) {
        if(!TextUtils.isEmpty(msg) && isDebug) {
            Log.w(LOG_TAG, msg);
        }
    }

    public static void w(String className, String msg) {
        if(!TextUtils.isEmpty(msg) && isDebug) {
            Log.w(LOG_TAG + className, msg);
        }
    }

    public static void w(String className, String msg, Object... args) {
        if (isDebug) {
            Log.w(LOG_TAG + className, createMsg(msg, args));
        }
    }
}
