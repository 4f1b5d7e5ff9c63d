/*
 * Checks and requests the camera and microphone permissions together, and on a refusal shows a
 * dialog that leads either to the app's system settings page or out of the activity.
 */
package com.netease.gl.glidentify.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.netease.gl.glidentify.dialog.CommonDialog;

/**
 * Camera and microphone permissions of the face check.
 */
public class CameraAudioPermissionUtils {
    /**
     * The activity must pass its onRequestPermissionsResult arguments on unchanged; any other
     * request code is ignored below.
     */
    public static final int REQUEST_CODE = 1001;
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    public static boolean checkPermission(Activity activity, String permission) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when both are granted; otherwise asks for them (the answer comes to the activity's
     * onRequestPermissionsResult) and returns false.
     */
    public static boolean checkPermissions(Activity activity, View.OnClickListener settingsClick) {
        // Both must already be granted; granting only one still triggers a new request for both.
        if (checkPermission(activity, PERMISSIONS[0]) && checkPermission(activity, PERMISSIONS[1])) {
            return true;
        }
        activity.requestPermissions(PERMISSIONS, REQUEST_CODE);
        return false;
    }

    /**
     * Runs onGranted when every permission was granted. Otherwise a dialog offers the app's
     * settings page (settingsClick is told, so the caller checks again on return) or closing,
     * which finishes the activity when finishOnDeny.
     */
    public static void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults, Runnable onGranted, final boolean finishOnDeny,
                                                  final View.OnClickListener settingsClick) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // A null or empty result, which is what an interrupted request gives, counts as denied.
        boolean granted = grantResults != null && grantResults.length > 0;
        // Stops at the first refused permission; all must be granted for onGranted to run.
        for (int i = 0; granted && i < grantResults.length; i++) {
            granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            if (onGranted != null) {
                onGranted.run();
            }
            return;
        }
        final CommonDialog dialog = new CommonDialog(activity);
        dialog.setContent("需要相机和麦克风权限才能进行人脸验证，请在设置中开启");
        // Left button: close the dialog and, when finishOnDeny, leave the activity.
        dialog.setLeftAction("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (finishOnDeny) {
                    activity.finish();
                }
            }
        });
        dialog.setRightAction("去设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller is told before the settings page opens, so it can check again once
                // the user comes back.
                dialog.dismiss();
                if (settingsClick != null) {
                    settingsClick.onClick(v);
                }
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
            }
        });
        // Not cancelable, so back or an outside tap can't close it; the user must pick one of the
        // two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }
}
