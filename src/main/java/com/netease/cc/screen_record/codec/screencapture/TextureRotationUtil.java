/*
 * Supplies full-screen quad vertices and matching texture coordinates; the unrotated set pairs
 * clip corner (-1,-1) with texture (0,1) and corner (1,1) with texture (1,0).
 */
package com.netease.cc.screen_record.codec.screencapture;

import com.netease.cc.screen_record.codec.encoder.Rotation;

/** Quad coordinates: bottom-left, bottom-right, top-left, top-right, two floats each. */
public class TextureRotationUtil {
    public static final float[] CUBE = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    public static final float[] TEXTURE_NO_ROTATION = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };

    /** The texture coordinates for the rotation, mirrored left-right and/or upside down. */
    public static float[] getRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        // Works on a copy, so the flips below leave TEXTURE_NO_ROTATION unchanged.
        float[] coords = TEXTURE_NO_ROTATION.clone();
        for (int i = 0; i < coords.length; i += 2) {
            if (flipHorizontal) {
                // Mirroring maps a coordinate c to 1 - c: the first pair (0,1) becomes (1,1) with
                // flipHorizontal, or (0,0) with flipVertical.
                coords[i] = 1.0f - coords[i];
            }
            if (flipVertical) {
                coords[i + 1] = 1.0f - coords[i + 1];
            }
        }
        return coords;
    }
}
