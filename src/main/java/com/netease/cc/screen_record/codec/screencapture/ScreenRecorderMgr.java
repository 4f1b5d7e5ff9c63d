/*
 * Runs screen capture on a dedicated HandlerThread named GLThread: public methods only post
 * messages, and handleMessage performs the GL, renderer and encoder calls on that thread in queue
 * order. The constructor sizes the output with determineVideoSize, starts the thread and queues
 * MSG_INIT, which builds the EGLRender. startLive prepares the renderer, points a MediaProjection
 * virtual display at the renderer's decode surface unless an external game texture is used, and
 * starts a self-reposting MSG_UPDATE_SURFACE loop that renders each frame and hands its texture id
 * to the FrameListener. When the listener is a VideoEncoder, it receives the shared context and
 * encode parameters and owns the output surface; otherwise this class creates an offscreen EGL
 * context and renders to an FBO. release stops the session, tears everything down and quits the
 * thread.
 */
package com.netease.cc.screen_record.codec.screencapture;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.opengl.EGLContext;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Display;

import com.netease.cc.screen_record.codec.VideoEncoder;
import com.netease.cc.screen_record.codec.WaterMarkInfo;
import com.netease.cc.screen_record.codec.encoder.FrameListener;
import com.netease.cc.screen_record.codec.log.CCLog;

import org.json.JSONObject;

/**
 * 视频流水线管理：在 GL 线程中录屏、渲染并把帧交给编码器。
 */
public class ScreenRecorderMgr implements Handler.Callback {
    private static final String TAG = "ScreenRecorderMgr";
    private static final int MSG_INIT           = 500;
    private static final int MSG_START_LIVE     = 501;
    private static final int MSG_STOP_LIVE      = 502;
    private static final int MSG_OUT_PUT_SIZE_CHANGE = 506;
    private static final int MSG_INPUT_SIZE_CHANGE = 507;

    private static final int MSG_PAUSE_LIVE     = 521;
    private static final int MSG_RESUME_LIVE    = 522;

    private static final int MSG_UPDATE_RGBA_BUFFER = 523;// 更新RGBA缓冲

    // ================ waterMark/cover relative ================
    private static final int MSG_SET_WATERMARK_BITMAP = 504;            //设置水印
    private static final int MSG_SET_EXTERNAL_WATERMARK_BITMAP = 505;   //设置外部水印
    private static final int MSG_SET_LUT = 509;                         //设置LUT

    private static final int MSG_SET_RECODE_RECT = 508;         //设置区域截屏

    private static final int MSG_UPDATE_SURFACE  = 503;         //刷新画面
    private static final int MSG_RELEASE         = 520;         //释放资源
    /**
     * Counts the frame ticks swallowed by isReadyToEncode; doStopLive resets it to 0, so each live
     * session again skips its first three timer frames.
     */
    private        int                   init_fps        = 0;
    private        HandlerThread         mThread         = null;
    private        Handler               mHandler        = null;
    private        EglContextWrapper     mEglContext     = null;
    /**
     * Read and written on the GL thread. It gates the frame loop, RGBA updates and the virtual
     * display resize, and clearing it in doStopLive ends the MSG_UPDATE_SURFACE loop because that
     * loop only reposts while it is true.
     */
    private        boolean               isLive          = false;
    private        FrameListener         mFrameListener;
    private        EGLRender             eglRender       = null;
    private        VirtualDisplay        virtualDisplay  = null;
    private        RectF                 mScreenRect     = null;

    /**
     * Delay in milliseconds between frame ticks, recomputed from mFps in prepare: 20 fps gives
     * 1000 / 20 = 50 ms, and integer division makes 30 fps give 33 ms.
     */
    private int mFpsInterval = 1000/15;
    /**
     * 1 keeps the input aspect inside a fixed encode size; any other value shapes the video itself
     * to the input aspect (see determineVideoSize).
     */
    private int mRenderOption;
    /**
     * Last input size and dpi taken from MSG_INPUT_SIZE_CHANGE; prepare reapplies the size to a
     * freshly initialised renderer.
     */
    private int mInputWidth  = 0;
    private int mInputHeight = 0;
    private int mInputDpi    = 0;
    private int mFps    = 20;
    private int mVbr    = 2 * 1000;

    private boolean mbEnableCaptureScreen = true;       // 是否录屏
    private JSONObject jConfig = null;                  // 水印配置
    private boolean isLut = false;                      // 是否加载Lut

    private int screenWidth;     /*原始输入宽度*/
    private int screenHeight;    /*原始输入高度*/
    private float iFrameInterval;/*原始输入关键帧间隔*/
    private int screenDpi;       /*原始输入分辨率*/

    private MediaProjection mediaProjection = null;     /*原始输入录屏对象*/

    private boolean isExtTexId = false;                 // 是否使用外部纹理
    /**
     * -1 means no external texture. Only setContextAndTexId stores another id, and doRelease puts
     * it back to -1.
     */
    private int mExtTexId = -1;

    private Object releaseSig = new Object();

    private final int DEFAULT_DISPLAY   = Display.DEFAULT_DISPLAY;
    private final int CENTER_DISPLAY    = Display.DEFAULT_DISPLAY + 1;


    public ScreenRecorderMgr() {
    }

    /**
     * Sizes and the texture flag are set before initThread() because MSG_INIT builds the EGLRender
     * from videoWidth/videoHeight and isExtTexId. The rect, size and dpi messages are posted after
     * it, since the handler exists only then. The GL thread handles them in order after MSG_INIT.
     */
    public ScreenRecorderMgr(int screenWidth, int screenHeight, int renderWidth, int renderHeight,
                             int fps, int vbr, float iFrameInterval, int screenDpi, int renderOption,
                             RectF rect, MediaProjection mediaProjection, JSONObject jConfig, boolean isLut, boolean isGameTex) {
        this();
        mFps        = fps;
        mVbr        = vbr;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.iFrameInterval = iFrameInterval;
        this.screenDpi = screenDpi;
        this.jConfig = jConfig;
        mScreenRect = rect;
        mRenderOption = renderOption;
        determineVideoSize(screenWidth, screenHeight, renderWidth, renderHeight, renderOption, rect);

        this.mediaProjection = mediaProjection;
        this.isLut = isLut;
        isExtTexId = isGameTex;
        initThread();

        /*区域截取需要放到EglThread初始化切割矩阵，需要在 EGLRender -- init 后调用*/
        setRecordRect(rect);
        // The input size is the cropped target size from determineVideoSize, e.g. 540x960 for a
        // 0.5 by 0.5 rect on a 1080x1920 screen.
        setInputSize(target_screen_width, target_screen_height, screenDpi);
    }

    private EGLContext mSharedContext = null;

    /**
     * Switches to the external-texture path only when both a texture id and a shared context are
     * given; if either is missing, the previous values stay, including an isExtTexId set from
     * isGameTex. Call it before startLive, because doStartLive hands mSharedContext to the encoder
     * and prepare passes mExtTexId to the renderer.
     */
    public void setContextAndTexId(EGLContext mSharedContext, int mExtTexId) {
        if (mExtTexId != -1 && mSharedContext != null) {
            isExtTexId = true;
            this.mExtTexId = mExtTexId;
            this.mSharedContext = mSharedContext;
        }
        CCLog.v (TAG, "GameTex ScreenRecorderMgr. isExtTexture? [" + isExtTexId + "] TexId [" + this.mExtTexId + "] Ctx [" + this.mSharedContext + "]");
    }

    // ==================== 释放资源 ====================
    private void doRelease() {
        // Listener and renderer are released before the EGL context, so they are torn down while
        // any context this class created still exists; the external texture fields then return to
        // their defaults.
        if (mFrameListener != null) {
            mFrameListener.release();
            mFrameListener = null;
        }
        if (eglRender != null) {
            eglRender.release();
            eglRender = null;
        }
        if (mEglContext != null) {
            mEglContext.release();
            mEglContext = null;
        }
        mExtTexId = -1;
        mSharedContext = null;
        isExtTexId = false;
        CCLog.d(TAG, "==========release test================");
    }

    // ==================== 音视频采集器调用 ====================
    public void startLive() {
        // Unlike pauseLive, this does not check mHandler, so it must not be called after release;
        // the start runs on the GL thread after everything already queued, including MSG_INIT.
        mHandler.obtainMessage(MSG_START_LIVE).sendToTarget();
    }

    public void stopLive() {
        mHandler.obtainMessage(MSG_STOP_LIVE).sendToTarget();
    }

    /**
     * 视频编码输出大小改变时回调，视频编码大小改变后，录像图片也会返回改变值
     */
    public void onOutputSizeChange(int width, int height) {
        // Recomputed on the caller thread. The video and render sizes are copied into the message
        // so the GL thread uses the values from this call, as prepare() does.
        determineVideoSize(screenWidth, screenHeight, width, height, mRenderOption , mScreenRect);
        mHandler.obtainMessage(MSG_OUT_PUT_SIZE_CHANGE,0,0,
                new Object[]{videoWidth,videoHeight,renderWidth,renderHeight}).sendToTarget();
    }

    /**
     * Drives frames from outside the timer loop: each call renders and delivers one frame on the
     * GL thread while live.
     */
    public void updateRGBABuffer() {
        mHandler.obtainMessage(MSG_UPDATE_RGBA_BUFFER, 0, 0, null).sendToTarget();
    }

    @Override
    public boolean handleMessage(Message what) {
        // Every case runs on GLThread. Returning false lets Handler.dispatchMessage go on to the
        // Handler's own handleMessage, which does nothing for a plain Handler.
        switch (what.what) {
            case MSG_INIT:
                initEglRender();
                break;
            case MSG_START_LIVE:
                // 初始化EGLRender
                initEglRender();
                // initEglRender does nothing if MSG_INIT already built the renderer, so this only
                // matters when eglRender is still null.
                doStartLive();
                break;
            case MSG_STOP_LIVE:
                doStopLive();
                break;
            case MSG_RELEASE:
                // Stop first, so that the encoder stops and the virtual display is released before
                // doRelease frees the renderer whose surface that display writes into.
                if (isLive) {
                    doStopLive();
                }
                // 释放资源
                doRelease();
                break;
            case MSG_SET_RECODE_RECT:
                if (eglRender != null) {
                    eglRender.setRecordRect((RectF) what.obj);
                }
                break;
            case MSG_UPDATE_SURFACE:
                if (isLive) {
                    // The next tick is queued before rendering, so the interval counts from the
                    // start of this frame: at 20 fps, a frame taking 10 ms still leaves the next
                    // tick 50 ms after this one began. Once isLive is false, nothing is reposted
                    // and the loop ends.
                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE_SURFACE, mFpsInterval);
                    eglRender.updateImage();
                    // isReadyToEncode drops the first three ticks of each session; from the fourth
                    // tick on, the renderer's output texture id reaches the listener.
                    if (mFrameListener != null && isReadyToEncode()) {
                        mFrameListener.frameAvailable(eglRender.getTextureId(), null);
                    }
                }
                break;
            case MSG_OUT_PUT_SIZE_CHANGE:
                Object[] sizes = (Object[]) what.obj;
                if (eglRender != null) {
                    eglRender.onOutputSizeChange(
                            (int) sizes[0], (int) sizes[1], (int) sizes[2], (int) sizes[3]);
                }
                break;
            case MSG_INPUT_SIZE_CHANGE:
                // arg1 and arg2 carry width and height, and obj carries the autoboxed dpi, as
                // packed by setInputSize.
                mInputWidth = what.arg1;
                mInputHeight = what.arg2;
                mInputDpi = (Integer) what.obj;
                if (eglRender != null) {
                    eglRender.onInputSizeChange(mInputWidth, mInputHeight);
                    // 区域截取，切换去直播的截取区域缩放到相同分辨率。
                    if (isLive && virtualDisplay != null && Build.VERSION.SDK_INT >= 21) {
                        virtualDisplay.resize(screenWidth, screenHeight, screenDpi);
                    }
                }
                break;
            case MSG_SET_WATERMARK_BITMAP:
                if (eglRender != null) {
                    eglRender.setWaterMarkBitmap((Bitmap) what.obj, what.arg1);
                }
                break;
            case MSG_SET_EXTERNAL_WATERMARK_BITMAP:
                if (eglRender != null) {
                    // arg1 also holds the width, but every placement value is read from the
                    // WaterMarkInfo.
                    WaterMarkInfo waterMarkInfo = (WaterMarkInfo) what.obj;
                    eglRender.setExternalWaterMarkBitmap(waterMarkInfo.bitmap, waterMarkInfo.waterMarkWidth, waterMarkInfo.offsetLeftTopCornerX, waterMarkInfo.offsetLeftTopCornerY, waterMarkInfo.lb);
                }
                break;
            case MSG_PAUSE_LIVE: // 屏幕直播暂停
                // Pause and resume only reach the listener; the frame loop keeps rendering and
                // calling frameAvailable while paused.
                if (mFrameListener != null) {
                    mFrameListener.pauseEncode();
                }
                break;
            case MSG_RESUME_LIVE: // 屏幕直播恢复
                if (mFrameListener != null) {
                    mFrameListener.resumeEncode();
                }
                break;
            case MSG_SET_LUT:
                if (eglRender != null) {
                    eglRender.setLutBitmap((Bitmap) what.obj, what.arg1);
                }
                break;
            case MSG_UPDATE_RGBA_BUFFER:
                // 避免传递过来的frameListener已经空指针。
                if (isLive) {
                    CCLog.v(TAG, "[GameTex] update rgba buffer.");
                    eglRender.updateImage();
                    if (mFrameListener != null) {
                        mFrameListener.frameAvailable(eglRender.getTextureId(), null);
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Set this before startLive: isRender2FBO and doStartLive read it on the GL thread to choose
     * between the encoder path and the FBO path.
     */
    public void setFrameListener(FrameListener frameListener) {
        mFrameListener = frameListener;
    }

    public void setRecordRect(RectF rect) {
        mHandler.obtainMessage(MSG_SET_RECODE_RECT, 0, 0, rect).sendToTarget();
    }

    /**
     * Builds the renderer once, sized to videoWidth and videoHeight as they stand when the GL
     * thread runs it, using the three-argument constructor when an external texture is in play.
     * Later size changes go through onOutputSizeChange rather than a rebuild.
     */
    private void initEglRender() {
        if (eglRender == null) {
            if (!isExtTexId) {
                eglRender = new EGLRender(videoWidth, videoHeight);
            } else {
                eglRender = new EGLRender(videoWidth, videoHeight, true);
            }
        }
    }

    /**
     * Creates the thread only once and binds the Handler to its looper with this object as
     * callback. MSG_INIT is the first message, so every message sent later finds the renderer
     * already built.
     */
    private void initThread() {
        if (mThread == null) {
            // start the gl thread which run the gl context.
            mThread = new HandlerThread("GLThread");
            mThread.start();
            mHandler = new Handler(mThread.getLooper(), this);
            mHandler.sendEmptyMessage(MSG_INIT);
        }
    }

    /**
     * Returns false on the first three calls of a session while init_fps counts from 0 up to 3,
     * then returns true from the fourth call on.
     */
    private boolean isReadyToEncode() {
        // 支持多帧缓存 暂定 3 帧
        if (init_fps < 3) {
            init_fps++;
            return false;
        }
        return true;
    }

    // 是否渲染在FBO，默认渲染在FBO
    private boolean isRender2FBO () {
        // Returns false only for a VideoEncoder listener, which draws into its own encoder surface
        // using the shared context; with no listener or any other listener type, frames go to an
        // offscreen FBO set up by eglSetup.
        if (mFrameListener == null)
            return true;
        else
            return !(mFrameListener instanceof VideoEncoder);
    }

    private void doStartLive() {
        // isLive is set before anything else, so a failure on the encoder path can call
        // doStopLive, which only acts while live.
        isLive = true;
        // 如果不需要渲染到FBO，直接返回buffer/texture_id
        if (isRender2FBO()) {
            // 准备渲染
            prepare();
            // On the FBO path, startEncode and the frame loop begin only if creating the virtual
            // display did not throw.
            if (startScreenRecorder()) { // 同步启动录屏
                if (mFrameListener != null) {
                    mFrameListener.startEncode();
                }
                mHandler.sendEmptyMessage(MSG_UPDATE_SURFACE);
            }
        } else {
            // mFrameListener is non-null here, since isRender2FBO returns true for a null
            // listener. The encoder gets the shared context and encode parameters first; only if
            // it starts are the renderer prepared and the display attached. Otherwise the listener
            // gets onError and the session is stopped.
            mFrameListener.setSharedContext(mSharedContext);
            // 外部构建 mediacodec 类，ScreenRecorderMgr 需要配置shared context, fps, vbr, iFrameInterval参数
            if (mFrameListener.startEncode(videoWidth, videoHeight, mFps, mVbr, iFrameInterval)) {
                prepare();
                startScreenRecorder();
                if(mHandler != null){
                    mHandler.sendEmptyMessage(MSG_UPDATE_SURFACE);
                }else{
                    if (mFrameListener != null) {
                        mFrameListener.onError(new Exception("mHandler"));
                    }
                    doStopLive();
                }
            } else {
                if (mFrameListener != null) {
                    mFrameListener.onError(new Exception("CreateVEncoder"));
                }
                doStopLive();
            }
        }
    }

    /**
     * Does nothing unless live, so the extra stop that release queues and the stop inside
     * MSG_RELEASE have no effect the second time. Because the shared context is cleared, a later
     * start on the encoder path hands null to the encoder unless setContextAndTexId is called
     * again.
     */
    private void doStopLive() {
        if (isLive) {
            isLive = false;
            if (mFrameListener != null) {
                mFrameListener.stopEncode();
            }
            if (virtualDisplay != null) {
                virtualDisplay.release();
                virtualDisplay = null;
            }
            init_fps = 0;
            if (!isRender2FBO() && eglRender != null) {
                eglRender.resetOpenGLData(); /*重置opengl的数据*/
            }
            mSharedContext = null;
        }
    }

    // =============================== 视屏尺寸信息 ===============================
    private int     renderWidth     = 0;
    /**
     * The render size is where the picture is drawn; the video size is the encoded frame, which
     * renderOption 1 can make larger than the render size on one axis.
     */
    private int     renderHeight    = 0;
    private int     videoWidth      = 0;
    private int     videoHeight     = 0;

    /**
     * Derives the cropped input size, the video size and the render size from the screen and
     * encode sizes. A rect with positive width and height scales the screen size, so a rect width
     * of 0.5 on 1080 gives 540.
     */
    public void determineVideoSize(int screenWidth, int screenHeight, int encodeWidth, int encodeHeight, int renderOption ,RectF rect) {
        target_screen_width = screenWidth;
        target_screen_height = screenHeight;
        // 如果设置区域截屏
        if (rect != null && rect.width() > 0 && rect.height() > 0) {
            target_screen_width = (int) (target_screen_width * rect.width());
            target_screen_height = (int) (target_screen_height * rect.height());
            CCLog.i("[CCR]", String.format("[rect] resize input for rect(%f-%f) -> (%d-%d) scr(%d-%d)",
                    rect.width(),rect.height(),target_screen_width,target_screen_height,screenWidth,screenHeight));
        }

        // 维持横竖屏
        if (renderOption == 1) {
            // 保持画面比例 & 全屏渲染
            if (target_screen_height * encodeWidth < encodeHeight * target_screen_width) {
                // 满屏， 高度有残余
                renderWidth = encodeWidth;
                // The input is relatively wider, so width fills and height scales: 1920x1080 into
                // 720x1280 gives 1080*720 < 1280*1920, so the render size is 720x405 inside a
                // 720x1280 video.
                renderHeight = target_screen_height * renderWidth / target_screen_width;
            } else {
                // 满屏；宽度有残余
                renderHeight = encodeHeight;
                // Otherwise height fills: 1080x1920 into 720x1280 gives equal products, so the
                // render size is 1080*1280/1920 = 720 by 1280, an exact fit.
                renderWidth = target_screen_width * renderHeight / target_screen_height;
            }
            videoWidth = encodeWidth;
            videoHeight = encodeHeight;
        } else {
            // 跟随原始输入画面比（可叠加旋转）
            if ((long) (target_screen_width * encodeHeight) != target_screen_height * encodeWidth) {
                // The aspects differ, so the video takes the input aspect, scaling from the encode
                // height for portrait input and from the encode width otherwise. A 1080x1920 input
                // with a 1280x720 encode size gives a height of 720 and a width of 1080*720/1920 =
                // 405.
                if (target_screen_height > target_screen_width) {
                    videoHeight = encodeHeight;
                    videoWidth = target_screen_width * videoHeight / target_screen_height;
                } else {
                    videoWidth = encodeWidth;
                    videoHeight = target_screen_height * videoWidth / target_screen_width;
                }
            } else {
                // Same aspect: the encode size is used unchanged, e.g. a 1080x1920 input with a
                // 720x1280 encode size.
                videoWidth = encodeWidth;
                videoHeight = encodeHeight;
            }
            // Under this option the picture fills the whole frame, so the render size equals the
            // video size.
            renderWidth = videoWidth;
            renderHeight = videoHeight;
        }
        // 保证能被4和8整除
        if (videoWidth % 4 != 0) {
            // Rounds down, so 405 becomes 404 here and a height of 1001 becomes 1000 below; the
            // render size is not rounded.
            videoWidth = videoWidth / 4 * 4;
        }
        if (videoHeight % 8 != 0) {
            videoHeight = videoHeight / 8 * 8;
        }
        CCLog.i("[CCR]", String.format("[rect] s(%d * %d) v-i(%d * %d) v-o(%d * %d)",
                screenWidth,screenHeight,encodeWidth,encodeHeight,videoWidth,videoHeight));
    }

    // 区域截取
    private int target_screen_width = 0;
    /**
     * The screen size after the crop rect; every call to determineVideoSize overwrites it.
     */
    private int target_screen_height = 0;

    public void setCoverCallback(final EGLRender.CoverCallback onCoverRevert) {
        // Set on the GL thread, after MSG_INIT has built the renderer.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (eglRender != null) {
                    eglRender.setCoverCallback(onCoverRevert);
                }
            }
        });
    }
    public void setExternalWaterMarkBitmap(Bitmap bitmap, int waterMarkWidth,
                                           int offsetLeftTopCornerX, int offsetLeftTopCornerY,
                                           WaterMarkInfo.LOCATION_BASE lb) {
        // Packs all placement values into one object, because a Message carries only two ints and
        // one object.
        WaterMarkInfo waterMarkInfo = new WaterMarkInfo(bitmap, offsetLeftTopCornerX, offsetLeftTopCornerY, lb, waterMarkWidth);
        mHandler.obtainMessage(MSG_SET_EXTERNAL_WATERMARK_BITMAP, waterMarkWidth, 0, waterMarkInfo).sendToTarget();
    }
    /**
     * 水印 logo
     * */
    public void setWaterMarkBitmap(Bitmap bitmap, int waterMarkWidth) {
        mHandler.obtainMessage(MSG_SET_WATERMARK_BITMAP, waterMarkWidth, 0, bitmap).sendToTarget();
    }

    /**
     * 设置 lut 查找表
     */
    public void setLut(Bitmap bitmap, int width) {
        mHandler.obtainMessage(MSG_SET_LUT, width, 0, bitmap).sendToTarget();
    }
    /**
     * Runs on the GL thread at start, and mFps must be above 0 or the interval division throws. On
     * the FBO path, the offscreen context is made current before eglRender.init. The renderer then
     * receives the stored input size and the current output sizes, so changes made before start
     * are kept.
     */
    private void prepare() {
        mFpsInterval = 1000 / mFps;
        if (isRender2FBO()) {
            // 使用FBO的方式，初始化opengl环境（没有编码器）
            eglSetup();
        }
        if (eglRender != null) {
            if (jConfig != null)
                eglRender.setCoverObj(jConfig.optJSONObject("cover_image")); /*状态恢复*/
            eglRender.init(mbEnableCaptureScreen, screenWidth, screenHeight, renderWidth,
                    renderHeight, isRender2FBO(), isLut, mExtTexId);
            eglRender.onInputSizeChange(mInputWidth, mInputHeight);
            eglRender.onOutputSizeChange(videoWidth, videoHeight, renderWidth, renderHeight);
        }
    }

    // init EGL
    private void eglSetup() {
        // Created once and reused across sessions, sized to the video size at the first start and
        // made current on the GL thread.
        if (mEglContext == null) {
            mEglContext = new EglContextWrapper(videoWidth, videoHeight);
            mEglContext.eglSetup(null, 1);
            mEglContext.createOffscreenSurface(videoWidth, videoHeight);
            mEglContext.makeCurrent();
        }
    }

    /**
     * Returns true both when a display is created and when none is needed (external texture, no
     * projection or API below 21); only an exception gives false. The display mirrors the full
     * screen at screenDpi into the renderer's decode surface.
     */
    private boolean startScreenRecorder() {
        try {
            if (!isExtTexId) {/*外部构建mediaprojetcion*/
                if (mediaProjection != null && Build.VERSION.SDK_INT >= 21) {
                    virtualDisplay = mediaProjection.createVirtualDisplay("screen", screenWidth, screenHeight,
                            screenDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                            eglRender.getDecodeSurface(), null, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public void setInputSize(int screenWidth, int screenHeight, int screenDpi) {
        // Dropped silently once release has cleared mHandler, as are pauseLive and resumeLive.
        if(mHandler != null){
            mHandler.obtainMessage(MSG_INPUT_SIZE_CHANGE, screenWidth, screenHeight, screenDpi).sendToTarget();
        }
    }

    public void pauseLive() {
        if (mHandler != null)
            mHandler.obtainMessage(MSG_PAUSE_LIVE).sendToTarget();
    }

    public void resumeLive() {
        if (mHandler != null)
            mHandler.obtainMessage(MSG_RESUME_LIVE).sendToTarget();
    }

    public void release () {
        if (mHandler != null) {
            // The stop jumps ahead of anything already queued, such as pending frame ticks, so
            // encoding ends first; MSG_RELEASE goes to the back, so earlier setup messages still
            // run before teardown.
            mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(MSG_STOP_LIVE));
            mHandler.obtainMessage(MSG_RELEASE).sendToTarget();
            if (mThread != null) {
                // The looper ends once the messages queued so far have run.
                mThread.quitSafely();
                try {
                    // 最多等待 200ms，避免卡住调用方
                    mThread.join(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    CCLog.w(TAG, "thread join exception" + e.toString());
                }
                // The references are dropped even if the 200 ms join timed out while teardown was
                // still running.
                mThread = null;
            }
            mHandler = null;
        }
    }
}
