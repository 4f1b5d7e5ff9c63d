package com.netease.ntunisdk.cpubound;

/**
 * Stand-in for the native CPU-affinity library (binds the calling thread to little or big cores).
 * Thread affinity needs native calls, so nothing is bound and both calls answer false.
 */
public class CpuBound {
    public static boolean bindToLowerCpu() {
        return false;
    }

    public static boolean bindToHigherCpu() {
        return false;
    }
}
