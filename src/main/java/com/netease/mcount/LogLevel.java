/*
 * Declaration order is the severity scale, so reordering the constants changes which events pass.
 */
package com.netease.mcount;

/**
 * Levels of the app log events; a configured level enables itself and every level declared before
 * it (the ordinal comparison of MCountAgent).
 */
public enum LogLevel {
    DISABLED,
    FATAL,
    ERROR,
    WARNING,
    INFO
}
