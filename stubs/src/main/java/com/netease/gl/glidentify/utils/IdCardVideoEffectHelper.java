package com.netease.gl.glidentify.utils;

import android.content.Context;

import com.netease.gl.glidentify.video.MediaRecord;

/**
 * Part of the camera/OpenGL recording pipeline stand-in: the GL effect on the camera texture;
 * plain, it shows the texture as it is.
 */
public class IdCardVideoEffectHelper {

    public IdCardVideoEffectHelper(Context context, MediaRecord mediaRecord) {
    }

    public int transferCameraInputTexture(int inputTexture, int height, int width, int rotation, boolean front) {
        return inputTexture;
    }

    public void release() {
    }
}
