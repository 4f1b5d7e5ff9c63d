/*
 * Draws a textured rectangle through a swappable Texture2dProgram, using the vertex and
 * texture-coordinate arrays of a full-rectangle Drawable2d. upDataMvpMatrix and updateTexMatrix
 * rewrite the two public buffers in place to overfill the viewport or crop the sampled region.
 * drawFrame then passes those buffers to the program with an identity MVP matrix.
 */
package com.netease.cc.transcode;

import java.nio.FloatBuffer;

public class FullFrameRect {

    /**
     * 自定义Drawable 基本图形输入参数  定义好顶点坐标,纹理坐标等成员变量,相关setter,getter接口
     */
    private final Drawable2d mRectDrawable = new Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE);
    public FloatBuffer VertexBuffer = mRectDrawable.getVertexArray();
    public FloatBuffer TexBuffer = mRectDrawable.getTexCoordArray();

    private Texture2dProgram mProgram;


    public FullFrameRect(Texture2dProgram program) {
        mProgram = program;
    }

    /**
     * 释放已有的program 设置新的program
     */
    public void changeProgram(Texture2dProgram program) {
        // Calls release on the current program, so a program must be set; after release(...)
        // mProgram is null.
        mProgram.release();
        mProgram = program;
    }

    /**
     * 创建一个纹理并返回id
     */
    public int createTextureObject() {
        return mProgram.createTextureObject();
    }

    /*
     * Draws a viewport-filling rect, texturing it with the specified texture
     * object.
     * Draw to the current GL surface
     */
    public void drawFrame(int textureId, float[] texMatrix) {
        mProgram.draw(GlUtil.IDENTITY_MATRIX, VertexBuffer, 0,
                mRectDrawable.getVertexCount(), mRectDrawable.getCoordsPerVertex(),
                mRectDrawable.getVertexStride(),
                texMatrix, TexBuffer, textureId, mRectDrawable.getTexCoordStride());
    }

    /**
     * 获取当前program 外部支持改变program属性
     */
    public Texture2dProgram getProgram() {
        return mProgram;
    }


    public void release(boolean doEglCleanup) {
        if (mProgram != null) {
            // With false, GL objects are left alone and only the reference is dropped.
            if (doEglCleanup) {
                mProgram.release();
            }
            mProgram = null;
        }
    }

    /**
     * See {@link Texture2dProgram#glViewPort(int, int)}.
     */
    public void viewPort(int w,int h){
        mProgram.glViewPort(w,h);
    }


    /**
     * Rewrites vertex positions in place, not a matrix: the larger ratio pushes the other axis
     * past ±1 so the quad overfills the viewport; e.g. 16 and 9 give y = ±1.78. Indices 0 to 7
     * assume four two-float vertices ordered bottom-left, bottom-right, top-left, top-right.
     */
    public void upDataMvpMatrix(float ratioX,float ratioY){
        //width>height
        if (ratioX > ratioY)
        {
            float ratio = ratioX/ratioY;
            VertexBuffer.put(0, -1.0f);
            VertexBuffer.put(1, -ratio);
            VertexBuffer.put(2, 1.0f);
            VertexBuffer.put(3, -ratio);
            VertexBuffer.put(4,-1.0f);
            VertexBuffer.put(5,ratio);
            VertexBuffer.put(6,1.0f);
            VertexBuffer.put(7,ratio);
        }
        //height>width
        else
        {
            float ratio = ratioY/ratioX;
            VertexBuffer.put(0, -ratio);
            VertexBuffer.put(1, -1.0f);
            VertexBuffer.put(2, ratio);
            VertexBuffer.put(3, -1.0f);
            VertexBuffer.put(4,-ratio);
            VertexBuffer.put(5,1.0f);
            VertexBuffer.put(6,ratio);
            VertexBuffer.put(7,1.0f);
        }
    }

    /**
     * Crops the sampled region to a centered band along the longer side; e.g. 1920x1080 gives y =
     * 0.5 - 0.5 * 1080 / 1920 = 0.21875, so v runs from 0.21875 to 0.78125. The absolute put calls
     * leave the buffer position unchanged.
     */
    public void updateTexMatrix(float width, float height){
        //width>height
        if(width>height){
            float y = 0.5f-0.5f*height/width;
            TexBuffer.put( 0, 0.0f);
            TexBuffer.put( 1, y);
            TexBuffer.put( 2, 1.0f);
            TexBuffer.put( 3, y);
            TexBuffer.put( 4,0.0f);
            TexBuffer.put( 5, 1.0f-y);
            TexBuffer.put( 6,1.0f);
            TexBuffer.put( 7, 1.0f-y);
        }else{
            float x = 0.5f-0.5f*width/height;
            TexBuffer.put( 0, x);
            TexBuffer.put( 1, 0.0f);
            TexBuffer.put( 2, 1.0f-x);
            TexBuffer.put( 3, 0.0f);
            TexBuffer.put( 4,x);
            TexBuffer.put( 5, 1.0f);
            TexBuffer.put( 6,1.0f-x);
            TexBuffer.put( 7, 1.0f);
        }
    }
}
