/*
 * Static logging front end that writes to Android Log under the tag "NotificationKit", optionally
 * suffixed by a caller name, but only while a shared debug flag is on. The flag becomes true only
 * when setDebug finds a marker file on mounted external storage, and initDebug repeats that check
 * until it succeeds. The variant of e that takes a Throwable logs whatever the flag says.
 */
package com.netease.sdk.notificationkit.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

/**
 * 日志管理.
 */
public class NotificationLogger {

    private static final String LOG_TAG = "NotificationKit";
    /**
     * Starts false and is changed only by setDebug, so until initDebug or setDebug runs, every
     * method except e(name, msg, Throwable) stays silent.
     */
    private static boolean isDebug = false;

    /**
     * Formats only when arguments are given, so a message passed with no arguments is returned as
     * is, even if it contains '%'.
     */
    private static String createMsg(String msg, Object... args) {
        if (args.length != 0) {
            msg = String.format(msg, args);
        }
        return msg;
    }

    public static void d(String msg) {
        if (!TextUtils.isEmpty(msg) && isDebug) {
            Log.d(LOG_TAG, msg);
        }
    }

    public static void d(String name, String msg) {
        if (!TextUtils.isEmpty(msg) && isDebug) {
            Log.d(LOG_TAG + name, msg);
        }
    }

    /**
     * Unlike the two-argument form there is no empty-message check, and the tag is the prefix plus
     * name, e.g. name "Download" gives "NotificationKitDownload".
     */
    public static void d(String name, String msg, Object... args) {
        if (isDebug) {
            Log.d(LOG_TAG + name, createMsg(msg, args));
        }
    }

    public static void e(String msg) {
        if (!TextUtils.isEmpty(msg) && isDebug) {
            Log.e(LOG_TAG, msg);
        }
    }

    public static void e(String name, String msg) {
        if (!TextUtils.isEmpty(msg) && isDebug) {
            Log.e(LOG_TAG + name, msg);
        }
    }

    /**
     * Not gated by isDebug, so errors with a throwable always reach the log.
     */
    public static void e(String name, String msg, Throwable e) {
        Log.e(LOG_TAG + name, msg, e);
    }

    public static void e(String name, String msg, Object... args) {
        if (isDebug) {
            Log.e(LOG_TAG + name, createMsg(msg, args));
        }
    }

    public static boolean getDebug() {
        return isDebug;
    }

    /**
     * Once the flag is true, later calls skip the storage check entirely.
     */
    public static void initDebug() {
        if (!isDebug) {
            setDebug();
        }
    }

    public static void setDebug() {
        // Reset first so a removed marker file turns logging off again, and any exception while
        // probing storage leaves the flag false.
        isDebug = false;
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File sdcardDir = Environment.getExternalStorageDirectory();
                // Only the existence of this path matters; the file content is never read.
                String path = sdcardDir.getAbsolutePath() + File.separator + ".data"
                      + File.separator + "ntUniSDK"
                      + File.separator + "base"
                      + File.separator + "debug_log";
                File debugFile = new File(path);
                if (debugFile.exists()) {
                    Log.d("trace", "LogUtils [setDebug] exist file = " + debugFile.getAbsolutePath());
                    isDebug = true;
                }
            }
        } catch (Exception e) {
            Log.d("trace", "LogUtils [setDebug] Exception =" + e.toString());
            e.printStackTrace();
        }
        // This line and the two above use the tag "trace" and are written whatever the flag's
        // value.
        Log.d("trace", "LogUtils [setDebug] mIsDebug =" + isDebug);
    }

    public static void w(String msg) {
        if (!TextUtils.isEmpty(msg) && isDebug) {
            Log.w(LOG_TAG, msg);
        }
    }

    public static void w(String name, String msg) {
        if (!TextUtils.isEmpty(msg) && isDebug) {
            Log.w(LOG_TAG + name, msg);
        }
    }

    public static void w(String name, String msg, Object... args) {
        if (isDebug) {
            Log.w(LOG_TAG + name, createMsg(msg, args));
        }
    }
}
