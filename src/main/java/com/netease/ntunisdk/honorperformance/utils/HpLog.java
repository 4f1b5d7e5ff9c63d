/*
 * Logging wrapper over android.util.Log that adds the HonorPerf/ prefix to each tag and appends
 * the varargs after " -> ". A static isDebug flag gates d() and the stack trace in e2();
 * setIsDebug sets it, and when given false it still switches it on if a debug_log marker file
 * exists on mounted external storage.
 */
package com.netease.ntunisdk.honorperformance.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class HpLog {
    private static final String PREFIX = "HonorPerf/";
    private static final String TAG = PREFIX + "HpLog";

    public static boolean isDebug;

    public static void setIsDebug(boolean isDebug) {
        HpLog.isDebug = isDebug;
        // A true argument is kept as is, while false falls back to the marker-file check.
        if (!HpLog.isDebug) {
            HpLog.isDebug = isDebug();
        }
        Log.d(TAG, "setIsDebug -> isDebug:" + HpLog.isDebug);
    }

    /** 对象转字符串  */
    public static String toString(Object[] obj) {
        // Elements are joined with no separator, so ("a", 1) gives "a1", and a null element prints
        // as null.
        if (obj == null || obj.length == 0) return "";
        StringBuilder sb = new StringBuilder();
        for (Object o : obj) {
            sb.append(o);
        }
        return sb.toString();
    }

    private static boolean isDebug() {
        try {
            // The file check runs only when external storage is mounted; any exception is logged
            // and counts as not debug.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // 检测我们测试用的debug_log文件是否存在
                String debugLogPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + File.separator + ".data" + File.separator + "ntUniSDK"
                        + File.separator + "base" + File.separator + "debug_log";
                if ((new File(debugLogPath).exists())) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "isDebug -> " + e.getMessage());
        }
        return false;
    }

    public static void d(String tag, String format, Object... args) {
        // d() writes at info level, not debug, and only while isDebug is true; i, w and e log
        // unconditionally.
        if (isDebug) {
            Log.i(PREFIX + tag, format + " -> " + toString(args));
        }
    }

    public static void i(String tag, String format, Object... args) {
        Log.i(PREFIX + tag, format + " -> " + toString(args));
    }

    public static void w(String tag, String format, Object... args) {
        Log.w(PREFIX + tag, format + " -> " + toString(args));
    }

    public static void e(String tag, String format, Object... args) {
        Log.e(PREFIX + tag, format + " -> " + toString(args));
    }

    /**
     * 输出异常信息；调试模式下同时打印异常堆栈
     * @param tag 名称
     * @param info 数据
     * @param err 异常
     */
    public static void e2(String tag, String info, Exception err) {
        // The stack trace is printed only in debug mode; the one-line error is always logged.
        if (isDebug) err.printStackTrace();
        Log.e(PREFIX + tag, info + " -> " + err.getClass().getName() + ": " + err.getMessage());
    }
}
