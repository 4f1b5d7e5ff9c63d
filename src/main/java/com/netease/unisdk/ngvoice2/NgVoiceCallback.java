/*
 * Callback interface through which NgVoiceManager reports results; most arrive through its post
 * helper on the UI thread and are dropped while no callback is set, but register and recognize
 * results are called directly on the caller's thread.
 */
package com.netease.unisdk.ngvoice2;

/**
 * Results of NgVoiceManager's asynchronous work, delivered on the UI thread.
 */
public interface NgVoiceCallback {
    void onVMRecognizeFinish(int ret, int cmdId);

    void onVMRegisterFinish(int ret);

    void onVMInitFinish(int ret);

    void onUploadFinish(boolean isSuccess, int errorCode, String voiceFilePath, String key);

    void onRequestPermissions(boolean isSuccess);

    void onTranslateFinish(String key, String result);

    void onDownloadFinish(boolean isSuccess, int errorCode, String key, String voiceFilePath);

    void onPlaybackFinish(boolean isSuccess, String voiceFilePath, int errorCode);

    void onRecordFinish(boolean isCancel, String voiceFilePath, float duration, int errorCode, String errorMsg);

    void onRecordVolumeData(String bytes, int volumeDb);
}
