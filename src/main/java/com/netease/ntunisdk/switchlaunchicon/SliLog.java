/*
 * Formats log lines as class name, method name, an arrow, then all items concatenated, under the
 * fixed tag "UniSDK Sli/". Debug, warning and error output appear only when UniSdkUtils.isDebug is
 * set, while logDebugAlways logs through android.util.Log regardless. Exceptions raised while
 * logging are caught, so logging never throws to the caller.
 */
package com.netease.ntunisdk.switchlaunchicon;

import android.util.Log;

import com.netease.ntunisdk.base.UniSdkUtils;

/**
 * @Description Sli插件日志
 */

public class SliLog {

    public static final String LOG_TAG = "UniSDK Sli/";

    public static void logDebug(String className, String methodName, Object... itemsList) {
        if (isDebug()) {
            try {
                UniSdkUtils.d(LOG_TAG, className + " " + methodName + " -> " + joinArgs(itemsList));
            } catch (Exception e) {
            }
        }
    }

    public static void logDebugAlways(String className, String methodName, Object... itemsList) {
        try {
            Log.d(LOG_TAG, className + " " + methodName + " -> " + joinArgs(itemsList));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static void logError(String className, String methodName, Throwable t) {
        if (isDebug()) {
            try {
                // The stack trace is printed as well as the one-line error, but only in debug
                // mode.
                t.printStackTrace();
                UniSdkUtils.e(LOG_TAG, className + " " + methodName + " -> " + t);
            } catch (Exception e) {
            }
        }
    }

    public static boolean isDebug() {
        return UniSdkUtils.isDebug;
    }

    /**
     * Appends items with no separator, and a null item appears as "null". Example: ("count: ", 3)
     * gives "count: 3". A null or empty array gives "".
     */
    public static String joinArgs(Object[] args) {
        String msg = "";
        if (args == null || args.length == 0) {
            return msg;
        }
        StringBuilder sb = new StringBuilder();
        for (Object item : args) {
            sb.append(item);
        }
        msg = sb.toString();
        return msg;
    }

    public static void logWarn(String className, String methodName, Object... itemsList) {
        if (isDebug()) {
            try {
                UniSdkUtils.w(LOG_TAG, className + " " + methodName + " -> " + joinArgs(itemsList));
            } catch (Exception e) {
            }
        }
    }
}
