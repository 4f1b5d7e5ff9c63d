/*
 * Base for render targets. It keeps the output size, a pending vertex array and a 4x4 texture
 * transform, while subclasses supply setup, drawing of an external OES texture with or without a
 * LUT texture, the recording region, frame capture and teardown.
 */
package com.netease.cc.screen_record.codec.screencapture;

import android.graphics.Bitmap;
import android.graphics.RectF;

/** An offscreen render target of the given output size that the capture is drawn into. */
public abstract class BaseFBO {
    protected int mOutputWidth;
    protected int mOutputHeight;
    /** A pending vertex array, uploaded on the next render. */
    protected float[] mVertexArr = null;
    /**
     * Sixteen floats, all zero until a subclass fills them.
     */
    protected float[] mTextureTransformMatrix = new float[16];

    /**
     * Package-private, so subclasses must live in this package.
     */
    BaseFBO(int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
    }

    abstract void init(boolean convertTop, boolean isLutFilter);

    abstract void renderToTexture(int externalOESTextureId, int lutTextureId, float intensity, boolean framebuffer);

    abstract void renderToTexture(int externalOESTextureId, boolean framebuffer);

    abstract void setRecordRect(RectF recordRect);

    public abstract Bitmap captureFrame(float scale);

    public abstract void destroyFramebuffers();

    public abstract int getTextureId();

    public abstract void release();

    public abstract void resetOpenGLData();
}
