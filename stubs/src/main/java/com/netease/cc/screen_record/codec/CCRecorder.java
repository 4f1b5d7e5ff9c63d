package com.netease.cc.screen_record.codec;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.projection.MediaProjectionManager;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;

import com.netease.cc.screen_record.codec.screencapture.ScreenCaptureService;
import com.netease.cc.screen_record.codec.screencapture.ScreenRecorderMgr;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the CC screen recorder (the GL screen-recording pipeline and its encoder are not
 * rebuilt). It runs the recorder's protocol for real: startRecord asks the user for screen
 * capture (the media-projection consent activity), a granted result starts the capture service and
 * the recording (through the project's ScreenRecorderMgr, with no encoder to feed), a refused one
 * is an error; pause, resume and stop follow. No frames can be had, so
 * the movie written at stop is an MP4 container without samples whose duration is the time
 * recorded (pauses left out).
 */
public class CCRecorder {
    public static final int ERROR_PROJECTION_REFUSED = -101;
    private static final String TAG = "CCRecorder";
    private static final int REQUEST_MEDIA_PROJECTION = 0x4cc;
    private static CCRecorder sInstance;
    private static boolean sNewPermissionPolicy;

    private IRecordCallback callback;
    private final Map<String, Object> settings = new HashMap<>();
    private String moviePath;
    private boolean recording;
    private boolean paused;
    private long recordedMs;
    private long resumedAt;
    private Activity activity;
    private int voiceBytes = -1;
    private ScreenRecorderMgr pipeline;

    public static synchronized CCRecorder SharedCCRecorder() {
        if (sInstance == null) {
            sInstance = new CCRecorder();
        }
        return sInstance;
    }

    public static void SetNewPermissionPolicyEnable(boolean enable) {
        sNewPermissionPolicy = enable;
    }

    public static void SetNotificationBuilder(ScreenCaptureService.NotificationBuilder builder) {
        ScreenCaptureService.setNotificationBuilder(builder);
    }

    public void SetRecordCallBack(IRecordCallback cb) {
        callback = cb;
    }

    public synchronized void startRecord(Activity activity) {
        if (recording) {
            callback.onError(-1, "already recording");
            return;
        }
        this.activity = activity;
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Activity.MEDIA_PROJECTION_SERVICE);
        activity.startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
    }

    public synchronized void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_MEDIA_PROJECTION) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onError(ERROR_PROJECTION_REFUSED, "media projection refused");
            return;
        }
        activity.startForegroundService(new Intent(activity, ScreenCaptureService.class));
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        pipeline = new ScreenRecorderMgr(dm.widthPixels, dm.heightPixels, dm.widthPixels, dm.heightPixels, 20, 2000, 1f, dm.densityDpi, 0,
                (RectF) settings.get("rect"), ((MediaProjectionManager) activity.getSystemService(Activity.MEDIA_PROJECTION_SERVICE)).getMediaProjection(resultCode, data),
                null, false, false);
        pipeline.startLive();
        recording = true;
        paused = false;
        recordedMs = 0;
        resumedAt = SystemClock.uptimeMillis();
        callback.onStart();
    }

    /** 0 when the state changed, -1 when not recording. */
    public synchronized int pauseRecord(boolean pause) {
        if (!recording) {
            return -1;
        }
        if (pause != paused) {
            if (pause) pipeline.pauseLive(); else pipeline.resumeLive();
        }
        if (pause && !paused) {
            recordedMs += SystemClock.uptimeMillis() - resumedAt;
        } else if (!pause && paused) {
            resumedAt = SystemClock.uptimeMillis();
        }
        paused = pause;
        return 0;
    }

    /** 0 when a recording was stopped and its movie written, -1 otherwise. */
    public synchronized int stopRecord() {
        if (!recording) {
            return -1;
        }
        pauseRecord(true);
        recording = false;
        pipeline.release();
        pipeline = null;
        activity.stopService(new Intent(activity, ScreenCaptureService.class));
        try {
            writeMovie(new File(moviePath), recordedMs);
            callback.onEvent(0, new JSONObject().put("path", moviePath).put("duration", recordedMs));
        } catch (Exception e) {
            Log.w(TAG, "movie not written: " + e);
        }
        callback.onStop();
        return 0;
    }

    public synchronized boolean isRecording() {
        return recording;
    }

    private static void writeMovie(File file, long durationMs) throws Exception {
        ByteArrayOutputStream mvhd = new ByteArrayOutputStream();
        DataOutputStream m = new DataOutputStream(mvhd);
        m.writeInt(0);
        m.writeInt(0);
        m.writeInt(0);
        m.writeInt(1000);
        m.writeInt((int) durationMs);
        m.writeInt(0x10000);
        m.writeShort(0x100);
        m.write(new byte[10]);
        int[] matrix = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
        for (int v : matrix) m.writeInt(v);
        m.write(new byte[24]);
        m.writeInt(1);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(16);
            out.writeBytes("ftypisom");
            out.writeInt(512);
            out.writeInt(8 + 8 + mvhd.size());
            out.writeBytes("moov");
            out.writeInt(8 + mvhd.size());
            out.writeBytes("mvhd");
            out.write(mvhd.toByteArray());
        }
    }

    public void SetRecordRect(RectF rect) {
        settings.put("rect", rect);
    }

    public void configRecorderSettings(String json) {
        settings.put("config", json);
    }

    public void enabeDrawWaterMark(boolean enable) {
        settings.put("waterMark", enable);
    }

    public void enableDrawCCWaterMark(boolean enable) {
        settings.put("ccWaterMark", enable);
    }

    public void setExternalWaterMark(String json) {
        settings.put("externalWaterMark", json);
    }

    public void setExternalWaterMarkBitmap(Bitmap bitmap, int width) {
        settings.put("waterMarkBitmap", bitmap);
        settings.put("waterMarkWidth", width);
    }

    public void setExternalWaterMarkBitmap(Bitmap bitmap, int width, int x, int y, int locationBase) {
        setExternalWaterMarkBitmap(bitmap, width);
        settings.put("waterMarkAt", new int[] {x, y, locationBase});
    }

    public void enableAudioPlaybackCapture(boolean enable) {
        settings.put("playbackCapture", enable);
    }

    public void enableRecordAudio(boolean enable) {
        settings.put("recordAudio", enable);
    }

    public void enableLog(boolean enable, String path) {
        settings.put("log", enable ? path : null);
    }

    public void setLut(Bitmap lut, int level) {
        settings.put("lut", lut);
    }

    public void setMoviePath(String path) {
        moviePath = path;
    }

    public void setParameter(int id, Object[] extra) {
        settings.put("parameter" + id, extra);
    }

    public void setPropInt(String name, int value) {
        settings.put(name, value);
    }

    public void setQuality(int quality) {
        settings.put("quality", quality);
    }

    public void setWdith(int width) {
        settings.put("width", width);
    }

    public void setHeight(int height) {
        settings.put("height", height);
    }

    public void setBitrate(int bitrate) {
        settings.put("bitrate", bitrate);
    }

    public void setFps(int fps) {
        settings.put("fps", fps);
    }

    public void setIFrameInterval(float seconds) {
        settings.put("iFrameInterval", seconds);
    }

    /** Prepares the game voice input; 0. */
    public synchronized int initGameVoice(int sampleRate, int channels, int bitsPerSample, int optionalSize, int pollRateMs) {
        voiceBytes = 0;
        settings.put("voice", new int[] {sampleRate, channels, bitsPerSample, optionalSize, pollRateMs});
        return 0;
    }

    /** Takes game voice data: the bytes taken, or -1 before initGameVoice. */
    public synchronized int pushGameVoiceData(byte[] data, int size) {
        if (voiceBytes < 0) {
            return -1;
        }
        int taken = Math.max(0, Math.min(size, data.length));
        voiceBytes += taken;
        return taken;
    }

    public synchronized void unInitGameVoice() {
        voiceBytes = -1;
    }

    public void enableDebugVoice(boolean enable, String pushPath, String pollPath) {
        settings.put("debugVoice", enable ? pushPath + ";" + pollPath : null);
    }
}
