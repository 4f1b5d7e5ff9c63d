/*
 * Builds one log line by filling the format's placeholders, each replaced wherever it appears.
 * defaultConfig pairs the error level with the format "[%p-%l-%c]-#%t:%m". For an error logged
 * from class Foo, that format gives a line like "[1234-E-Foo]-#12:30:05.123:text".
 */
package com.netease.ntunisdk.core.logs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Level and line format of the core logger. The format knows %p (process id), %l (level letter),
 * %c (calling class), %t (time) and %m (message).
 */
public class LogConfig {
    public final int level;
    private final String format;

    public LogConfig(int level, int unused, String format) {
        this.level = level;
        this.format = format;
    }

    public static LogConfig defaultConfig() {
        return new LogConfig(Logger.TYPE_ERROR, 0, "[%p-%l-%c]-#%t:%m");
    }

    public String wrapperLog(int level, String message) {
        String letter = level == Logger.TYPE_ERROR ? "E" : level == Logger.TYPE_WARN ? "W" : level == Logger.TYPE_INFO ? "I" : "D";
        String caller = "";
        // Walks the current stack and keeps the simple name of the first class outside this
        // package, so Logger and LoggingCore frames are skipped. A front in another package, such
        // as the HTTP-DNS Logging, is what shows as the caller.
        for (StackTraceElement e : new Throwable().getStackTrace()) {
            String name = e.getClassName();
            if (!name.startsWith(LogConfig.class.getPackage().getName())) {
                caller = name.substring(name.lastIndexOf('.') + 1);
                break;
            }
        }
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).format(new Date());
        // The message is substituted last, so a %p or %t inside it stays as written, and a null
        // message prints as null.
        return format.replace("%p", String.valueOf(android.os.Process.myPid())).replace("%l", letter)
                .replace("%c", caller).replace("%t", time).replace("%m", String.valueOf(message));
    }
}
