/*
 * Application subclass that loads the androidmainruns native library when the class initializes
 * and, once its base context is attached, passes itself to Rt.initRt.
 */
package com.netease.ntunisdk.application;

import android.content.Context;

import com.netease.ntunisdk.base.ApplicationHandler;
import com.netease.ntunisdk.uas.r.Rt;

public class NtSdkApplication extends ApplicationHandler {
    static {
        System.loadLibrary("androidmainruns");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Rt.initRt(this);
    }
}
