/*
 * Keeps one static ThreadPoolExecutor that init creates, executeTask feeds and shutdown discards,
 * plus a main-thread Handler for UI work.
 */
package com.netease.unisdk.gmbridge5.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Worker pool of the GM bridge and a hand-off to the UI thread. init replaces a pool that was
 * shut down; tasks given while there is none are dropped.
 */
public class TaskExecutor {
    private static ThreadPoolExecutor sExecutor;
    private static final Handler sUiHandler = new Handler(Looper.getMainLooper());

    public static synchronized void init(int corePoolSize, int maxPoolSize, int keepAliveSeconds) {
        if (sExecutor == null || sExecutor.isShutdown()) {
            // The queue is unbounded, so the pool never grows past corePoolSize and maxPoolSize
            // has no effect.
            sExecutor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveSeconds, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>());
        }
    }

    public static synchronized void executeTask(Runnable task) {
        if (sExecutor != null && !sExecutor.isShutdown()) {
            sExecutor.execute(task);
        }
    }

    public static void runTaskOnUiThread(Runnable task) {
        // Runs inline when already on the main thread, so the task can finish before this returns;
        // otherwise it runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            sUiHandler.post(task);
        }
    }

    public static synchronized void shutdown() {
        if (sExecutor != null) {
            // shutdown lets queued tasks finish. Clearing the field makes later executeTask calls
            // drop tasks until init runs again.
            sExecutor.shutdown();
            sExecutor = null;
        }
    }
}
