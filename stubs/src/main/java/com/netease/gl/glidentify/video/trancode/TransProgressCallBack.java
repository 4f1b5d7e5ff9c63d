package com.netease.gl.glidentify.video.trancode;

/**
 * Part of the camera/OpenGL recording pipeline stand-in: transcode progress (no transcoding here).
 */
public interface TransProgressCallBack {
}
