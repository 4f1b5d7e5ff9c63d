/*
 * Keeps one started HandlerThread for the SDK's background work.
 */
package com.netease.gl.glidentify.thread;

import android.os.HandlerThread;

/**
 * The identify SDK's one background thread, started on first use.
 */
public class IDSdkThread extends HandlerThread {
    private static IDSdkThread instance;

    private IDSdkThread() {
        super("IDSdkThread");
    }

    /**
     * Synchronized, so concurrent first callers still get a single thread that is started only
     * once.
     */
    public static synchronized IDSdkThread getInstance() {
        if (instance == null) {
            instance = new IDSdkThread();
            instance.start();
        }
        return instance;
    }
}
