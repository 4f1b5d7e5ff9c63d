package com.netease.gl.glidentify.video.cameraview;

/**
 * Part of the camera/OpenGL recording pipeline stand-in: a camera failure (reason 1 open, 2
 * preview).
 */
public class CameraException extends RuntimeException {
    private final int reason;

    public CameraException(int reason) {
        this.reason = reason;
    }

    public int getReason() {
        return reason;
    }
}
