/*
 * Keeps one lazily created instance and the SdkBase passed to setSdkExtend. Every
 * ExtendFuncInterface callback has an empty body. getMethodIds returns null rather than an empty
 * array, so any code that walks the ids must handle null.
 */
package com.netease.ntunisdk.extend;

import android.content.Context;
import android.content.Intent;

import com.netease.ntunisdk.base.SdkBase;

import org.json.JSONObject;

/**
 * Network-card topic handler named in ExtendFuncManager.CLASSES_NAME. SdkExtend hands it the
 * channel instance at init. No caller names a methodId for it, so it lists none and the manager
 * routes nothing here; monitorNetworkCardState and bindNetworkCard are served by NetworkCardManager.
 */
public class NetworkCardInfo implements ExtendFuncManager.ExtendFuncInterface {
    private static NetworkCardInfo instance;
    private SdkBase sdkExtend;

    /**
     * The instance is created on the first call, and the same object is returned afterwards.
     */
    public static NetworkCardInfo getInstance() {
        if (instance == null) {
            instance = new NetworkCardInfo();
        }
        return instance;
    }

    public void setSdkExtend(SdkBase sdkExtend) {
        this.sdkExtend = sdkExtend;
    }

    @Override
    public void onResume(SdkBase sdkBase, Context activity) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, SdkBase sdkBase, Context context) {
    }

    @Override
    public void extendFunc(String methodId, JSONObject param, SdkBase sdkBase, Context context) {
    }

    @Override
    public void extendFunc(String methodId, JSONObject param, SdkBase sdkBase, Context context, Object... varArgs) {
    }

    @Override
    public String[] getMethodIds() {
        return null;
    }
}
