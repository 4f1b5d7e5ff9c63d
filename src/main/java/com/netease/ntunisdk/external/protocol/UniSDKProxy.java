/*
 * An app subclass answers both questions; each method takes no arguments and returns a plain yes
 * or no.
 */
package com.netease.ntunisdk.external.protocol;

/**
 * What the SDK asks of the app it runs in: whether the app is running, and whether it supports
 * shortcuts.
 */
public abstract class UniSDKProxy {
    public abstract boolean hasAppRunning();

    public abstract boolean isSupportShortCut();
}
