package com.netease.cc.transcode;

import android.opengl.Matrix;

/** Stand-in for the video transcoding library's GL helpers (the library is not rebuilt). */
public class GlUtil {
    public static final float[] IDENTITY_MATRIX = new float[16];

    static {
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }
}
