/*
 * Holds only the delay and the callback for a batching notifier; gathering values and timing
 * belong to subclasses, which reduce each batch through process.
 */
package com.netease.gl.glidentify.utils;

import java.util.List;

/**
 * Turns a batch of values gathered over delay ms into one value (process) for the callback.
 */
public abstract class NotifyHelper<T, R> {
    protected final long delay;
    protected NotifyCallback<R> callback;

    public interface NotifyCallback<R> {
        boolean onNotify(R value);
    }

    public NotifyHelper(long delay) {
        this.delay = delay;
    }

    public abstract R process(List<T> value);

    public void setCallback(NotifyCallback<R> callback) {
        this.callback = callback;
    }

    /**
     * Detaches the callback so later results go nowhere.
     */
    public void clear() {
        callback = null;
    }
}
