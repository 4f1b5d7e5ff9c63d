package com.huawei.agconnect.config;

import android.content.Context;

import java.io.InputStream;

/** Stands in for the AGConnect lazy config source: the stream is opened only when the config is read. */
public abstract class LazyInputStream {
    private final Context context;

    public LazyInputStream(Context context) {
        this.context = context;
    }

    public abstract InputStream get(Context context);

    public InputStream loadInputStream() {
        return get(context);
    }
}
