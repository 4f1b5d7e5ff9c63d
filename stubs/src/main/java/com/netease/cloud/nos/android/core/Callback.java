package com.netease.cloud.nos.android.core;

/**
 * Stand-in for the object-storage client's upload callback (called on the main thread).
 */
public interface Callback {
    void onCanceled(CallRet ret);

    void onFailure(CallRet ret);

    void onProcess(Object fileParam, long current, long total);

    void onSuccess(CallRet ret);

    void onUploadContextCreate(Object fileParam, String uploadFile, String uploadContext);
}
