/*
 * Base class for Application-level hooks. A subclass keeps the Context it was built with and
 * overrides either of the two no-op callbacks, which ApplicationHandler calls attach first and
 * onCreate second. Subclasses need a public constructor taking a Context, because
 * ApplicationHandler builds them by reflection.
 */
package com.netease.ntunisdk.base;

import android.app.Application;
import android.content.Context;

/**
 * An Application hook of one channel or module; ApplicationHandler creates each one named in the
 * packaged config and forwards the Application's attachBaseContext and onCreate to it.
 */
public abstract class SdkApplication {
    protected Context serviceContext;

    public SdkApplication(Context serviceContext) {
        this.serviceContext = serviceContext;
    }

    public abstract String getChannel();

    public void handleOnApplicationAttachBaseContext(Context serviceContext, Application application) {
    }

    public void handleOnApplicationOnCreate(Context serviceContext, Application application) {
    }
}
