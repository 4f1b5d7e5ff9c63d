package com.netease.gl.glidentify.video.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.netease.gl.glidentify.video.options.Facing;

/**
 * Part of the camera/OpenGL recording pipeline stand-in: which cameras the device declares.
 */
public class CameraUtils {

    public static boolean hasCameraFacing(Context context, Facing facing) {
        PackageManager pm = context.getPackageManager();
        return facing == Facing.FRONT ? pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)
                : pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }
}
