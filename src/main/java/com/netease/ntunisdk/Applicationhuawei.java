/*
 * Application hook for the "huawei" channel. At attach time it layers the bundled
 * agconnect-services.json asset over the AGConnect configuration, and at onCreate it gives the
 * Application instance to Huawei Mobile Services. The configuration is therefore in place before
 * onCreate runs.
 */
package com.netease.ntunisdk;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.agconnect.config.LazyInputStream;
import com.huawei.hms.api.HuaweiMobileServicesUtil;
import com.netease.ntunisdk.base.SdkApplication;

import java.io.IOException;
import java.io.InputStream;

public class Applicationhuawei extends SdkApplication {

    public Applicationhuawei(Context serviceContext) {
        super(serviceContext);
    }

    private static final String TAG = "huawei";

    @Override
    public String getChannel() {
        return "huawei";
    }

    /**
     * 加载配置文件
     *
     * @param application
     */
    @Override
    public void handleOnApplicationAttachBaseContext(Context serviceContext, Application application) {
        Log.d(TAG, "#handleOnApplicationAttachBaseContext#");
        Log.d(TAG, "#AGConnectServicesConfig#");
        // The stream is opened only when the configuration is read. An IOException from the asset,
        // for example when the file is absent, makes get return null.
        AGConnectServicesConfig.fromContext(serviceContext)
                .overlayWith(new LazyInputStream(serviceContext) {
                    @Override
                    public InputStream get(Context context) {
                        try {
                            return context.getAssets().open("agconnect-services.json");
                        } catch (IOException e) {
                            return null;
                        }
                    }
                });
    }

    /**
     * 注入Application
     *
     * @param application
     */
    @Override
    public void handleOnApplicationOnCreate(Context serviceContext, Application application) {
        Log.d(TAG, "#handleOnApplicationOnCreate#");
        Log.d(TAG, "#init#");
        // Gives HMS the Application so later Huawei calls can use it.
        HuaweiMobileServicesUtil.setApplication(application);
    }
}
