/*
 * Sends the HTTP-DNS package's detail messages and stack traces to one shared Logger, built once
 * with its two tag names.
 */
package com.netease.ntunisdk.core.httpdns.widget;

import com.netease.ntunisdk.core.logs.Logger;

/** Log front of the HTTP-DNS package. */
public final class Logging {
    private static final Logger LOGGER = new Logger("NoahHttpDns", "NoahHttpDnsDetail");

    private Logging() {
    }

    public static void detail(String message) {
        LOGGER.detail(message);
    }

    public static void logStacktrace(Throwable tr) {
        LOGGER.logStackTrace(tr);
    }
}
