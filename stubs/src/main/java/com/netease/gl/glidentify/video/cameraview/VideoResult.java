package com.netease.gl.glidentify.video.cameraview;

import java.io.File;

/**
 * Part of the camera/OpenGL recording pipeline stand-in: a finished recording.
 */
public class VideoResult {
    private final File file;

    public VideoResult(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
