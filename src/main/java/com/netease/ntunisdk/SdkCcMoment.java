/*
 * Turns JSON requests from extendFunc into calls on a screen recorder and a video editing helper,
 * and answers each one as a JSON string through extendFuncCall, usually the request itself plus a
 * result. init has to run first. It fills the accepted method set, fetches the shared recorder and
 * builds the worker handler, and without a recorder every accepted request is dropped. Recording
 * calls run on the caller's thread and keep the request in mMomentJsonObj, so startRecord can
 * still read it after an asynchronous permission grant. File jobs go to a worker looper with their
 * own request copy, and transcode callbacks are routed to the main looper.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.netease.cc.screen_record.codec.CCRecorder;
import com.netease.cc.screen_record.codec.IRecordCallback;
import com.netease.cc.screen_record.codec.screencapture.ScreenCaptureService;
import com.netease.cc.videoedit.TrimVideo;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the recorder's callback (start, stop, error, event) and as the editor's listener
 * (transcode progress and outcome). Both kinds become JSON replies: recorder callbacks reply
 * directly on their calling thread, and editor callbacks reply through the main-looper handler.
 */
public class SdkCcMoment extends SdkBase implements IRecordCallback, TrimVideo.TrimVideoListener {

    private static final String TAG = "SdkCcMoment";

    /**
     * Reported both as the SDK version and as the UniSDK version.
     */
    private static final String VER = "1.3.3.207";

    /**
     * Name of this channel. A permission result is only taken when its channel field equals this
     * value, and the permission-denied reply carries it back.
     */
    private static final String CHANNEL = "cc_moment";

    private static final String PERMISSION_RECORD_AUDIO = "android.permission.RECORD_AUDIO";

    /**
     * Derived from the class's simple name, and String.hashCode is fixed by the language, so the
     * value is the same on every run. Only the value one above it, CODE_REQ_PERMISSION, is checked
     * in this file.
     */
    private static final int CODE_REQ_NEW_MANAGER = Math.abs(
            SdkCcMoment.class.getSimpleName().hashCode()) % 0xffff;
    /**
     * Sent with the microphone request and compared with the requestCode of the later
     * requestPermission reply, so results for other requests are dropped.
     */
    private static final int CODE_REQ_PERMISSION = CODE_REQ_NEW_MANAGER + 1;

    /**
     * Entry-point names. sMethodSet.contains is case-sensitive, so the equalsIgnoreCase checks in
     * extendFunc only ever see these exact spellings.
     */
    private static final String METHOD_START_RECORD = "startRecord";
    private static final String METHOD_STOP_RECORD = "stopRecord";
    private static final String METHOD_RESUME_RECORD = "resumeRecord";
    private static final String METHOD_PAUSE_RECORD = "pauseRecord";
    private static final String METHOD_SET_POLICY = "setNewPermissionPolicyEnable";
    private static final String METHOD_TRIM_VIDEO = "trimVideo";
    private static final String METHOD_MERGE_VIDEO = "mergeVideo";
    private static final String METHOD_MERGE_VIDEO_AUDIO = "mergeVideoWithAudio";
    private static final String METHOD_IS_RECORDING = "isRecording";
    private static final String METHOD_INIT_GAME_VOICE = "initGameVoice";
    private static final String METHOD_PUSH_GAME_VOICE_DATA = "pushGameVoiceData";
    private static final String METHOD_ENABLE_DEBUG_VOICE = "enableDebugVoice";
    private static final String METHOD_SET_NOTIFICATION_BUILDER = "setNotificationBuilder";
    private static final String METHOD_MIX_AUDIO = "mixAudio";
    private static final String METHOD_CREATE_VIDEO_COVER = "createVideoCover";
    private static final String METHOD_SET_RECORD_CONTEXT = "setRecordContext";
    private static final String METHOD_TRANSCODE_VIDEO = "transcodeVideo";
    private static final String METHOD_SET_PARAMETER = "setParameter";
    private static final String METHOD_SET_PROP_INT = "setCcPropInt";
    private static final String METHOD_UN_INIT_GAME_VOICE = "ccUnInitGameVoice";
    private static final String METHOD_TRIM_VIDEO_ENABLE_LOG = "ccTrimVideoEnableLog";
    private static final String METHOD_ENABLE_AUDIO_PLAYBACK_CAPTURE = "enableAudioPlaybackCapture";

    /**
     * Message what codes that the worker handler switches on. Each job's request rides in msg.obj,
     * and the merge flag rides in arg1.
     */
    private static final int CODE_TRIM = 1;
    private static final int CODE_MERGE_VIDEOS = 2;
    private static final int CODE_MERGE_VIDEO_AUDIO = 3;
    private static final int CODE_IS_RECORDING = 4;
    private static final int CODE_MIX_AUDIO = 5;
    private static final int CODE_CREATE_VIDEO_COVER = 6;

    /**
     * Static and filled only by init. Until init runs, both extendFunc overloads reject every
     * request except permission results. A new entry point needs both a constant above and an add
     * in init.
     */
    private static final HashSet<String> sMethodSet = new HashSet<String>();

    /**
     * Worker-looper handler for file jobs, created in init on the thread that HandlerThreadUtil
     * provides.
     */
    private Handler mWorkerHandler;
    /**
     * Main-looper handler used by the transcode callbacks. It is created only by newTrimInstance,
     * at the same time as mTrimVideo.
     */
    private Handler mMainHandler;

    /**
     * Shared recorder taken in init. When it is null, extendFunc drops every accepted request
     * after logging.
     */
    private CCRecorder mRecorder;
    /**
     * Created lazily by newTrimInstance and reused by every later edit job.
     */
    private TrimVideo mTrimVideo;

    /**
     * Written by each transcodeVideo request and read by onTranscodeProgress, so the choice holds
     * until the next transcode call.
     */
    private boolean needTranscodeProgress;

    /**
     * Source of all of startRecord's settings. startRecord also writes defaults and failure fields
     * back into this object and may send it as the reply.
     */
    private JSONObject mMomentJsonObj;

    /**
     * Delivers reply strings on the main looper: msg.obj is already a serialized JSON string and
     * goes straight to extendFuncCall. The weak reference lets the SDK object be collected while
     * messages wait in the queue, and a cleared reference drops the message.
     */
    private static class CallbackMainHandler extends Handler {

        private final WeakReference<SdkCcMoment> mRef;

        CallbackMainHandler(SdkCcMoment inst) {
            super(Looper.getMainLooper());
            this.mRef = new WeakReference<SdkCcMoment>(inst);
        }

        @Override
        public void handleMessage(Message msg) {
            SdkCcMoment inst = mRef.get();
            if (null == inst) {
                UniSdkUtils.e(TAG, "null ref.");
                return;
            }

            inst.extendFuncCall((String) msg.obj);
        }

    }

    /**
     * Runs the file-processing jobs on the shared worker looper instead of the caller's thread.
     * Each job carries its own copy of the request in msg.obj.
     */
    private static class WorkerHandler extends Handler {

        /**
         * Weak, so a queued job never keeps the SDK object alive. A job that arrives after
         * collection is logged and dropped.
         */
        private final WeakReference<SdkCcMoment> mRef;

        WorkerHandler(Looper looper, SdkCcMoment inst) {
            super(looper);
            this.mRef = new WeakReference<SdkCcMoment>(inst);
        }

        @Override
        public void handleMessage(Message msg) {
            SdkCcMoment inst = mRef.get();
            if (null == inst) {
                UniSdkUtils.e(TAG, "null ref.");
                return;
            }

            // The job's own copy of its request, which its parameter mMomentJsonObj takes in place
            // of the field.
            JSONObject request = (JSONObject) msg.obj;
            // Unknown codes fall through silently. Merge is the only job that also reads arg1.
            switch (msg.what) {
                case CODE_TRIM:
                    inst.trim(request);
                    break;
                case CODE_MERGE_VIDEOS:
                    inst.merge(request, msg.arg1);
                    break;
                case CODE_MERGE_VIDEO_AUDIO:
                    inst.mergeVa(request);
                    break;
                case CODE_IS_RECORDING:
                    inst.getRecordingState(request);
                    break;
                case CODE_MIX_AUDIO:
                    inst.mixAudio(request);
                    break;
                case CODE_CREATE_VIDEO_COVER:
                    inst.createVideoCover(request);
                    break;
                default:
                    break;
            }
        }

    }

    public SdkCcMoment(Context ctx) {
        super(ctx);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature("INNER_MODE_NO_PAY", true);
    }

    /**
     * The extra object is copied through a toString round trip, so adding methodId onEvent leaves
     * the caller's object unchanged. The copy is the reply, and the error code is only logged.
     */
    @Override
    public void onEvent(int error, JSONObject extra) {
        UniSdkUtils.e(TAG, "onEvent: " + error +", " + extra);
        try {
            JSONObject json = new JSONObject(extra.toString());
            json.putOpt("methodId", "onEvent");
            extendFuncCall(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The reply carries only methodId startRecord and result true, none of the original request's
     * fields.
     */
    @Override
    public void onStart() {
        UniSdkUtils.i(TAG, "onStart");
        try {
            JSONObject notify = new JSONObject();
            notify.putOpt("methodId", "startRecord");
            notify.putOpt("result", true);
            extendFuncCall(notify.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The reply carries only methodId stopRecord, with no result field.
     */
    @Override
    public void onStop() {
        UniSdkUtils.i(TAG, "onStop");
        try {
            JSONObject notify = new JSONObject();
            notify.putOpt("methodId", "stopRecord");
            extendFuncCall(notify.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the recorder first, which clears the media projection flag only on a 0 return. It then
     * reports methodId errorRecord with result false, the code and the message.
     */
    @Override
    public void onError(int error, String msg) {
        UniSdkUtils.e(TAG, "onError: " + error +", " + msg);
        stopRecord();
        try {
            JSONObject notify = new JSONObject();
            notify.putOpt("methodId", "errorRecord");
            notify.putOpt("result", false);
            notify.putOpt("code", error);
            notify.putOpt("error", msg);
            extendFuncCall(notify.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The transcode callbacks post their replies to mMainHandler instead of calling extendFuncCall
     * directly, so the game gets them on the main looper. Any exception while posting is caught
     * and printed.
     */
    @Override
    public void onTranscodeCanceled() {
        UniSdkUtils.i(TAG, "onTranscodeCanceled");
        try {
            JSONObject notify = new JSONObject();
            notify.putOpt("methodId", "onTranscodeCanceled");
            Message.obtain(mMainHandler, 0, notify.toString()).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTranscodeCompleted(int error) {
        UniSdkUtils.i(TAG, "onTranscodeCompleted: " + error);
        try {
            JSONObject notify = new JSONObject();
            notify.putOpt("methodId", "onTranscodeCompleted");
            notify.putOpt("code", error);
            Message.obtain(mMainHandler, 0, notify.toString()).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTranscodeFailed(Throwable exception) {
        UniSdkUtils.i(TAG, "onTranscodeFailed: " + exception);
        try {
            JSONObject notify = new JSONObject();
            notify.putOpt("methodId", "onTranscodeFailed");
            notify.putOpt("throwable", exception);
            Message.obtain(mMainHandler, 0, notify.toString()).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every progress value is logged, but it is forwarded only when needTranscodeProgress is set.
     * The percent is passed on unscaled.
     */
    @Override
    public void onTranscodeProgress(double percent) {
        UniSdkUtils.i(TAG, "onTranscodeProgress: " + percent);
        if (!needTranscodeProgress) {
            // 只有转码调用时设置了 need_progress 才回调进度
            return;
        }

        try {
            JSONObject notify = new JSONObject();
            notify.putOpt("methodId", "onTranscodeProgress");
            notify.putOpt("progress", percent);
            Message.obtain(mMainHandler, 0, notify.toString()).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getSDKVersion() {
        return VER;
    }

    @Override
    protected String getUniSDKVersion() {
        return getSDKVersion();
    }

    @Override
    public void init(OnFinishInitListener listener) {
        UniSdkUtils.d(TAG, "init...");
        // These are set inserts, so calling init again still leaves exactly the same 22 names.
        sMethodSet.add(METHOD_START_RECORD);
        sMethodSet.add(METHOD_STOP_RECORD);
        sMethodSet.add(METHOD_RESUME_RECORD);
        sMethodSet.add(METHOD_PAUSE_RECORD);
        sMethodSet.add(METHOD_SET_POLICY);
        sMethodSet.add(METHOD_TRIM_VIDEO);
        sMethodSet.add(METHOD_MERGE_VIDEO);
        sMethodSet.add(METHOD_MERGE_VIDEO_AUDIO);
        sMethodSet.add(METHOD_IS_RECORDING);
        sMethodSet.add(METHOD_INIT_GAME_VOICE);
        sMethodSet.add(METHOD_PUSH_GAME_VOICE_DATA);
        sMethodSet.add(METHOD_ENABLE_DEBUG_VOICE);
        sMethodSet.add(METHOD_SET_NOTIFICATION_BUILDER);
        sMethodSet.add(METHOD_MIX_AUDIO);
        sMethodSet.add(METHOD_CREATE_VIDEO_COVER);
        sMethodSet.add(METHOD_SET_RECORD_CONTEXT);
        sMethodSet.add(METHOD_TRANSCODE_VIDEO);
        sMethodSet.add(METHOD_SET_PARAMETER);
        sMethodSet.add(METHOD_SET_PROP_INT);
        sMethodSet.add(METHOD_UN_INIT_GAME_VOICE);
        sMethodSet.add(METHOD_TRIM_VIDEO_ENABLE_LOG);
        sMethodSet.add(METHOD_ENABLE_AUDIO_PLAYBACK_CAPTURE);

        // A null recorder is only logged: init still builds the worker handler and reports 0 to
        // the listener.
        mRecorder = CCRecorder.SharedCCRecorder();
        if (null != mRecorder) {
            mRecorder.SetRecordCallBack(this);
            // Turns the new permission policy on by default. A later setNewPermissionPolicyEnable
            // request can change it.
            CCRecorder.SetNewPermissionPolicyEnable(true);
        } else {
            UniSdkUtils.w(TAG, "your devices is not support cc moment");
        }
        // Built whether or not a recorder exists. extendFunc posts to it only after the recorder
        // check passes.
        mWorkerHandler = new WorkerHandler(HandlerThreadUtil.getWorkerThread().getLooper(), this);

        if (listener != null) {
            listener.finishInit(0);
        }
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public void openManager() {
        // no op
    }

    @Override
    public void login() {
        // Login is entirely local: fixed UIN and SESSION strings, LOGIN_STAT 1 and an immediate
        // loginDone(0), with no server call.
        setPropStr("UIN", "SdkCcMomentUid");
        setPropStr("SESSION", "SdkCcMomentSession");
        setPropInt("LOGIN_STAT", 1);
        loginDone(0);
    }

    @Override
    public void checkOrder(OrderInfo orderItem) {
        // no op
    }

    @Override
    public void logout() {
        // no op
    }

    @Override
    public void upLoadUserInfo() {
        // no op
    }

    @Override
    public String getLoginUid() {
        // When not logged in, the uid is "" and the session is "not_login".
        return hasLogin() ? getPropStr("UIN") : "";
    }

    @Override
    public String getLoginSession() {
        return hasLogin() ? getPropStr("SESSION") : "not_login";
    }

    @Override
    public void extendFunc(String jsonString) {
        UniSdkUtils.i(TAG, "extendFunc: " + jsonString);
        // Below Android 5, every request is logged and ignored, permission results included.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            UniSdkUtils.w(TAG, "only support devices in android 5 or above");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String extFuncName = jsonObject.optString("methodId");
            String channel = jsonObject.optString("channel");

            // Permission results are matched on channel and methodId before the method-set check,
            // because requestPermission is not in sMethodSet. Every such reply returns here, and
            // one with a different requestCode is dropped without any answer.
            if (CHANNEL.equals(channel) && "requestPermission".equals(extFuncName)) {
                if (CODE_REQ_PERMISSION == jsonObject.optInt("requestCode")) {
                    // On a grant, startRecord uses whatever request mMomentJsonObj holds at that
                    // moment. On a denial the reply is a fresh object, not the original request.
                    if (CcMtPermissionUtil.handleRequestResult(jsonObject)) {
                        startRecord();
                    } else {
                        JSONObject json = new JSONObject();
                        json.putOpt("channel", CHANNEL);
                        json.putOpt("methodId", METHOD_START_RECORD);
                        json.putOpt("result", false);
                        json.putOpt("error", "permission denied");
                        extendFuncCall(json.toString());
                    }
                }
                return;
            }

            // 判断是否为录视频业务
            if (!sMethodSet.contains(extFuncName)) {
                UniSdkUtils.i(TAG, "not for this");
                return;
            }

            // 录视频步骤检查
            if (mRecorder == null) {
                UniSdkUtils.e(TAG, "null recorder.");
                return;
            }
            // Every accepted call replaces this request. A startRecord that waits on the
            // permission result reads the field when it runs, so it sees the latest accepted
            // request. Queued worker jobs carry their own copy of the request.
            mMomentJsonObj = jsonObject;
            // needPermission defaults to true but is forced to false when muteAudio is true. For
            // example, muteAudio true with needPermission true gives false, so a muted recording
            // never asks for the microphone.
            boolean muteAudio = mMomentJsonObj.optBoolean("muteAudio", false);
            boolean needPermission = mMomentJsonObj.optBoolean("needPermission", true)
                    && !muteAudio;

            if (METHOD_START_RECORD.equalsIgnoreCase(extFuncName)) {
                // The runtime request happens only on API 23 and up, when RECORD_AUDIO is not yet
                // granted and needPermission holds. Every other case starts recording at once, and
                // the answer then comes from startRecord's own failure reply or from the recorder
                // callbacks.
                if (Build.VERSION.SDK_INT >= 23
                        && ContextCompat.checkSelfPermission(myCtx, PERMISSION_RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED
                        && needPermission) {
                    CcMtPermissionUtil.requestPermission(CHANNEL, myCtx,
                            CODE_REQ_PERMISSION, new String[]{PERMISSION_RECORD_AUDIO});
                } else {
                    // 权限通过,可以开始录制
                    startRecord();
                }
            } else if (METHOD_STOP_RECORD.equalsIgnoreCase(extFuncName)) {
                stopRecord();
            } else if (METHOD_RESUME_RECORD.equalsIgnoreCase(extFuncName) ||
                    METHOD_PAUSE_RECORD.equalsIgnoreCase(extFuncName)) {
                // One helper serves both names, and pause is true only for pauseRecord.
                resumeOrPauseRecord(METHOD_PAUSE_RECORD.equalsIgnoreCase(extFuncName));
            } else if (METHOD_TRIM_VIDEO.equalsIgnoreCase(extFuncName)) {
                // Each worker job gets a fresh parse of jsonString rather than jsonObject, because
                // jsonObject is the object now held in mMomentJsonObj.
                Message.obtain(mWorkerHandler, CODE_TRIM, new JSONObject(jsonString)).sendToTarget();
            } else if (METHOD_MERGE_VIDEO.equalsIgnoreCase(extFuncName)) {
                // The merge flag travels in arg1 and defaults to 0 when absent.
                Message.obtain(mWorkerHandler, CODE_MERGE_VIDEOS,
                        jsonObject.optInt("flag", 0), 0, new JSONObject(jsonString)).sendToTarget();
            } else if (METHOD_MERGE_VIDEO_AUDIO.equalsIgnoreCase(extFuncName)) {
                Message.obtain(mWorkerHandler, CODE_MERGE_VIDEO_AUDIO, new JSONObject(jsonString)).sendToTarget();
            } else if (METHOD_IS_RECORDING.equalsIgnoreCase(extFuncName)) {
                Message.obtain(mWorkerHandler, CODE_IS_RECORDING, new JSONObject(jsonString)).sendToTarget();
            } else if (METHOD_INIT_GAME_VOICE.equalsIgnoreCase(extFuncName)) {
                // Defaults are 44100, 1 and 16, and a missing optionalSize or
                // optionalAudioPollRateMs becomes 0. The recorder's int return is added as result
                // to the incoming request, which is echoed back at once on this thread.
                int ret = mRecorder.initGameVoice(jsonObject.optInt("audioSampleRate", 44100),
                        jsonObject.optInt("channels", 1),
                        jsonObject.optInt("bitsPerSample", 16),
                        jsonObject.optInt("optionalSize"),
                        jsonObject.optInt("optionalAudioPollRateMs"));
                jsonObject.putOpt("result", ret);
                extendFuncCall(jsonObject.toString());
            }  else if (METHOD_ENABLE_DEBUG_VOICE.equalsIgnoreCase(extFuncName)) {
                // Both paths must be present, otherwise the call is skipped. No reply is sent in
                // either case.
                if (jsonObject.has("pushPath") && jsonObject.has("pollPath")) {
                    mRecorder.enableDebugVoice(jsonObject.optBoolean("enable", true),
                            jsonObject.optString("pushPath"), jsonObject.optString("pollPath"));
                }
            } else if (METHOD_PUSH_GAME_VOICE_DATA.equalsIgnoreCase(extFuncName)) {
                // On this route, audio arrives as an array of numbers, and (byte) keeps only the
                // low 8 bits of each. So 200 becomes -56, 300 becomes 44 and a non-numeric element
                // becomes 0. size is passed as given, independent of the array length, and an
                // empty or missing array sends no reply.
                if (jsonObject.has("voiceData") && jsonObject.has("size")) {
                    JSONArray array = jsonObject.optJSONArray("voiceData");
                    if (array != null && array.length() > 0) {
                        byte[] buffer = new byte[array.length()];
                        for (int i = 0; i != buffer.length; ++i) {
                            buffer[i] = (byte) array.optInt(i);
                        }
                        int ret = mRecorder.pushGameVoiceData(buffer, jsonObject.optInt("size"));
                        jsonObject.put("result", ret);
                        extendFuncCall(jsonObject.toString());
                    }
                }
            } else if (METHOD_SET_POLICY.equalsIgnoreCase(extFuncName)) {
                // A static setting on the recorder class that defaults to true when enable is
                // missing. No reply is sent.
                CCRecorder.SetNewPermissionPolicyEnable(jsonObject.optBoolean("enable", true));
            } else if (METHOD_MIX_AUDIO.equalsIgnoreCase(extFuncName)) {
                Message.obtain(mWorkerHandler, CODE_MIX_AUDIO, new JSONObject(jsonString)).sendToTarget();
            } else if (METHOD_CREATE_VIDEO_COVER.equalsIgnoreCase(extFuncName)) {
                Message.obtain(mWorkerHandler, CODE_CREATE_VIDEO_COVER, new JSONObject(jsonString)).sendToTarget();
            } else if (METHOD_TRANSCODE_VIDEO.equalsIgnoreCase(extFuncName)) {
                // need_progress wins and needProgress is only its fallback, with false when both
                // are missing. For example, {"needProgress":true} alone sets the flag.
                needTranscodeProgress = jsonObject.optBoolean("need_progress",
                        jsonObject.optBoolean("needProgress"));
                // Runs on the caller's thread. The outcome, and progress if enabled, come back
                // later through the transcode callbacks.
                transcodeVideo(jsonObject);
            } else if (METHOD_SET_PARAMETER.equalsIgnoreCase(extFuncName)) {
                // 请使用ntExtendFunc(jsonobj, extra)
                int parameter = jsonObject.optInt("id");
                // A missing id becomes 0.
                mRecorder.setParameter(parameter, null);
            } else if(METHOD_SET_PROP_INT.equals(extFuncName)) {
                String propName = jsonObject.optString("propName");
                int propVal = jsonObject.optInt("propVal");
                // A missing propName becomes "" and a missing propVal becomes 0. No reply is sent.
                mRecorder.setPropInt(propName, propVal);

            } else if(METHOD_UN_INIT_GAME_VOICE.equals(extFuncName)) {
                if(mRecorder != null) {
                    mRecorder.unInitGameVoice();
                } else {
                    UniSdkUtils.e(TAG, "call ccUnInitGameVoice failed, because mRecorder is null.");
                }
            } else if(METHOD_TRIM_VIDEO_ENABLE_LOG.equals(extFuncName)) {
                // Creates the editor if needed, so logging can be switched on before the first
                // edit job. A missing enable reads as false.
                boolean enable = jsonObject.optBoolean("enable");
                newTrimInstance();
                if(mTrimVideo != null) {
                    mTrimVideo.enableLog(enable);
                } else {
                    UniSdkUtils.e(TAG, "call ccTrimVideoEnableLog failed, because mTrimVideo is null.");
                }
            } else if(METHOD_ENABLE_AUDIO_PLAYBACK_CAPTURE.equals(extFuncName)) {
                // The reply's result turns true once the call is made. A missing enable is passed
                // as false.
                boolean success = false;
                if(mRecorder != null) {
                    UniSdkUtils.d(TAG, "call enableAudioPlaybackCapture success");
                    mRecorder.enableAudioPlaybackCapture(jsonObject.optBoolean("enable"));
                    success = true;
                } else {
                    UniSdkUtils.e(TAG, "call enableAudioPlaybackCapture failed, because mRecorder is null.");
                }
                jsonObject.put("result", success);
                extendFuncCall(jsonObject.toString());
            }

        } catch (Exception e) {
            // Any parse or runtime failure is printed and swallowed, and the caller gets no error
            // reply.
            e.printStackTrace();
        }
    }

    /**
     * Overload for requests that carry native objects next to the JSON. It acts on only four
     * names, ignores the rest of the accepted set and has no permission-result handling.
     */
    @Override
    public void extendFunc(String jsonString, Object... extra) {
        UniSdkUtils.i(TAG, "extendFunc: " + jsonString + ", " + Arrays.toString(extra));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            UniSdkUtils.w(TAG, "only support devices in android 5 or above");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String extFuncName = jsonObject.optString("methodId");

            // 判断是否为录视频业务
            if (!sMethodSet.contains(extFuncName)) {
                return;
            }

            // 录视频步骤检查
            if (mRecorder == null) {
                UniSdkUtils.e(TAG, "null recorder.");
                return;
            }

            if (METHOD_PUSH_GAME_VOICE_DATA.equalsIgnoreCase(extFuncName)) {
                if (extra != null && extra.length > 0) {
                    // Exactly one extra is required, and it is cast to byte[]. Any other type
                    // throws, and the catch below swallows it. Unlike the JSON route, size here
                    // defaults to the buffer length.
                    if (extra.length == 1) {
                        byte[] buffer = (byte[]) extra[0];
                        int ret = mRecorder.pushGameVoiceData(buffer, jsonObject.optInt("size", buffer.length));
                        jsonObject.put("result", ret);
                        extendFuncCall(jsonObject.toString());
                    } else {
                        UniSdkUtils.w(TAG, "call ntExtendFunc(json, byte[])");
                    }
                }
            }
            else if (METHOD_SET_NOTIFICATION_BUILDER.equalsIgnoreCase(extFuncName)) {
                if (extra != null && extra.length > 0) {
                    // The wrapper ignores the context and builder the service passes in, and
                    // builds the caller's builder each time it is asked.
                    if (extra.length == 1 && extra[0] instanceof Notification.Builder) {
                        final Notification.Builder passesBuilder = (Notification.Builder) extra[0];
                        CCRecorder.SetNotificationBuilder(new ScreenCaptureService.NotificationBuilder() {
                            @Override
                            public Notification Build(Context context, Notification.Builder builder) {
                                return passesBuilder.build();
                            }
                        });
                    } else {
                        UniSdkUtils.w(TAG, "call ntExtendFunc(json, android.app.Notification.Builder)");
                    }
                }
            }
            else if (METHOD_SET_RECORD_CONTEXT.equalsIgnoreCase(extFuncName)) {
                // Needs at least two extras. The whole extra array goes to setParameter under the
                // fixed id 0x100.
                if (extra != null && 1 < extra.length) {
                    mRecorder.setParameter(0x100, extra);
                }
            }
            else if (METHOD_SET_PARAMETER.equalsIgnoreCase(extFuncName)) {
                // One extra is enough here, and a missing id becomes 0.
                if (extra != null && 1 <= extra.length) {
                    int parameter = jsonObject.optInt("id");
                    mRecorder.setParameter(parameter, extra);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every activity result is forwarded to the recorder whatever its request code. myCtx must be
     * an Activity for the cast to succeed.
     */
    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        UniSdkUtils.d(TAG, "sdkOnActivityResult..." + requestCode + "/" + resultCode);
        if(mRecorder != null) {
            mRecorder.onActivityResult((Activity) myCtx, requestCode, resultCode, data);
        }
    }

    /**
     * Configures the recorder from mMomentJsonObj in a fixed order: shared-flag check, quality,
     * watermark, region, lookup table, cover and cache settings, logging, then start. The region,
     * lookup table, logging, frame interval and audio setters are called on each start, so those
     * options are set again from this request alone rather than carried over.
     */
    private void startRecord() {
        if (mMomentJsonObj == null) {
            UniSdkUtils.e(TAG, "null mMomentJsonObj");
            return;
        }

        try {
            boolean hasWaterMark = false;

            // When the shared prop is 1, the request itself is answered with result false and the
            // error text, before any recorder setting is touched.
            if (SdkMgr.getInst().getPropInt("MEDIA_PROJECTION_MANAGER_IN_USE", 0) == 1) {
                // 媒体投影已被占用时不启动录制
                UniSdkUtils.w(TAG, "media projection is in used.");
                mMomentJsonObj.putOpt("result", false);
                mMomentJsonObj.putOpt("error", "media projection is in used.");
                extendFuncCall(mMomentJsonObj.toString());
                return;
            }

            // The locals carry other keys than their names suggest. bitrate holds width and goes
            // to setWdith, bitrateMode holds height and goes to setHeight, and iFrameInterval
            // holds vbr and sets the bitrate.
            int quality = mMomentJsonObj.optInt("quality");
            int bitrate = mMomentJsonObj.optInt("width");
            int bitrateMode = mMomentJsonObj.optInt("height");
            int fps = mMomentJsonObj.optInt("fps");
            int iFrameInterval = mMomentJsonObj.optInt("vbr");
            boolean muteAudio = mMomentJsonObj.optBoolean("muteAudio", false);
            String videoPath = mMomentJsonObj.optString("fileOutput");
            String coverPath = mMomentJsonObj.optString("coverPath");
            // Without a coverMode key, a coverPath ending in .png gives 0, and any other or empty
            // path gives 1.
            float coverScale = (float) mMomentJsonObj.optDouble("coverScale", 1.0f);
            int coverMode = mMomentJsonObj.optInt("coverMode",
                    coverPath.endsWith(".png") ? 0 : 1);
            boolean endwaterMark = mMomentJsonObj.optBoolean("enableCCWaterMark"); // 是否使用CC水印
            // A missing cache_record_mode reads as 0, which still passes the 0 <= fileCacheMode
            // test below. Only a negative value leaves it out of the settings.
            int fileCacheMode = mMomentJsonObj.optInt("cache_record_mode"); // 管理录制文件
            if (TextUtils.isEmpty(videoPath)) {
                // 未设置 fileOutput 时读取 path
                videoPath = mMomentJsonObj.optString("path");
            }

            // Traced mapping: 0 (unset) applies setQuality(1) but writes 3 into the request. 1
            // selects custom width, height, bitrate and fps. 2, 3 and 4 become 0, 1 and 2. Any
            // other value below 2, such as -3, ends up as 1.
            if (0 == quality) {
                UniSdkUtils.w(TAG, "quality not set...");
                mMomentJsonObj.putOpt("quality", 3);
                quality = 1;
            } else if (1 == quality) {
                UniSdkUtils.i(TAG, "customer params");
                // All four custom values must be positive, otherwise quality falls back to 1.
                // Setting quality to -1 makes the later setQuality step skip.
                if (0 < bitrate && 0 < bitrateMode && 0 < iFrameInterval && 0 < fps) {
                    mRecorder.setWdith(bitrate);
                    mRecorder.setHeight(bitrateMode);
                    // vbr values up to 2000 are multiplied by 1000, so 1500 gives 1500000. Larger
                    // values are passed unchanged.
                    if (2000 >= iFrameInterval) {
                        mRecorder.setBitrate(iFrameInterval * 1000);
                    } else {
                        mRecorder.setBitrate(iFrameInterval);
                    }
                    mRecorder.setFps(fps);
                    quality = -1;
                } else {
                    UniSdkUtils.w(TAG, "customer params but no params set...");
                    quality = 1;
                }
            } else {
                quality -= 2;
                if (0 > quality) {
                    quality = 1;
                }
            }

            // Path order is fileOutput, then path, then a millisecond-timestamp .mp4 in the app's
            // external files dir. A generated path is written back into the request as fileOutput.
            if (TextUtils.isEmpty(videoPath)) {
                UniSdkUtils.w(TAG, "path not set...");
                videoPath = new File(myCtx.getExternalFilesDir(null),
                        System.currentTimeMillis() + ".mp4").getPath();
                mMomentJsonObj.putOpt("fileOutput", videoPath);
            }

            // Watermark drawing is off when rec_ext is absent, is not an object, or has both image
            // keys empty. Otherwise the branch is picked by key presence, so an empty
            // waterImageInAssets key still takes the assets route ahead of waterImage.
            if (!mMomentJsonObj.has("rec_ext")) {
                mRecorder.enabeDrawWaterMark(hasWaterMark);
            } else {
                try {
                    JSONObject ext = mMomentJsonObj.optJSONObject("rec_ext");
                    if (null == ext) {
                        mRecorder.enabeDrawWaterMark(hasWaterMark);
                    } else if (TextUtils.isEmpty(ext.optString("waterImageInAssets"))
                            && TextUtils.isEmpty(ext.optString("waterImage"))) {
                        mRecorder.enabeDrawWaterMark(hasWaterMark);
                    } else if (ext.has("waterImageInAssets")) {
                        Bitmap bmWater = getImageFromAssetsFile(ext.optString("waterImageInAssets"));
                        if (bmWater != null) {
                            UniSdkUtils.i(TAG, "assets water image loaded");
                            hasWaterMark = true;
                            mRecorder.enabeDrawWaterMark(hasWaterMark);
                            int x0 = ext.optInt("offsetLeftTopX", 0);
                            int y0 = ext.optInt("offsetLeftTopY", 0);
                            int locationBase = ext.optInt("locationBase", 0);
                            // The offsets and locationBase are used only when at least one is
                            // non-zero, otherwise the shorter overload is called. waterImageWidth
                            // defaults to 200.
                            if (0 != x0 || 0 != y0 || 0 != locationBase)
                                mRecorder.setExternalWaterMarkBitmap(
                                        bmWater,
                                        ext.optInt("waterImageWidth", 200),
                                        x0,
                                        y0,
                                        locationBase);
                            else
                                mRecorder.setExternalWaterMarkBitmap(
                                        bmWater,
                                        ext.optInt("waterImageWidth", 200)
                                );
                        } else {
                            // A failed load clears any watermark bitmap and turns drawing off, so
                            // recording setup continues without a watermark.
                            UniSdkUtils.e(TAG, "assets water image not exist or fail to load");
                            mRecorder.setExternalWaterMarkBitmap(null, 0);
                            mRecorder.enabeDrawWaterMark(hasWaterMark);
                        }
                    } else if (ext.has("waterImage")) {
                        // load water image
                        Bitmap bmWater = null;
                        String waterImagePath = ext.optString("waterImage");
                        File waterImage = new File(waterImagePath);
                        // Decoding is tried only for an existing file. A missing or undecodable
                        // file takes the same clearing path as the assets case.
                        if (waterImage.exists()) {
                            bmWater = BitmapFactory.decodeFile(waterImagePath);
                        }
                        if (bmWater != null) {
                            UniSdkUtils.i(TAG, "water image from storage loaded");
                            hasWaterMark = true;
                            mRecorder.enabeDrawWaterMark(hasWaterMark);
                            int x0 = ext.optInt("offsetLeftTopX", 0);
                            int y0 = ext.optInt("offsetLeftTopY", 0);
                            int locationBase = ext.optInt("locationBase", 0);
                            if (0 != x0 || 0 != y0 || 0 != locationBase)
                                mRecorder.setExternalWaterMarkBitmap(
                                        bmWater,
                                        ext.optInt("waterImageWidth", 200),
                                        x0,
                                        y0,
                                        locationBase);
                            else
                                mRecorder.setExternalWaterMarkBitmap(
                                        bmWater,
                                        ext.optInt("waterImageWidth", 200)
                                );
                        } else {
                            UniSdkUtils.e(TAG, "water image from storage not exist or fail to load");
                            mRecorder.setExternalWaterMarkBitmap(null, 0);
                            mRecorder.enabeDrawWaterMark(hasWaterMark);
                        }
                    } else {
                        mRecorder.setExternalWaterMark(ext.toString());
                        hasWaterMark = true;
                        mRecorder.enabeDrawWaterMark(hasWaterMark);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            mRecorder.enableDrawCCWaterMark(endwaterMark);
            // Custom mode leaves quality at -1, so no preset is applied over the custom width,
            // height, bitrate and fps.
            if (0 <= quality) {
                mRecorder.setQuality(quality);
            }

            RectF regionF = null;
            // region wins over cropRegion. A key holding a non-object yields null and only a
            // warning.
            if (mMomentJsonObj.has("region") || mMomentJsonObj.has("cropRegion")) {
                JSONObject region = mMomentJsonObj.optJSONObject("region");
                if (null == region) {
                    region = mMomentJsonObj.optJSONObject("cropRegion");
                }
                if (null == region) {
                    UniSdkUtils.w(TAG, "invalid json object for region");
                } else {
                    // x_ratio y_ratio w_ratio h_ratio, falling back to x y width height
                    float RatioX = (float) region.optDouble("x_ratio", region.optDouble("x", 0.0));
                    float RatioY = (float) region.optDouble("y_ratio", region.optDouble("y", 0.0));
                    float RatioW = (float) region.optDouble("w_ratio", region.optDouble("width", 1.0));
                    float RatioH = (float) region.optDouble("h_ratio", region.optDouble("height", 1.0));

                    if (RatioW < RatioX || RatioH < RatioY
                            || RatioW > 1.0f || RatioH > 1.0f) {
                        UniSdkUtils.w(TAG, "invalid x/y/w/h for region");
                    } else {
                        regionF = new RectF(RatioX, RatioY, RatioW, RatioH);
                    }
                }
            }
            // Called with null too, whenever no valid region was parsed.
            mRecorder.SetRecordRect(regionF);

            // check lut
            if (mMomentJsonObj.has("lutImage") || mMomentJsonObj.has("lut_image")) {

                // lutImage wins over lut_image, and lutLevel over lut_level, with 10 as the
                // default level. An empty, missing, non-file or zero-length image gives
                // setLut(null, 0).
                String lutImage = mMomentJsonObj.optString(
                        "lutImage", mMomentJsonObj.optString("lut_image"));
                File lutImageF = new File(lutImage);
                int lutDeclinePiontNum = mMomentJsonObj.optInt(
                        "lutLevel", mMomentJsonObj.optInt("lut_level", 10));
                if (TextUtils.isEmpty(lutImage)
                        || !lutImageF.exists()
                        || !lutImageF.isFile()
                        || 0 >= lutImageF.length()) {
                    UniSdkUtils.w(TAG, "lutImage invalid, lut function disable");
                    mRecorder.setLut(null, 0);
                } else {
                    Bitmap bmLut = BitmapFactory.decodeFile(lutImage);
                    mRecorder.setLut(bmLut, lutDeclinePiontNum);
                }
            } else {
                mRecorder.setLut(null, 0);
            }

            // The settings JSON gets cover_image (path, scale, mode) when a cover path is set, and
            // cache_record_mode when that value is 0 or more.
            if (!TextUtils.isEmpty(coverPath) || (0 <= fileCacheMode)) {
                JSONObject optionalRecorderJson = new JSONObject();
                if (!TextUtils.isEmpty(coverPath)) {
                    JSONObject rawObj = new JSONObject();
                    rawObj.putOpt("path", coverPath);
                    rawObj.putOpt("scale", coverScale);
                    rawObj.putOpt("mode", coverMode);
                    optionalRecorderJson.putOpt("cover_image", rawObj);
                }
                if (0 <= fileCacheMode) {
                    optionalRecorderJson.putOpt("cache_record_mode", fileCacheMode);
                }
                UniSdkUtils.i(TAG, "configRecorderSettings::::" + optionalRecorderJson);
                mRecorder.configRecorderSettings(optionalRecorderJson.toString());
            }

            // Logging is on only for a non-empty logPath. frameInterval defaults to 1 and is
            // passed as a float.
            String logPath = mMomentJsonObj.optString("logPath");
            mRecorder.enableLog(!TextUtils.isEmpty(logPath), logPath);
            mRecorder.setIFrameInterval((float) mMomentJsonObj.optDouble("frameInterval", 1));
            mRecorder.setMoviePath(videoPath);
            mRecorder.enableRecordAudio(!muteAudio);
            // If myCtx is not an Activity, the cast throws, the catch prints it and nothing
            // starts, with no reply sent.
            mRecorder.startRecord((Activity) myCtx);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing without a recorder. The return code is logged, and a non-zero one leaves the
     * shared flag as it was.
     */
    private void stopRecord() {
        if (mRecorder != null) {
            int ret = mRecorder.stopRecord();
            UniSdkUtils.i(TAG, "stop:" + ret);
            if (ret == 0) {
                // 停止成功后清除媒体投影占用标记
                SdkMgr.getInst().setPropInt("MEDIA_PROJECTION_MANAGER_IN_USE", 0);
            }
        }
    }

    private void resumeOrPauseRecord(boolean pause) {
        if(mRecorder != null) {
            // The pauseRecord result is only logged, and no reply reaches the caller.
            UniSdkUtils.i(TAG, "pauseRecord(" + pause + "):" + mRecorder.pauseRecord(pause));
        }
    }

    /**
     * Runs on the worker thread with its own request copy. Times of 1000 or more are
     * integer-divided by 1000, and an end not after start becomes start + 1, so start 5000 and end
     * 3000 give 5 and 6. The reply adds result: the editor's int, or -1 if the call threw.
     */
    private void trim(JSONObject mMomentJsonObj) {
        newTrimInstance();
        String videoInput = mMomentJsonObj.optString("fileInput");
        String videoOutput = mMomentJsonObj.optString("fileOutput");
        int start = mMomentJsonObj.optInt("start");
        int end = mMomentJsonObj.optInt("end");
        if (start >= 1000) {
            start = start / 1000;
        }
        if (end >= 1000) {
            end = end / 1000;
        }
        if (end <= start) {
            end = start + 1;
        }

        int ret = -1;
        try {
            ret = mTrimVideo.trim(videoInput, videoOutput, start, end);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        try {
            mMomentJsonObj.putOpt("result", ret);
        } catch (Exception e) {
            e.printStackTrace();
        }
        extendFuncCall(mMomentJsonObj.toString());

    }

    /**
     * A missing or empty fileInputs returns with no reply at all. Every input file must exist, and
     * a single missing one skips the merge and replies result false.
     */
    private void merge(JSONObject mMomentJsonObj, int flag) {
        newTrimInstance();
        boolean ret = false;
        JSONArray jsonArray = mMomentJsonObj.optJSONArray("fileInputs");
        if (jsonArray == null || jsonArray.length() == 0) {
            return;
        }
        ArrayList<String> videoInputs = new ArrayList<>(jsonArray.length());
        for (int i = 0; i != jsonArray.length(); ++i) {
            videoInputs.add(jsonArray.optString(i));
        }
        String videoOutput = mMomentJsonObj.optString("fileOutput");

        boolean allExist = true;
        for (String file : videoInputs) {
            if (!new File(file).exists()) {
                allExist = false;
                break;
            }
        }
        if(allExist) {
            try {
                ret = mTrimVideo.mergeVideoList(videoInputs, videoOutput, flag);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else {
            UniSdkUtils.e(TAG, "input file(s) not exist.");
        }
        try {
            mMomentJsonObj.putOpt("result", ret);
        } catch (Exception e) {
            e.printStackTrace();
        }
        extendFuncCall(mMomentJsonObj.toString());
    }

    /**
     * Any empty path returns without a reply. Missing input files reply result -1 with msg. On the
     * normal path msg stays null, and putOpt then leaves it out of the reply.
     */
    private void mergeVa(JSONObject mMomentJsonObj) {
        newTrimInstance();
        String videoPath = mMomentJsonObj.optString("videoInput");
        String audioPath = mMomentJsonObj.optString("audioInput");
        String dstFilePath = mMomentJsonObj.optString("fileOutput");
        if (TextUtils.isEmpty(videoPath) || TextUtils.isEmpty(audioPath) || TextUtils.isEmpty(dstFilePath)) {
            UniSdkUtils.e(TAG, "invalid params.");
            return;
        }
        String msg = null;
        int ret = -1;
        if (!new File(videoPath).exists() || !new File(audioPath).exists()) {
            msg = "input files not exist";
            UniSdkUtils.e(TAG, "input files not exist");
        } else {
            try {
                ret = mTrimVideo.addaudio(videoPath, audioPath, dstFilePath);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        try {
            mMomentJsonObj.putOpt("result", ret);
            mMomentJsonObj.putOpt("msg", msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        extendFuncCall(mMomentJsonObj.toString());
    }

    /**
     * Replies with result and isRecording both set to the same flag, which is false when there is
     * no recorder.
     */
    private void getRecordingState(JSONObject mMomentJsonObj) {
        boolean state = false;
        if (null != mRecorder) {
            state = mRecorder.isRecording();
        }
        UniSdkUtils.i(TAG, "isRecording: " + state);
        try {
            mMomentJsonObj.putOpt("result", state);
            mMomentJsonObj.putOpt("isRecording", state);
        } catch (Exception e) {
            e.printStackTrace();
        }
        extendFuncCall(mMomentJsonObj.toString());
    }

    /**
     * Uses param when present, otherwise a copy of the whole request minus methodId, so the
     * request's other keys reach the editor too. All eleven names must exist, and missing ones are
     * listed in array order: missing loop and end_time gives msg 'end_time,loop' not found and no
     * result. The reply is sent even after a caught exception.
     */
    private void mixAudio(JSONObject mMomentJsonObj) {
        newTrimInstance();
        int ret;
        boolean isAllExist = true;
        StringBuilder sb = new StringBuilder();
        try {
            JSONObject paramObject;
            if (mMomentJsonObj.has("param")) {
                paramObject = mMomentJsonObj.optJSONObject("param");
            } else {
                UniSdkUtils.w(TAG, "no param found, by pass the original json");
                paramObject = new JSONObject(mMomentJsonObj.toString());
                paramObject.remove("methodId");
            }
            UniSdkUtils.i(TAG, "param for mixAudio: " + paramObject);
            String[] names = new String[]{"video_path", "audio_path", "save_path",
                    "video_volume", "audio_volume", "start_time", "end_time", "loop",
                    "is_volume_ratio", "video_volume_ratio", "audio_volume_ratio"};
            for (String name : names) {
                if (!paramObject.has(name)) {
                    isAllExist = false;
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(name);
                }
            }
            if (isAllExist) {
                ret = mTrimVideo.mixAudio(paramObject);
                mMomentJsonObj.putOpt("result", ret);
            } else {
                String msg = "'" + sb.toString() + "' not found";
                mMomentJsonObj.putOpt("msg", msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        extendFuncCall(mMomentJsonObj.toString());
    }

    /**
     * The camelCase videoPath and imagePath keys are moved to the snake_case keys only when those
     * are absent. remove returns the value, so the key moves rather than being copied. video_path,
     * image_path, scale and mode must then all exist, otherwise msg lists the missing ones. result
     * is getCover's boolean.
     */
    private void createVideoCover(JSONObject mMomentJsonObj) {
        newTrimInstance();
        boolean isAllExist = true;
        StringBuilder sb = new StringBuilder();
        try {
            JSONObject paramObject;
            if (mMomentJsonObj.has("param")) {
                paramObject = mMomentJsonObj.optJSONObject("param");
            } else {
                UniSdkUtils.w(TAG, "no param found, by pass the original json");
                paramObject = new JSONObject(mMomentJsonObj.toString());
                paramObject.remove("methodId");
            }

            if (!paramObject.has("video_path") && paramObject.has("videoPath") ) {
                paramObject.putOpt("video_path", paramObject.remove("videoPath"));
            }
            if (!paramObject.has("image_path") && paramObject.has("imagePath") ) {
                paramObject.putOpt("image_path", paramObject.remove("imagePath"));
            }

            UniSdkUtils.i(TAG, "param for getCover: " + paramObject);
            String[] names = new String[]{"video_path", "image_path", "scale", "mode"};
            for (String name : names) {
                if (!paramObject.has(name)) {
                    isAllExist = false;
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(name);
                }
            }
            if (isAllExist) {
                boolean ret = mTrimVideo.getCover(paramObject);
                mMomentJsonObj.putOpt("result", ret);
            } else {
                String msg = "'" + sb.toString() + "' not found";
                mMomentJsonObj.putOpt("msg", msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        extendFuncCall(mMomentJsonObj.toString());
    }

    /**
     * Creates the editor, registers this object as its listener and builds mMainHandler in one
     * step, so the transcode callbacks have a handler only after some editor request has run.
     * Later calls return at the first check.
     */
    private void newTrimInstance() {
        if (null != mTrimVideo) {
            return;
        }
        mTrimVideo = new TrimVideo();
        mTrimVideo.setListener(this);
        mMainHandler = new CallbackMainHandler(this);
    }

    /**
     * Passes the whole request JSON to the editor, and results come back through the transcode
     * callbacks.
     */
    private void transcodeVideo(JSONObject object) {
        newTrimInstance();
        mTrimVideo.transcodeVideoByMediaCodec(object);
    }

    /**
     * Returns null when the asset cannot be opened or decoded, and the watermark code treats null
     * as a failed load.
     */
    private Bitmap getImageFromAssetsFile(String fileName)
    {
        Bitmap image = null;
        AssetManager am = myCtx.getResources().getAssets();
        try
        {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return image;
    }
}
