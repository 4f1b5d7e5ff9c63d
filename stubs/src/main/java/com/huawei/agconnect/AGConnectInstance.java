package com.huawei.agconnect;

import android.content.Context;

/** Stands in for the AGConnect instance: created once per process from the application context. */
public class AGConnectInstance {
    private static AGConnectInstance instance;
    private final Context context;

    private AGConnectInstance(Context context) {
        this.context = context;
    }

    public static AGConnectInstance getInstance() {
        return instance;
    }

    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new AGConnectInstance(context.getApplicationContext());
        }
    }

    public Context getContext() {
        return context;
    }
}
