package com.dev.downloader.utils;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Holds the application context given to DownloadManager.init; getInstance(null) reads it.
 */
public class ContextRef {
    private static ContextRef instance;

    private final WeakReference<Context> ref;

    private ContextRef(Context context) {
        ref = new WeakReference<>(context);
    }

    public static synchronized ContextRef getInstance(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            instance = new ContextRef(app != null ? app : context);
        }
        return instance;
    }

    public Context get() {
        return ref.get();
    }
}
