package com.netease.cc.transcode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/** Stand-in for the video transcoding library's quad shape (the library is not rebuilt). */
public class Drawable2d {
    public enum Prefab {
        FULL_RECTANGLE
    }

    private static final float[] FULL_RECTANGLE_COORDS = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
    private static final float[] FULL_RECTANGLE_TEX_COORDS = {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};

    private final FloatBuffer vertexArray;
    private final FloatBuffer texCoordArray;

    public Drawable2d(Prefab shape) {
        vertexArray = buffer(FULL_RECTANGLE_COORDS);
        texCoordArray = buffer(FULL_RECTANGLE_TEX_COORDS);
    }

    public int getVertexCount() {
        return FULL_RECTANGLE_COORDS.length / 2;
    }

    public int getCoordsPerVertex() {
        return 2;
    }

    public int getVertexStride() {
        return 2 * 4;
    }

    public int getTexCoordStride() {
        return 2 * 4;
    }

    public FloatBuffer getVertexArray() {
        return vertexArray;
    }

    public FloatBuffer getTexCoordArray() {
        return texCoordArray;
    }

    private static FloatBuffer buffer(float[] coords) {
        FloatBuffer fb = ByteBuffer.allocateDirect(coords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        fb.put(coords).position(0);
        return fb;
    }
}
