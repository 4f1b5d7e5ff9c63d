/*
 * Keeps the last non-null context passed to getInstance behind a weak reference, so get() returns
 * null once that context is collected. A null argument only reads the held instance, which is null
 * before any context was given.
 */
package com.dev.downloader.utils;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Holds the context given to DownloadManager.init (the activity, which the keep-alive option
 * needs); getInstance(null) reads it.
 */
public class ContextRef {
    private static ContextRef instance;

    private final WeakReference<Context> ref;

    private ContextRef(Context context) {
        ref = new WeakReference<>(context);
    }

    public static synchronized ContextRef getInstance(Context context) {
        if (context != null) {
            instance = new ContextRef(context);
        }
        return instance;
    }

    public Context get() {
        return ref.get();
    }
}
