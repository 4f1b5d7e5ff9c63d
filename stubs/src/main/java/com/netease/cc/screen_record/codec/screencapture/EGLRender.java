package com.netease.cc.screen_record.codec.screencapture;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import com.netease.cc.screen_record.codec.WaterMarkInfo;

import org.json.JSONObject;

/**
 * Stand-in for the screen recorder's GL renderer (the GL screen-capture pipeline is not rebuilt):
 * it draws the captured frames through a ScreenFBO and the watermark through WaterMarkTexture and
 * TextureRender; LUT, cover image and the external-texture variant are only kept.
 */
public class EGLRender {
    /** Receives the cover image. */
    public interface CoverCallback {
    }

    private final int videoWidth;
    private final int videoHeight;
    private final boolean extTexture;
    private BaseFBO fbo;
    private final WaterMarkTexture waterMark = new WaterMarkTexture();
    private final TextureRender waterMarkRender = new TextureRender();
    private boolean hasWaterMark;
    private boolean render2FBO = true;
    private int inputTexId = -1;
    private SurfaceTexture surfaceTexture;
    private Surface decodeSurface;
    private RectF recordRect;
    private CoverCallback coverCallback;
    private JSONObject coverObj;
    private Bitmap lut;

    EGLRender(int videoWidth, int videoHeight) {
        this(videoWidth, videoHeight, false);
    }

    EGLRender(int videoWidth, int videoHeight, boolean extTexture) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.extTexture = extTexture;
    }

    void init(boolean captureScreen, int screenWidth, int screenHeight, int renderWidth, int renderHeight,
              boolean render2FBO, boolean isLut, int extTexId) {
        this.render2FBO = render2FBO;
        inputTexId = extTexId;
        if (!extTexture && surfaceTexture == null) {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, ids[0]);
            inputTexId = ids[0];
            surfaceTexture = new SurfaceTexture(inputTexId);
            surfaceTexture.setDefaultBufferSize(screenWidth, screenHeight);
            decodeSurface = new Surface(surfaceTexture);
        }
        if (fbo == null) {
            fbo = new ScreenFBO(videoWidth, videoHeight);
        }
        fbo.init(false, isLut);
        fbo.setRecordRect(recordRect);
        waterMark.init(videoWidth, videoHeight, renderWidth, renderHeight, true);
        waterMarkRender.init();
    }

    Surface getDecodeSurface() {
        return decodeSurface;
    }

    void updateImage() {
        if (fbo == null) {
            return;
        }
        if (surfaceTexture != null) {
            surfaceTexture.updateTexImage();
        }
        fbo.renderToTexture(inputTexId, render2FBO);
        if (hasWaterMark) {
            waterMarkRender.renderToTexture(waterMark.updateTexture(), waterMark.getRBVertex(), waterMark.getFBTexture());
        }
    }

    int getTextureId() {
        return fbo != null ? fbo.getTextureId() : -1;
    }

    void setRecordRect(RectF rect) {
        recordRect = rect;
        if (fbo != null) {
            fbo.setRecordRect(rect);
        }
    }

    void onInputSizeChange(int width, int height) {
        if (surfaceTexture != null && width > 0 && height > 0) {
            surfaceTexture.setDefaultBufferSize(width, height);
        }
    }

    void onOutputSizeChange(int videoWidth, int videoHeight, int renderWidth, int renderHeight) {
        waterMark.init(videoWidth, videoHeight, renderWidth, renderHeight, true);
    }

    void setWaterMarkBitmap(Bitmap bitmap, int waterMarkWidth) {
        waterMark.setExternalWaterMark(false);
        waterMark.setBitmap(bitmap, waterMarkWidth, -1, -1, WaterMarkInfo.LOCATION_BASE.RIGHT_BOTTOM);
        hasWaterMark |= bitmap != null;
    }

    void setExternalWaterMarkBitmap(Bitmap bitmap, int waterMarkWidth, int offsetX, int offsetY, WaterMarkInfo.LOCATION_BASE lb) {
        waterMark.setExternalWaterMark(true);
        waterMark.setBitmap(bitmap, waterMarkWidth, offsetX, offsetY, lb);
        hasWaterMark |= bitmap != null;
    }

    void setLutBitmap(Bitmap bitmap, int level) {
        lut = bitmap;
    }

    void setCoverObj(JSONObject cover) {
        coverObj = cover;
    }

    void setCoverCallback(CoverCallback callback) {
        coverCallback = callback;
    }

    void resetOpenGLData() {
        if (fbo != null) {
            fbo.resetOpenGLData();
        }
        waterMark.resetOpenGlData();
        waterMarkRender.resetOpenGlData();
    }

    void release() {
        if (fbo != null) {
            fbo.release();
            fbo = null;
        }
        waterMark.release();
        waterMarkRender.release();
        if (decodeSurface != null) {
            decodeSurface.release();
            surfaceTexture.release();
            decodeSurface = null;
            surfaceTexture = null;
        }
    }
}
