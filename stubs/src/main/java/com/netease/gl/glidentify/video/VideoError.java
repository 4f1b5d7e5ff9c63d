package com.netease.gl.glidentify.video;

/**
 * Part of the camera/OpenGL recording pipeline stand-in: its error reasons.
 */
public enum VideoError {
    UNKNOWN(0, "unknown error"),
    CAMERA_OPEN_FAILED(1, "failed to open camera"),
    PREVIEW_FAILED(2, "failed to start preview"),
    VIDEO_REASON_NOT_EXIST(3, "video does not exist");

    private final int code;
    private final String msg;

    VideoError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public static VideoError parse(int code) {
        for (VideoError error : values()) {
            if (error.code == code) {
                return error;
            }
        }
        return UNKNOWN;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
