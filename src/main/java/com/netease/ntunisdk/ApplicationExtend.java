/*
 * Application hook for the "extend" channel. At attach time it passes the context to
 * ExtendStartupRecord, and at onCreate it only logs.
 */
package com.netease.ntunisdk;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.netease.ntunisdk.base.SdkApplication;

public class ApplicationExtend extends SdkApplication {
    public ApplicationExtend(Context serviceContext) {
        super(serviceContext);
    }

    private static final String LOG_TAG = "ApplicationExtend";

    @Override
    public String getChannel() {
        return "extend";
    }

    @Override
    public void handleOnApplicationAttachBaseContext(Context serviceContext, Application application) {
        // Runs in attachBaseContext, before onCreate.
        ExtendStartupRecord.onAttachBaseContext(serviceContext);
        Log.d(LOG_TAG, "handleOnApplicationAttachBaseContext...");
    }
    @Override
    public void handleOnApplicationOnCreate(Context serviceContext, Application application) {
        Log.d(LOG_TAG, "NtSdkApplication onCreate...");
    }
}
