package com.netease.gl.glidentify.video;

/**
 * Part of the camera/OpenGL recording pipeline stand-in: each preview frame, returning the texture
 * to show.
 */
public interface CameraPreviewCallBack {
    int processPreview(int inputTexture, float[] mtx, int width, int height);
}
