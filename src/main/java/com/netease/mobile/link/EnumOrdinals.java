/*
 * Turns a 1-based status into a 0-based ordinal; for example, 2 (running) gives 1.
 */
package com.netease.mobile.link;

/**
 * Maps a TaskBase status (1 pending, 2 running, 3 finished) to its ordinal.
 */
public final class EnumOrdinals {
    public static int ordinal(int status) {
        return status - 1;
    }
}
