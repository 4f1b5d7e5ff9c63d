/*
 * Lazily creates and starts one shared HandlerThread. The method is synchronized, so concurrent
 * callers get the same thread. A thread that is no longer alive is replaced by a fresh one on the
 * next call.
 */
package com.netease.ntunisdk;

import android.os.HandlerThread;

/**
 * One shared background thread with a looper for the SDK modules' work.
 */
public class HandlerThreadUtil {
    private static HandlerThread workerThread;

    public static synchronized HandlerThread getWorkerThread() {
        if (workerThread == null || !workerThread.isAlive()) {
            workerThread = new HandlerThread("UniSDK-worker");
            workerThread.start();
        }
        return workerThread;
    }
}
