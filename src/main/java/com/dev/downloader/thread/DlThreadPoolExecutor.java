/*
 * Runs tasks on threads made on demand and reclaimed after sixty idle seconds, and before each
 * task pins the running thread to the low or high cores named by boundToCpuMode. ThreadBoundRecord
 * remembers a successful binding, so a thread calls CpuBound again only when the mode changes or
 * its last attempt failed.
 */
package com.dev.downloader.thread;

import com.dev.downloader.model.GlobalOptions;
import com.dev.downloader.model.ThreadBoundRecord;
import com.dev.downloader.utils.LogUtil;
import com.netease.ntunisdk.cpubound.CpuBound;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.dev.downloader.utils.Untitles;

/**
 * OkHttp dispatcher executor whose threads bind themselves to the CPU mode before each call.
 */
public class DlThreadPoolExecutor extends ThreadPoolExecutor {
    /**
     * Read once per task; None and Default leave threads unbound.
     */
    public static GlobalOptions.Mode boundToCpuMode = GlobalOptions.Mode.Default;

    public DlThreadPoolExecutor() {
        super(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
                Untitles.threadFactory("Orbit Dispatcher"));
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        GlobalOptions.Mode mode = boundToCpuMode;
        if (GlobalOptions.Mode.None == mode || GlobalOptions.Mode.Default == mode || ThreadBoundRecord.get() == mode) {
            return;
        }
        // Everything is caught because a throw from beforeExecute would stop the task from running
        // at all.
        try {
            boolean bound = GlobalOptions.Mode.Low == mode ? CpuBound.bindToLowerCpu() : CpuBound.bindToHigherCpu();
            if (bound) {
                ThreadBoundRecord.bound(mode);
            }
        } catch (Throwable e) {
            LogUtil.w("DlThreadPoolExecutor", "" + e);
        }
    }
}
