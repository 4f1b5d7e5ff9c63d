/*
 * Sends each debug or error line to logcat only while setLoggingEnabled(true) is in force, and to
 * the installed listener as "tag: message" whether or not logcat output is on. Both settings are
 * volatile, so a change made on one thread reaches logging threads without locks.
 */
package com.netease.cc.org.webrtc;

import android.util.Log;

/**
 * Voice engine logging: to logcat when enabled, and to an installed engine listener.
 */
public class Logging {
    public interface LogListener {
        void Log(String line);
    }

    private static volatile boolean loggingEnabled;
    private static volatile LogListener engineLogListener;

    public static void installEngineLogListener(LogListener listener) {
        engineLogListener = listener;
    }

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static void d(String tag, String message) {
        log(Log.DEBUG, tag, message);
    }

    public static void e(String tag, String message) {
        log(Log.ERROR, tag, message);
    }

    private static void log(int priority, String tag, String message) {
        if (loggingEnabled) {
            Log.println(priority, tag, message);
        }
        // Copied to a local so the null check and the call use the same listener even if another
        // thread installs null in between.
        LogListener listener = engineLogListener;
        if (listener != null) {
            listener.Log(tag + ": " + message);
        }
    }
}
