/*
 * Reports a running flag, false until setRunning changes it, through the UniSDKProxy override
 * hasAppRunning, and always answers true when asked about shortcut support.
 */
package com.netease.mpay.ps.codescanner.auth;

import com.netease.ntunisdk.external.protocol.UniSDKProxy;

public class AuthUniProxy extends UniSDKProxy {

    private boolean isRunning = false;

    @Override
    public boolean hasAppRunning() {
        return isRunning;
    }

    @Override
    public boolean isSupportShortCut() {
        return true;
    }

    public void setRunning(boolean running) {
        synchronized (this) {
            isRunning = running;
        }
    }
}
