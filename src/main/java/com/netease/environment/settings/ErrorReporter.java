/*
 * Logs the place and the exception's text through Logger2.error, shown even with debug logging
 * off; no stack trace is kept.
 */
package com.netease.environment.settings;

import com.netease.environment.util.Logger2;

/**
 * Records an error of the review engine with the place it happened.
 */
public class ErrorReporter {
    private static final String TAG = "ErrorReporter";

    public static void report(Exception e, String where) {
        Logger2.error(TAG, where + ": " + e);
    }
}
