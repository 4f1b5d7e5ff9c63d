package com.netease.cc.screen_record.codec.encoder;

import android.opengl.EGLContext;

import java.nio.ByteBuffer;

/** Stand-in for the screen recorder's encoder interface (the video encoder is not rebuilt). */
public interface FrameListener {
    void setSharedContext(EGLContext sharedContext);

    void startEncode();

    boolean startEncode(int width, int height, int fps, int vbr, float iFrameInterval);

    void frameAvailable(int textureId, ByteBuffer rgba);

    void pauseEncode();

    void resumeEncode();

    void stopEncode();

    void onError(Exception e);

    void release();
}
