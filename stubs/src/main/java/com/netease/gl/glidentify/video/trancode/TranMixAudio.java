package com.netease.gl.glidentify.video.trancode;

/**
 * Part of the camera/OpenGL recording pipeline stand-in: the background sound of a transcode (no
 * transcoding here).
 */
public class TranMixAudio {
}
