/*
 * Holds one ExecutorService for the module's background work.
 */
package com.netease.mobile.link;

import java.util.concurrent.ExecutorService;

public final class ThreadPool {
    public final ExecutorService executor;

    public ThreadPool(ExecutorService executor) {
        this.executor = executor;
    }
}
