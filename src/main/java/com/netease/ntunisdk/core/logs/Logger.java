/*
 * Wraps android.util.Log with a level threshold held in a shared static LogConfig, while each
 * instance holds a normal tag and a detail tag. Messages are formatted through config.wrapperLog
 * and printed in chunks of at most 3072 characters. init runs once: it asks the native method for
 * a DebugToggle found at the package name plus ".ps.tools.debug". If the toggle passes isValid,
 * init turns on debug output, and also detail output when its mode is "detail". After that,
 * setDebugMode and setDebugDetailMode are ignored. The levels are ERROR -1, WARN 0, INFO 1 and
 * DEBUG 2. A config at ERROR prints only e, and a config at DEBUG prints everything.
 */
package com.netease.ntunisdk.core.logs;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger {

    static {
        System.loadLibrary("androidmainruns");
    }

    public static final int TYPE_ERROR = -1;
    public static final int TYPE_WARN = 0;
    public static final int TYPE_INFO = 1;
    public static final int TYPE_DEBUG = 2;

    /**
     * Retained only in source, so it marks level parameters without any check when the code runs.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LogLevel {
    }

    private final String tag;
    private final String detailTag;

    private static volatile boolean initialized = false;

    /**
     * detailMode gates the detail() methods, while the two enabled flags record what init found
     * and lock out the public setters.
     */
    private static boolean detailMode;
    private static boolean debugEnabled = false;
    private static boolean detailEnabled = false;
    private static LogConfig config = LogConfig.defaultConfig();

    public Logger(String tag, String detailTag) {
        this.tag = tag;
        this.detailTag = detailTag;
    }

    private static String wrapLog(@LogLevel int level, String message) {
        return config.wrapperLog(level, message);
    }

    private void printLog(@LogLevel int level, String message, boolean detail) {
        String part = message;
        do {
            String left = null;
            // The head is cut off and the remainder goes round the loop again until no remainder
            // is left.
            if ((part != null ? part.length() : 0) > 3072) {
                String head = part.substring(0, 3072);
                left = part.replace(head, "");
                part = head;
            }

            // Only the first chunk can use detailTag, because detail is set to false before the
            // remainder is printed.
            String useTag = detail ? this.detailTag : this.tag;
            switch (level) {
                case TYPE_WARN: {
                    Log.w(useTag, part);
                    break;
                }
                case TYPE_DEBUG: {
                    Log.d(useTag, part);
                    break;
                }
                case TYPE_ERROR: {
                    Log.e(useTag, part);
                    break;
                }
                // TYPE_INFO, and any value other than the three cases above, is printed with
                // Log.i.
                default: {
                    Log.i(useTag, part);
                }
            }

            if (left == null) {
                break;
            }
            detail = false;
            part = left;
        } while (true);
    }

    /**
     * Strings are printed as they are. Other objects print their class name, then each public
     * field (inherited ones included) as "name: value" separated by tabs. No wrapLog formatting is
     * applied. Reflection errors go to logStackTrace, which prints them at warning level.
     */
    private void dumpObject(Object obj) {
        if (config.level < 2) {
            return;
        }
        if (obj == null) {
            printLog(TYPE_DEBUG, "null", false);
            return;
        }
        if (!(obj instanceof String)) {
            Class<? extends Object> theClass = obj.getClass();
            StringBuffer sb = new StringBuffer();
            sb.append(obj.getClass().getName() + "\n");
            try {
                Field[] fields = theClass.getFields();
                int i = 0;
                int n = fields.length;
                while (i < n) {
                    Field f = fields[i];

                    sb.append(f.getName() + ": " + f.get(obj) + "\t");

                    i++;
                }
                printLog(TYPE_DEBUG, sb.toString(), false);
            } catch (final SecurityException e) {
                logStackTrace(e);
            } catch (final IllegalArgumentException e) {
                logStackTrace(e);
            } catch (final IllegalAccessException e) {
                logStackTrace(e);
            }
        } else {
            printLog(TYPE_DEBUG, String.valueOf(obj), false);
        }
    }

    private void logMessage(String message, boolean detail) {
        if (config.level < 2) {
            return;
        }
        printLog(TYPE_DEBUG, wrapLog(TYPE_DEBUG, message), detail);
    }

    /**
     * Turning detail on also switches the config to DEBUG so detail output is not filtered by
     * level; turning it off leaves the current config unchanged.
     */
    private static void setDetailMode(boolean debugDetail) {
        if (debugDetail) {
            applyDebugMode(true);
        }
        detailMode = debugDetail;
    }

    private static void applyDebugMode(boolean debug) {
        // Replaces the whole shared config, so every Logger instance sees the new level at once.
        config = new LogConfig(debug ? TYPE_DEBUG : TYPE_ERROR, 0, "[%p-%l-%c]-#%t:%m");
    }

    private native static DebugToggle a(Context context, String path);

    public static void init(Context context) {
        // Only the flag check is locked. A second concurrent caller returns at once, possibly
        // before the first caller has read the toggle.
        synchronized (Logger.class) {
            if (initialized) {
                return;
            }
            initialized = true;
        }
        String path = context.getPackageName() + ".ps.tools.debug";
        DebugToggle debugToggle = a(context, path);
        // A null toggle, or one that fails isValid, leaves both debug and detail disabled.
        debugEnabled = debugToggle != null && debugToggle.isValid();
        boolean valid = debugEnabled && TextUtils.equals(debugToggle.mode, "detail");
        detailEnabled = valid;

        Log.d("NoahCoreLogger", "init: " + debugEnabled + " " + detailEnabled);
        if (detailEnabled) {
            setDetailMode(true);
        } else if (debugEnabled) {
            applyDebugMode(true);
        }
    }

    public static void setDebugDetailMode(boolean debugDetail) {
        Log.d("NoahCoreLogger", "setDebugDetailMode: " + debugDetail);
        // Once init has enabled either mode, runtime calls cannot change the configuration.
        if (!detailEnabled && !debugEnabled) {
            setDetailMode(debugDetail);
        } else {
            Log.d("NoahCoreLogger", "setDebugDetailMode ignore: " + debugDetail);
        }
    }

    public static void setDebugMode(boolean debug) {
        Log.d("NoahCoreLogger", "setDebugMode: " + debug);
        if (!detailEnabled && !debugEnabled) {
            applyDebugMode(debug);
        } else {
            Log.d("NoahCoreLogger", "setDebugMode ignore: " + debug);
        }
    }

    public void d(String message) {
        logMessage(message, false);
    }

    public void d(String message, Object... objects) {
        logSection(false, message, objects);
    }

    public void d(String... messages) {
        logMessages(false, messages);
    }

    public void detail(String message) {
        if (detailMode) {
            logMessage(message, true);
        }
    }

    public void detail(String message, Object... objects) {
        if (detailMode) {
            logSection(true, message, objects);
        }
    }

    public void detail(String... messages) {
        if (detailMode) {
            logMessages(true, messages);
        }
    }

    public void e(String message) {
        // At the lowest level, -1, this check never returns early, so errors are always printed.
        if (config.level < TYPE_ERROR) {
            return;
        }
        printLog(TYPE_ERROR, wrapLog(TYPE_ERROR, message), false);
    }

    public void i(String message) {
        if (config.level <= 0) {
            return;
        }
        printLog(TYPE_INFO, wrapLog(TYPE_INFO, message), false);
    }

    /**
     * The tag only prefixes the message text; Log still uses this instance's tag.
     */
    public void i(String tag, String message) {
        i(tag + ": " + message);
    }

    public void w(String message) {
        if (config.level < 0) {
            return;
        }
        printLog(TYPE_WARN, wrapLog(TYPE_WARN, message), false);
    }

    public void logStackTrace(Throwable tr) {
        if (null == tr) {
            return;
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.flush();
        String trace = sw.toString();
        // Traces are printed at warning level, so they are hidden when the config is at ERROR.
        w(trace);
    }

    private void logSection(boolean detail, String message, Object... objects) {
        if (config.level < 2) {
            return;
        }
        // The header is followed by one dump per object, and each dump checks the level again.
        printLog(TYPE_DEBUG, "\n\n\n=========== " + message + " ===========\n", detail);
        for (Object obj : objects) {
            dumpObject(obj);
        }
    }

    private void logMessages(boolean detail, String... messages) {
        if (config.level < 2) {
            return;
        }
        StringBuilder result = new StringBuilder();
        // Parts are joined with no separator: ["a", "b"] becomes "ab", and a null element adds
        // "null".
        for (String s : messages) {
            result.append(s);
        }

        printLog(TYPE_DEBUG, wrapLog(TYPE_DEBUG, result.toString()), detail);
    }

    static final class DebugToggle {
        String sign;
        String date;
        String mode;
        long expireHours;

        DebugToggle(String sign, String date, String mode, long expireHours) {
            this.sign = sign;
            this.date = date;
            this.mode = mode;
            this.expireHours = expireHours;
        }

        /**
         * The date is parsed as midnight of that yyyy-MM-dd day in the default time zone. The
         * toggle is valid only if sign matches the fixed constant and fewer than expireHours hours
         * have passed since then. For example, with expireHours 48 it stays valid until 48 hours
         * after that midnight. A null or unparseable date makes the method return false through
         * the catch.
         */
        final boolean isValid() {
            try {
                Date now = new Date();
                long start = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date).getTime();
                return TextUtils.equals(sign, "277FC6468566CA8C4495D13310441DFA") && now.getTime() - start < expireHours * 60 * 60 * 1000L;
            } catch (Throwable ignore) {
                return false;
            }
        }
    }

}
