package com.netease.cloud.nos.android.core;

/**
 * Stand-in for the object-storage client's running upload; cancel stops it before it finishes.
 */
public class UploadTaskExecutor {
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    boolean isCancelled() {
        return cancelled;
    }
}
