/*
 * Passes the core package's debug, detail and stack-trace logging to one shared Logger built once
 * with its two tag names, so callers need no instance.
 */
package com.netease.ntunisdk.core.logs;

/** Static front of the core package's Logger. */
public final class LoggingCore {
    private static final Logger LOGGER = new Logger("NoahCore", "NoahCoreDetail");

    private LoggingCore() {
    }

    public static void d(String message) {
        LOGGER.d(message);
    }

    public static void detail(String message) {
        LOGGER.detail(message);
    }

    public static void logStacktrace(Throwable tr) {
        LOGGER.logStackTrace(tr);
    }
}
