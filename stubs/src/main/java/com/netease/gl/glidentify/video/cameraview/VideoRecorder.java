package com.netease.gl.glidentify.video.cameraview;

/**
 * Part of the camera/OpenGL recording pipeline stand-in: the recorder's duration callback.
 */
public class VideoRecorder {

    public interface VideoDurationFinishListener {
        void onFinish();
    }
}
