/*
 * Holds the active log level as a plain, mutable int.
 */
package com.netease.mobile.link;

/**
 * The log level of the module: 1 verbose .. 4 warn; 5 logs nothing.
 */
public final class LogBuffer {
    /**
     * MobileLink.setDebug sets this to 2 when debugging is on and 5 otherwise.
     */
    public int level;

    public LogBuffer(int level) {
        this.level = level;
    }
}
