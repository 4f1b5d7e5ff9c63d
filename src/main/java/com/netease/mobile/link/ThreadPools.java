/*
 * Creates one shared ThreadPool on first use; the method is synchronized so that concurrent first
 * calls get the same instance.
 */
package com.netease.mobile.link;

import java.util.concurrent.Executors;

/**
 * The module's background pool.
 */
public final class ThreadPools {
    private static ThreadPool defaultPool;

    public static synchronized ThreadPool getDefault() {
        if (defaultPool == null) {
            // A single thread, so submitted tasks run one at a time in the order they were
            // submitted.
            defaultPool = new ThreadPool(Executors.newSingleThreadExecutor());
        }
        return defaultPool;
    }
}
