/*
 * faceDetect is called per camera frame and fills the shared maps under this object's lock;
 * onNewColor and onNewColorEnd mark each flashed colour; setDone then checkDone, called in that
 * order, build the result; release frees the SDK.
 */
package com.netease.gl.glidentify.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.netease.aoe.AIFaceSuite;
import com.netease.aoe.FaceStatus;
import com.netease.gl.glidentify.bean.FaceDetectActionParam;
import com.netease.gl.glidentify.bean.FaceInfo;
import com.netease.gl.glidentify.bean.RgbItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runs the face SDK on the preview frames and keeps what the server needs: the base face (state 1)
 * and one face per flashed colour (state 3). When done, it writes them as FaceInfo JSON, zips it
 * and hands the zip's path to the callback on the main thread.
 */
public class FaceRecognizeHelper {
    /**
     * Returned when the SDK gives no status at all for a frame.
     */
    private static final int CODE_NO_FACE = 1;

    /**
     * The result callback always runs through this handler, whatever thread calls checkDone.
     */
    private final Handler mainHandler;
    private AIFaceSuite faceSuite;
    private FaceDetectActionParam faceParams = new FaceDetectActionParam();
    private FaceResultCallback faceResultCallback;
    /**
     * The volatile flags are set and read from different threads: the caller's and the one running
     * faceDetect.
     */
    private volatile boolean silenceAction;
    private volatile boolean done;
    private int videoWidth;
    private int videoHeight;
    private long recordStartTime;
    /**
     * Starts at -1 so the first onNewColor makes it 0 and the first colour's frames are stored as
     * light_0.
     */
    private int colorIndex = -1;
    /**
     * Only while this is true are state-3 frames stored as lit faces.
     */
    private volatile boolean inColor;
    private FaceInfo.FaceLightingInfo baseInfo;
    /**
     * Both maps keep insertion order, so the JSON lists colours in the order they were flashed;
     * they are read and written only under the lock.
     */
    private final Map<String, FaceInfo.FaceActionInfo> actionInfo = new LinkedHashMap<>();
    private final Map<String, FaceInfo.FaceLightingInfo> lightingInfo = new LinkedHashMap<>();

    public interface FaceResultCallback {
        void done(boolean isSuccess, String zipPath);
    }

    public FaceRecognizeHelper(Context context, Handler mainHandler, Handler asyncHandler) {
        this.mainHandler = mainHandler;
    }

    public void setFaceParams(FaceDetectActionParam faceParams) {
        this.faceParams = faceParams;
    }

    public void setFaceResultCallback(FaceResultCallback faceResultCallback) {
        this.faceResultCallback = faceResultCallback;
    }

    public void setSilenceAction(boolean silenceAction) {
        this.silenceAction = silenceAction;
    }

    public int getFaceActionMaxTime() {
        return faceParams.faceActionMaxTime;
    }

    public int getCurrentFaceAction() {
        return faceParams.currentFaceAction;
    }

    public void setFaceInfo(int height, int width) {
        videoHeight = height;
        videoWidth = width;
    }

    public void setRecordStartTime(long recordStartTime) {
        this.recordStartTime = recordStartTime;
    }

    public void onNewColor() {
        synchronized (this) {
            colorIndex++;
        }
        inColor = true;
    }

    public void onNewColorEnd() {
        inColor = false;
    }

    /**
     * Returns the SDK's face status for the frame: 0 for a usable face, CODE_NO_FACE when none was
     * found. Frames with a face are kept: in state 1 as the base face (and the action, when not
     * silent), in state 3 as the face under the colour on screen.
     */
    public int faceDetect(int textureId, int width, int height, int rotation, boolean isFrontCamera, float[] faceRect,
                          boolean silence, int status, RgbItem rgbItem) {
        // The SDK object is made on first use, on whichever thread calls faceDetect, and made
        // again after release.
        if (faceSuite == null) {
            faceSuite = new AIFaceSuite();
        }
        FaceStatus faceStatus = faceSuite.detect(textureId, width, height, rotation, isFrontCamera, faceRect);
        if (faceStatus == null) {
            return CODE_NO_FACE;
        }
        // Only frames whose status is 0 are stored; any other status is just returned.
        if (faceStatus.current_face_status == 0) {
            // Milliseconds since recording started, or 0 when no start time was set.
            long time = recordStartTime > 0 ? System.currentTimeMillis() - recordStartTime : 0;
            synchronized (this) {
                if (status == 1) {
                    // Every usable state-1 frame replaces the previous one, so the last base face
                    // wins.
                    baseInfo = new FaceInfo.FaceLightingInfo("base", rgbItem, faceStatus, null, faceRect, time);
                    if (!silenceAction) {
                        // Keyed by the current action's code; a later frame for the same action
                        // replaces the earlier one.
                        actionInfo.put(String.valueOf(getCurrentFaceAction()), new FaceInfo.FaceActionInfo(faceStatus, null, faceRect));
                    }
                } else if (status == 3 && inColor) {
                    // Same colour, same key: the last usable frame under each colour is kept.
                    String name = "light_" + colorIndex;
                    lightingInfo.put(name, new FaceInfo.FaceLightingInfo(name, rgbItem, faceStatus, null, faceRect, time));
                }
            }
        }
        return faceStatus.current_face_status;
    }

    public void setDone() {
        done = true;
    }

    /**
     * Once setDone has been called: succeeds with the zip when a base face and at least one lit face
     * were seen, fails otherwise.
     */
    public void checkDone() {
        // Calls before setDone do nothing; every call after it builds and posts a result again.
        if (!done) {
            return;
        }
        String zipPath = null;
        // Held while writing so frames arriving meanwhile can't change the maps being serialized.
        synchronized (this) {
            // Without a base face or at least one lit face no zip is written, and the callback
            // gets false with a null path.
            if (baseInfo != null && !lightingInfo.isEmpty()) {
                zipPath = writeZip();
            }
        }
        final String result = zipPath;
        // If no callback is set, the result is dropped.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (faceResultCallback != null) {
                    faceResultCallback.done(result != null, result);
                }
            }
        });
    }

    private String writeZip() {
        FaceInfo info = new FaceInfo();
        info.time = String.valueOf(System.currentTimeMillis());
        info.os = 1;
        info.osVersion = Build.VERSION.RELEASE;
        info.machine = DeviceUtils.getModel();
        info.version = GLIdentifyProfile.getSDKVersion();
        info.videoWidth = videoWidth;
        info.videoHeight = videoHeight;
        // The list of chosen frames is the lit faces' names, in colour order.
        info.optimalFrameList = new ArrayList<>(lightingInfo.keySet());
        info.baseInfo = baseInfo;
        // Copies, so the maps handed to the JSON don't share storage with the live fields.
        info.faceActionInfo = new LinkedHashMap<>(actionInfo);
        info.faceLightingInfo = new LinkedHashMap<>(lightingInfo);
        try {
            String dir = FileUtil.getVideoDir();
            File json = new File(dir, "face_info.json");
            // A failed write gives null, which checkDone reports as failure.
            if (!FileUtil.writeStringToFile(info.toJson(), json)) {
                return null;
            }
            // The timestamp keeps each zip's name distinct; the JSON file uses a fixed name and is
            // deleted once zipped.
            String zipPath = dir + File.separator + "face_" + System.currentTimeMillis() + ".zip";
            ZipUtil.zip(json.getAbsolutePath(), zipPath);
            json.delete();
            return zipPath;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * After this, the next faceDetect creates a new SDK object.
     */
    public void release() {
        if (faceSuite != null) {
            faceSuite.release();
            faceSuite = null;
        }
    }
}
