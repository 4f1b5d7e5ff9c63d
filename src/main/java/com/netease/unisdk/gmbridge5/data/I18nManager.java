/*
 * Loads localized strings into one process-wide I18nInfo. preGMStrings copies a zip from the
 * assets into internal storage on a background thread and unpacks it into files/gmbridge. loadData
 * prefers files/gmbridge/string.<key>.json, falls back to the asset gmbridge/string.<key>.json,
 * and maps the JSON keys onto I18nInfo fields. loadData does not wait for preGMStrings, so an
 * early call may read from the assets. setI18nInfo lets callers install an instance directly.
 */
package com.netease.unisdk.gmbridge5.data;

import android.content.Context;
import android.text.TextUtils;

import com.netease.unisdk.gmbridge5.log.NgLog;
import com.netease.unisdk.gmbridge5.utils.FileUtil;

import java.io.File;

import org.json.JSONObject;

public class I18nManager {

    private static final String TAG = "gm_bridge#i18n";

    private static final String ASSETS_ZIP = "gmbridge_strings.zip";
    private static final String ASSETS_STRING_JSON = "gmbridge/string.%s.json";

    /**
     * Null until loadData parses a JSON file or setI18nInfo is called. It is read and written
     * without synchronization.
     */
    private static I18nInfo sI18nInfo;

    public static I18nInfo getI18nInfo() {
        return sI18nInfo;
    }

    /**
     * strKey picks the file, e.g. "en" reads string.en.json. The shared instance is replaced only
     * after the JSON parses, so when no file is found or the JSON is invalid, the previous
     * instance stays.
     */
    public static void loadData(Context context, String strKey) {
        NgLog.d(TAG, "loadData : " + strKey);

        String gmStringJson = null;
        File gmBridge = new File(context.getFilesDir(), "gmbridge");
        if (gmBridge.exists()) {
            File file = new File(gmBridge, String.format("string.%s.json", strKey));
            NgLog.d(TAG, "read sd card, file path: " + file.getPath());
            NgLog.d(TAG, "read sd card, file isExists: " + file.exists());
            if (file.exists()) {
                NgLog.d(TAG, "load from : " + file.getAbsolutePath());
                gmStringJson = FileUtil.readFile(file.getAbsolutePath(), "UTF-8");
            }
        }
        // Also used when the extracted file exists but is empty.
        if (TextUtils.isEmpty(gmStringJson)) {
            NgLog.d(TAG, "read Assets");
            gmStringJson = FileUtil.readAssetsFileAsString(context,
                    String.format(ASSETS_STRING_JSON, strKey));
        }
        if (!TextUtils.isEmpty(gmStringJson)) {
            try {
                JSONObject object = new JSONObject(gmStringJson);
                sI18nInfo = new I18nInfo();
                sI18nInfo.mASButtonTitleCamera = object.optString("ASButtonTitleCamera");
                sI18nInfo.mASButtonTitleLibrary = object.optString("ASButtonTitleLibrary");

                sI18nInfo.mFloatAlertTittle1 = object.optString("float_alert_tittle1");
                sI18nInfo.mFloatAlertTittle2 = object.optString("float_alert_tittle2");
                sI18nInfo.mFloatAlertCancel = object.optString("float_alert_cancel");
                sI18nInfo.mFloatAlertOk = object.optString("float_alert_ok");
                sI18nInfo.mFloatClose = object.optString("float_view_close");
                sI18nInfo.mSetCameraPermissionInAppTip = object.optString("android_set_camera_permission_tip");
                // If the camera settings tip key is missing or empty, the
                // PHOTOLIBRARY_NOT_AVAILABLE_MSG text is used instead.
                if (TextUtils.isEmpty(sI18nInfo.mSetCameraPermissionInAppTip)) {
                    sI18nInfo.mSetCameraPermissionInAppTip = object.optString("PHOTOLIBRARY_NOT_AVAILABLE_MSG");
                }
                sI18nInfo.mCameraPermissionInAppTip = object.optString("android_camera_permission_tip");
                sI18nInfo.mStoragePermissionInAppTip = object.optString("android_storage_permission_tip");
                sI18nInfo.mRecordPermissionInAppTip = object.optString("android_record_permission_tip");

                sI18nInfo.mNeedCameraPermission = object.optString("need_camera_permission");
                sI18nInfo.mNeedRecordPermission = object.optString("need_record_permission");
                sI18nInfo.mNeedStoragePermission = object.optString("need_storage_permission");

                sI18nInfo.mSetStoragePermissionInAppTip = object.optString("android_set_storage_permission_tip");
                sI18nInfo.mSetRecordPermissionInAppTip = object.optString("android_set_record_permission_tip");

                sI18nInfo.mSaveImageTittle = object.optString("android_need_save_image_tittle");
                sI18nInfo.mSaveImageCancel = object.optString("android_save_image_cancel");
                sI18nInfo.mSaveImageOk = object.optString("android_need_save_image_ok");
                sI18nInfo.mSaveImageSuccessTip = object.optString("android_need_save_image_success_tip");
                sI18nInfo.mSaveImageFailTip = object.optString("android_need_save_image_fail_tip");
                sI18nInfo.mOpenCameraFailTip = object.optString("android_open_camera_fail_tip");
            } catch (Exception e) {
                NgLog.w(TAG, "i18n Exception  : " + e.getMessage());
            }
        }
    }

    public static void preGMStrings(final Context context) {
        NgLog.d(TAG, "preGMStrings...");
        // Runs off the caller's thread so that the copy and unzip do not block it. There is no
        // completion callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Unzip only when the zip was newly copied from the assets.
                boolean result = false;
                File targetDir = context.getFilesDir();
                File zipFileName = new File(targetDir, ASSETS_ZIP);
                NgLog.d(TAG, "zip path : " + zipFileName.getAbsolutePath());
                NgLog.d(TAG, "zip.exists() : " + zipFileName.exists());
                if (!zipFileName.exists()) {
                    result = FileUtil.copyFileFromAssets(context, ASSETS_ZIP, zipFileName.getAbsolutePath());
                }
                if (result) {
                    File dir = new File(context.getFilesDir(), "gmbridge");
                    NgLog.d(TAG, "dir : " + dir.getPath());
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // An unzip failure is only printed; loadData then falls back to the asset copy
                    // of the file.
                    try {
                        FileUtil.unZipFolder(zipFileName.getAbsolutePath(), dir.getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Replaces the shared instance; passing null makes getI18nInfo return null.
     */
    public static void setI18nInfo(I18nInfo i18nInfo) {
        sI18nInfo = i18nInfo;
    }
}
