package com.netease.gl.glidentify.video.cameraview;

/**
 * Part of the camera/OpenGL recording pipeline stand-in: what the camera and recorder report.
 */
public class CameraListener {

    public void onVideoFailure(VideoResult video, Throwable e) {
    }

    public void onVideoTaken(VideoResult video) {
    }

    public void onPictureTaken(PictureResult picture) {
    }

    public void onCameraError(CameraException exception) {
    }
}
