/*
 * Draws a texture through a lazily created CCVImageRender and CCVProgram pair and holds two direct
 * buffers for vertices and texture coordinates; resetOpenGlData drops all of them, so the next
 * init and draw rebuild them.
 */
package com.netease.cc.screen_record.codec.screencapture;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Code for rendering a texture onto a surface using OpenGL ES 2.0.
 */
public class TextureRender {
    private CCVImageRender ccRender = null;
    private CCVProgram ccProgram = null;

    private FloatBuffer fbVertex = null;
    private FloatBuffer fbTexture = null;

    private int privacyBitmapWidth = 0;
    private int privacyBitmapHeight = 0;
    private int mTargetVideoWidth = 0;
    private int mTargetVideoHeight = 0;

    private float[] vertexArr = null;

    TextureRender() {

    }

    public void init() {

        if (fbVertex == null) {
            // 32 bytes hold 8 floats, four 2D points; both buffers are allocated together, and
            // only while fbVertex is null.
            fbVertex = ByteBuffer.allocateDirect(32)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();

            fbTexture = ByteBuffer.allocateDirect(32)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
        }

        if (fbVertex == null) {
            ((Buffer) fbVertex.put(TextureRotationUtil.CUBE)).position(0);
            ((Buffer) fbTexture.put(TextureRotationUtil.TEXTURE_NO_ROTATION)).position(0);
        }

    }

    public void release() {
        resetOpenGlData();
    }

    /**
     * Creates the render objects on first use and draws with the caller's buffers rather than this
     * object's; the result is always 0.
     */
    public int renderToTexture(int texture, FloatBuffer fbVertexBuffer, FloatBuffer fbTextureBuffer) {
        if (ccRender == null) {
            ccRender = new CCVImageRender();
        }

        if (ccProgram == null) {
            ccProgram = new CCVProgram();
        }
        // 不需要画隐私化代码
        ccRender.RenderWaterMark(texture, null, ccProgram, fbVertexBuffer, fbTextureBuffer);

        return 0;
    }

    public void resetOpenGlData() {
        if (ccProgram != null) {
            ccProgram.Reset();
            ccProgram = null;
        }
        if (ccRender != null) {
            ccRender.Reset();
            ccRender = null;
        }

        // Nulling the buffers makes the next init allocate fresh ones.
        fbVertex = null;
        fbTexture = null;
    }

    /**
     * Only stores the target size; no GL state changes here.
     */
    public void setOutputSize(int mTargetVideoWidth, int mTargetVideoHeight) {
        this.mTargetVideoWidth = mTargetVideoWidth;
        this.mTargetVideoHeight = mTargetVideoHeight;
    }
}
