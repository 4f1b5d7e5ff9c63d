/*
 * Maps a ThreadMode to a thread count scaled by the device's reported core count.
 */
package com.dev.downloader.utils;

import com.dev.downloader.constant.ThreadMode;

public class CpuCoreUtil {
    /**
     * Download threads per file for a mode, from the number of cores: Low 1, Balance half the
     * cores (at least 2), Good the cores, Performance twice the cores.
     */
    public static int getThreadNum(ThreadMode mode) {
        // Clamped to at least one core: with 8 cores Balance gives 4 and Performance 16, and with
        // 3 cores Balance gives max(2, 1) = 2.
        int cores = Math.max(1, Runtime.getRuntime().availableProcessors());
        switch (mode) {
            case Low:
                return 1;
            case Good:
                return cores;
            case Performance:
                return cores * 2;
            default:
                return Math.max(2, cores / 2);
        }
    }
}
