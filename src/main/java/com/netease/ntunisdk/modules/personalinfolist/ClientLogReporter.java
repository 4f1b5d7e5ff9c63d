/*
 * Writes a personal-info event at error level when reporting is enabled, prefixing "oversea " for
 * overseas packages; otherwise the event is dropped.
 */
package com.netease.ntunisdk.modules.personalinfolist;

import com.netease.ntunisdk.modules.base.utils.LogModule;

/**
 * Reports personal-info events. The log server is outside: while reporting is on (PILConstant.isReport)
 * the event is written to the Android log.
 */
public class ClientLogReporter {
    private static final String TAG = "UniSDK PIL";

    public static void reportDirectly(String json) {
        // The flag is read on every call, so changing it takes effect for the next event.
        if (!PILConstant.isReport) {
            return;
        }
        LogModule.e(TAG, (PILConstant.isOversea ? "oversea " : "") + "report: " + json);
    }
}
