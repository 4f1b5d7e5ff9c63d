package com.netease.gl.glidentify.video;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.netease.gl.glidentify.video.cameraview.CameraListener;
import com.netease.gl.glidentify.video.cameraview.CameraView;
import com.netease.gl.glidentify.video.cameraview.VideoRecorder;
import com.netease.gl.glidentify.video.cameraview.VideoResult;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the camera/OpenGL recording pipeline: plain. There is no camera or GL: while the
 * preview runs, a "GL thread" hands a frame (texture 1, 720x1280) to the preview callback every
 * 100 ms, and a recording writes a small file in place of the video, which is "taken" when the
 * duration is up or stopRecord is called.
 */
public class MediaRecord {
    private static final long FRAME_INTERVAL_MS = 100;
    private static final int FRAME_WIDTH = 720;
    private static final int FRAME_HEIGHT = 1280;

    private final HandlerThread glThread;
    private final Handler glHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<CameraListener> cameraListeners = new ArrayList<>();
    private final List<Object> frameProcessors = new ArrayList<>();
    private volatile CameraPreviewCallBack previewCallBack;
    private CameraView cameraView;
    private volatile boolean previewing;
    private boolean framePosted;
    private String recordPath;
    private boolean recording;

    public static class MediaRecordPara {
        private Context context;

        public void setContext(Context context) {
            this.context = context;
        }
    }

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            synchronized (MediaRecord.this) {
                framePosted = false;
            }
            if (!previewing) {
                return;
            }
            CameraPreviewCallBack callBack = previewCallBack;
            if (callBack != null) {
                callBack.processPreview(1, new float[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1}, FRAME_WIDTH, FRAME_HEIGHT);
            }
            postFrame();
        }
    };

    public MediaRecord(MediaRecordPara para) {
        glThread = new HandlerThread("MediaRecord-GL");
        glThread.start();
        glHandler = new Handler(glThread.getLooper());
    }

    private void postFrame() {
        synchronized (this) {
            if (framePosted || !previewing) {
                return;
            }
            framePosted = true;
        }
        glHandler.postDelayed(frame, FRAME_INTERVAL_MS);
    }

    public void startVideoPreview(CameraView view, boolean frontCamera, Object extra) {
        cameraView = view;
        previewing = true;
        postFrame();
    }

    public void setCameraPreviewCallBack(CameraPreviewCallBack callBack) {
        previewCallBack = callBack;
    }

    public void addCameraViewListener(CameraListener listener) {
        synchronized (cameraListeners) {
            cameraListeners.add(listener);
        }
    }

    public void addFrameProcessor(Object processor) {
        synchronized (frameProcessors) {
            if (!frameProcessors.contains(processor)) {
                frameProcessors.add(processor);
            }
        }
    }

    /**
     * Writes the stand-in recording at path and stops it by itself after durationMs, telling the
     * listener first.
     */
    public void startRecord(String path, int bitRate, long durationMs, final VideoRecorder.VideoDurationFinishListener listener) throws Exception {
        FileOutputStream out = new FileOutputStream(path);
        try {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'm', 'p', '4', '2', 'i', 's', 'o', 'm'});
        } finally {
            out.close();
        }
        synchronized (this) {
            recordPath = path;
            recording = true;
        }
        glHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null && isRecording()) {
                            listener.onFinish();
                        }
                    }
                });
            }
        }, durationMs);
    }

    private synchronized boolean isRecording() {
        return recording;
    }

    public void stopRecord() {
        final String path;
        synchronized (this) {
            if (!recording) {
                return;
            }
            recording = false;
            path = recordPath;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<CameraListener> listeners;
                synchronized (cameraListeners) {
                    listeners = new ArrayList<>(cameraListeners);
                }
                for (CameraListener listener : listeners) {
                    listener.onVideoTaken(new VideoResult(new File(path)));
                }
            }
        });
    }

    public void stopVideoPreview() {
        previewing = false;
    }

    public void resume() {
        if (cameraView != null && !previewing) {
            previewing = true;
            postFrame();
        }
    }

    public void postOnGLThread(Runnable runnable) {
        glHandler.post(runnable);
    }

    public void destroyVideoPreview() {
        previewing = false;
        cameraView = null;
    }

    public void unInit() {
        glThread.quitSafely();
    }
}
