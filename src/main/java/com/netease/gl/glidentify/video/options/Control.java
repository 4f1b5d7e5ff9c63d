/*
 * Common type for camera options that map to an int code.
 */
package com.netease.gl.glidentify.video.options;

/**
 * A camera option whose constants carry a stable int code.
 */
public interface Control {
    int value();
}
