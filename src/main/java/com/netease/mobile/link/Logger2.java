/*
 * Static logging wrapper over android.util.Log. Each line goes out under the given tag, formatted
 * as [LEVEL-method]-#thread:message, with the method name taken from stack frame 6. debug and
 * printException check logBuffer.level against 2 and 4 respectively and then pass that level
 * itself on to log. Codes 1 to 4 map to verbose, debug, info and warn; any other code gets an
 * empty level name and is not printed.
 */
package com.netease.mobile.link;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class Logger2 {
    public static LogBuffer logBuffer = new LogBuffer(5);

    public static void log(int level, String tag, String message) {
        String[] parts = new String[2];
        String levelName = level != 1 ? level != 2 ? level != 3 ? level != 4 ? "" : "WARN" : "INFO" : "DEBUG" : "VERBOSE";
        parts[0] = tag;
        // Frame 6 is counted from the getStackTrace call, so the reported method name depends on
        // how many calls sit between the original caller and this line.
        parts[1] = String.format("[%s-%s]-#%s:%s", levelName, Thread.currentThread().getStackTrace()[6].getMethodName(),
                Thread.currentThread().getName(), message);
        if (level == 1) {
            Log.v(parts[0], parts[1]);
        } else if (level == 2) {
            Log.d(parts[0], parts[1]);
        } else if (level == 3) {
            Log.i(parts[0], parts[1]);
        } else if (level == 4) {
            Log.w(parts[0], parts[1]);
        }
    }

    public static void debug(String tag, String message) {
        int level = logBuffer.level;
        if (2 >= level) {
            log(level, tag, message);
        }
    }

    /**
     * The whole stack trace is rendered to a string through a PrintWriter and logged as one
     * message under the "MobileLink" tag.
     */
    public static void printException(Throwable tx) {
        StringWriter buf = new StringWriter();
        tx.printStackTrace(new PrintWriter(buf));
        buf.flush();
        String msg = buf.toString();
        int level = logBuffer.level;
        if (4 >= level) {
            log(level, "MobileLink", msg);
        }
    }

    public static final class LogLevel {
        public static final int INFO = 3;
    }
}
