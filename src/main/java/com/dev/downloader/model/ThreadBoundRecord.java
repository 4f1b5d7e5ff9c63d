/*
 * Stores a mode per thread id in a static map, so code running on a thread can look up the mode
 * bound to it. Both bound and get lock the class, and a null thread means the current thread.
 */
package com.dev.downloader.model;

import java.util.HashMap;

/**
 Binds a {@link GlobalOptions.Mode} to a thread by its id
 */
public class ThreadBoundRecord {
    private static final HashMap<Long, GlobalOptions.Mode> tbrMap = new HashMap<>();

    public static void bound(GlobalOptions.Mode mode) {
        bound(null, mode);
    }

    public static synchronized void bound(Thread thread, GlobalOptions.Mode mode) {
        if ( null == thread ) {
            thread = Thread.currentThread();
        }
        long tid = thread.getId();
        tbrMap.put(tid, mode);
    }

    public static GlobalOptions.Mode get() {
        return get(null);
    }

    public static synchronized GlobalOptions.Mode get(Thread thread) {
        if ( null == thread ) {
            thread = Thread.currentThread();
        }
        long tid = thread.getId();
        GlobalOptions.Mode mode = tbrMap.get(tid);
        // A thread with nothing bound gets Mode.Default.
        if ( null == mode ) {
            mode = GlobalOptions.Mode.Default;
        }
        return mode;
    }
}
