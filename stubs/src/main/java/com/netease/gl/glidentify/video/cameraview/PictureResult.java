package com.netease.gl.glidentify.video.cameraview;

/**
 * Part of the camera/OpenGL recording pipeline stand-in: a taken picture (none are taken).
 */
public class PictureResult {
}
