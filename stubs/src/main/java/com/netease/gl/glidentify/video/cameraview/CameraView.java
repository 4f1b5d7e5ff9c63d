package com.netease.gl.glidentify.video.cameraview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Part of the camera/OpenGL recording pipeline stand-in: the preview surface. No camera is opened,
 * so its id is -1.
 */
public class CameraView extends View {

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getCameraId() {
        return -1;
    }
}
