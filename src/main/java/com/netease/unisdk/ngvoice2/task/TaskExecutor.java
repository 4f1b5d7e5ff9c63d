/*
 * Two static entry points: executeTask hands work to a shared pool, and runTaskOnUiThread queues
 * work on the main looper, so a background task can post its result back.
 */
package com.netease.unisdk.ngvoice2.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the voice module's network and file work off the UI thread, and posts results back to it.
 */
public class TaskExecutor {
    /**
     * A cached pool reuses idle threads and starts a new one when none is idle, so a slow task
     * does not hold up later ones.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper when the class loads, so posting works from any thread.
     */
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    public static void executeTask(Runnable task) {
        EXECUTOR.execute(task);
    }

    public static void runTaskOnUiThread(Runnable task) {
        UI_HANDLER.post(task);
    }
}
