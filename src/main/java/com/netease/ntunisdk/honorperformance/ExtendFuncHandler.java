/*
 * Takes JSON requests from the SDK, sends each by "methodId" to a call on the Honor GameManager,
 * and writes the outcome back into the same JSON object, which goes out through
 * SdkBase.extendFuncCall. "isPerformanceValid" has to come first: it registers the game using the
 * version strings and sets funcAvailable. Every other handler checks that flag before doing
 * anything, and unregisterGame clears it again. Each numeric field is read with a MIN_VALUE
 * default, so an absent field can be told apart from a real value. The class is also the
 * GameCallBack given at registration, and it passes phone info updates back to the SDK in the same
 * JSON shape.
 */
package com.netease.ntunisdk.honorperformance;

import android.os.Bundle;
import android.text.TextUtils;

import com.hihonor.mcs.system.game.GameManager;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.honorperformance.utils.ExtendFuncCallbackUtil;
import com.netease.ntunisdk.honorperformance.utils.HpLog;
import com.netease.ntunisdk.honorperformance.utils.SceneHintConverter;
import com.netease.ntunisdk.honorperformance.utils.ValueChecker;

import org.json.JSONObject;

/**
 * Implementing GameCallBack lets registerGame pass this instance to GameManager, so later phone
 * info callbacks come back to onPhoneInfoUpdated.
 */
public class ExtendFuncHandler implements GameManager.GameCallBack {
    private static final int DEFAULT_VALUE_INT = Integer.MIN_VALUE;
    private static final long DEFAULT_VALUE_LONG = Long.MIN_VALUE;
    private static final String TAG = "ExtendFuncHandler";
    /**
     * This is true only after a successful registerGame. It is written by checkHonorPerfSupport
     * and unregisterGame and read by every other handler. It is volatile so a write from one
     * thread is seen by callbacks or requests on another.
     */
    private volatile boolean funcAvailable;
    private final SdkBase sdkInst;

    public ExtendFuncHandler(SdkBase sdkBase) {
        this.sdkInst = sdkBase;
    }

    /**
     * This overwrites funcAvailable on every call, so a later call with missing versions turns the
     * feature off again. The reply reuses the request object, sets "tag" to the SDK channel and
     * "result" to the flag. If an exception is thrown here, it is only logged and no reply is
     * sent.
     */
    private void checkHonorPerfSupport(JSONObject jSONObject) {
        try {
            // optString returns an empty string for a missing key, and registerGame treats that as
            // "do not register", so the result is false.
            this.funcAvailable = registerGame(jSONObject.optString("majorVersion"), jSONObject.optString("minVersion"));
            HpLog.d(TAG, "checkHonorPerfSupport", "funcAvailable: ", Boolean.valueOf(this.funcAvailable));
            jSONObject.put("methodId", "isPerformanceValid");
            jSONObject.put("tag", this.sdkInst.getChannel());
            jSONObject.put("result", this.funcAvailable);
            ExtendFuncCallbackUtil.injectRespSuccess(jSONObject);
            ExtendFuncCallbackUtil.injectNoError(jSONObject);
            this.sdkInst.extendFuncCall(jSONObject.toString());
        } catch (Exception e) {
            HpLog.e2(TAG, "checkHonorPerfSupport", e);
        }
    }

    /**
     * Only "id" is required and checked against the sentinel. Any other int, including negatives,
     * goes straight to GameManager.
     */
    private void clearTPHotCtrlArea(JSONObject jSONObject) throws Exception {
        if (injectFuncUnavailableThenReturn(jSONObject)) {
            return;
        }
        int optInt = jSONObject.optInt("id", Integer.MIN_VALUE);
        if (optInt == Integer.MIN_VALUE) {
            injectParamErrorThenReturn(jSONObject, "id");
            return;
        }
        GameManager.getGameManager().clearTPHotCtrlArea(optInt);
        ExtendFuncCallbackUtil.injectRespSuccess(jSONObject);
        ExtendFuncCallbackUtil.injectNoError(jSONObject);
        this.sdkInst.extendFuncCall(jSONObject.toString());
    }

    // Reports an error to the caller and returns true when the game is not registered.
    private boolean injectFuncUnavailableThenReturn(JSONObject jSONObject) throws Exception {
        if (this.funcAvailable) {
            return false;
        }
        // Error code 1 is added before the response marker, and unlike the parameter-error path,
        // injectNoError is not called here.
        ExtendFuncCallbackUtil.injectErrorInfo(jSONObject, 1, "honor performance unavailable");
        ExtendFuncCallbackUtil.injectRespSuccess(jSONObject);
        this.sdkInst.extendFuncCall(jSONObject.toString());
        return true;
    }

    /**
     * This only sends the reply naming the bad field. Execution does not stop here, so every
     * caller returns right after calling it.
     */
    private void injectParamErrorThenReturn(JSONObject jSONObject, String str) throws Exception {
        ExtendFuncCallbackUtil.injectParamError(jSONObject, str);
        ExtendFuncCallbackUtil.injectNoError(jSONObject);
        this.sdkInst.extendFuncCall(jSONObject.toString());
    }

    /**
     * Both version strings must be non-empty, or GameManager is never called. Any exception from
     * GameManager is logged and gives false, so a failed registration looks the same as an
     * unsupported device.
     */
    private boolean registerGame(String str, String str2) {
        boolean z = false;
        try {
            HpLog.d(TAG, "registerGame", "majorVersion: ", str);
            HpLog.d(TAG, "registerGame", "minVersion: ", str2);
            if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(str2)) {
                z = GameManager.getGameManager().registerGame(str, str2, this);
            }
        } catch (Exception e) {
            HpLog.e2(TAG, "registerGame", e);
        }
        return z;
    }

    /**
     * Both fields are optional: only those present are validated and put into the Bundle. The
     * first invalid one stops the request before GameManager is called. If neither is present, an
     * empty Bundle is still sent.
     */
    private void setRemindTime(JSONObject jSONObject) throws Exception {
        if (injectFuncUnavailableThenReturn(jSONObject)) {
            return;
        }
        Bundle bundle = new Bundle();
        int optInt = jSONObject.optInt("reBirth", Integer.MIN_VALUE);
        if (optInt != Integer.MIN_VALUE) {
            if (ValueChecker.isInvalidReBirth(optInt)) {
                injectParamErrorThenReturn(jSONObject, "reBirth");
                return;
            }
            bundle.putInt("reBirth", optInt);
        }
        int optInt2 = jSONObject.optInt("launch", Integer.MIN_VALUE);
        if (optInt2 != Integer.MIN_VALUE) {
            if (ValueChecker.isInvalidLaunch(optInt2)) {
                injectParamErrorThenReturn(jSONObject, "launch");
                return;
            }
            bundle.putInt("launch", optInt2);
        }
        GameManager.getGameManager().setRemindTime(bundle);
        ExtendFuncCallbackUtil.injectRespSuccess(jSONObject);
        ExtendFuncCallbackUtil.injectNoError(jSONObject);
        this.sdkInst.extendFuncCall(jSONObject.toString());
    }

    /**
     * The status, type and scene are checked in that order, and a null from the converter means
     * the value is rejected. The scene is converted against the type, so the same scene number can
     * be valid for one type and not another. GameManager gets the values in the order type, scene,
     * status, which differs from the order they are checked.
     */
    private void setSceneHint(JSONObject jSONObject) throws Exception {
        if (injectFuncUnavailableThenReturn(jSONObject)) {
            return;
        }
        int optInt = jSONObject.optInt("status", Integer.MIN_VALUE);
        String converterStatus = SceneHintConverter.converterStatus(optInt);
        HpLog.d(TAG, "setSceneHint", "statusStr: ", converterStatus);
        if (converterStatus == null) {
            injectParamErrorThenReturn(jSONObject, "status");
            return;
        }
        int optInt2 = jSONObject.optInt("type", Integer.MIN_VALUE);
        String converterType = SceneHintConverter.converterType(optInt2);
        HpLog.d(TAG, "setSceneHint", "typeStr: ", converterType);
        if (converterType == null) {
            injectParamErrorThenReturn(jSONObject, "type");
            return;
        }
        int optInt3 = jSONObject.optInt("scene", Integer.MIN_VALUE);
        String converterScene = SceneHintConverter.converterScene(optInt2, optInt3);
        HpLog.d(TAG, "setSceneHint", "sceneStr: ", converterScene);
        if (converterScene == null) {
            injectParamErrorThenReturn(jSONObject, "scene");
            return;
        }
        // An empty scene string means the type carries no scene
        if ("".equals(converterScene)) {
            optInt3 = 0;
        }
        GameManager.getGameManager().setSceneHint(optInt2, optInt3, optInt);
        ExtendFuncCallbackUtil.injectRespSuccess(jSONObject);
        ExtendFuncCallbackUtil.injectNoError(jSONObject);
        this.sdkInst.extendFuncCall(jSONObject.toString());
    }

    /**
     * The fields id, x, y and r are required, and an absent one gives a parameter error naming it.
     * "level" is not checked for the sentinel: an absent level reaches isInvalidLevel as
     * Integer.MIN_VALUE, so ValueChecker alone decides whether that is accepted.
     */
    private void setTPHotCtrlArea(JSONObject jSONObject) throws Exception {
        if (injectFuncUnavailableThenReturn(jSONObject)) {
            return;
        }
        int optInt = jSONObject.optInt("id", Integer.MIN_VALUE);
        if (optInt == Integer.MIN_VALUE) {
            injectParamErrorThenReturn(jSONObject, "id");
            return;
        }
        long optLong = jSONObject.optLong("x", Long.MIN_VALUE);
        if (optLong == Long.MIN_VALUE) {
            injectParamErrorThenReturn(jSONObject, "x");
            return;
        }
        long optLong2 = jSONObject.optLong("y", Long.MIN_VALUE);
        if (optLong2 == Long.MIN_VALUE) {
            injectParamErrorThenReturn(jSONObject, "y");
            return;
        }
        long optLong3 = jSONObject.optLong("r", Long.MIN_VALUE);
        if (optLong3 == Long.MIN_VALUE) {
            injectParamErrorThenReturn(jSONObject, "r");
            return;
        }
        int optInt2 = jSONObject.optInt("level", Integer.MIN_VALUE);
        if (ValueChecker.isInvalidLevel(optInt2)) {
            injectParamErrorThenReturn(jSONObject, "level");
            return;
        }
        GameManager.getGameManager().setTPHotCtrlArea(optInt, optLong, optLong2, optLong3, optInt2);
        ExtendFuncCallbackUtil.injectRespSuccess(jSONObject);
        ExtendFuncCallbackUtil.injectNoError(jSONObject);
        this.sdkInst.extendFuncCall(jSONObject.toString());
    }

    /**
     * This needs a registered game. Once the flag is cleared, every handler except
     * isPerformanceValid replies "unavailable" until registration succeeds again.
     */
    private void unregisterGame(JSONObject jSONObject) throws Exception {
        if (injectFuncUnavailableThenReturn(jSONObject)) {
            return;
        }
        GameManager.getGameManager().unregisterGame();
        this.funcAvailable = false;
        ExtendFuncCallbackUtil.injectRespSuccess(jSONObject);
        ExtendFuncCallbackUtil.injectNoError(jSONObject);
        this.sdkInst.extendFuncCall(jSONObject.toString());
    }

    /**
     * Five optional settings are checked in the order fps, resolution, picQuality, antiAliasing,
     * shadow. For example, a valid fps and an invalid shadow give a "shadow" parameter error, and
     * the partly filled Bundle is thrown away without being sent.
     */
    private void updateGameSetting(JSONObject jSONObject) throws Exception {
        if (injectFuncUnavailableThenReturn(jSONObject)) {
            return;
        }
        Bundle bundle = new Bundle();
        int optInt = jSONObject.optInt("fps", Integer.MIN_VALUE);
        if (optInt != Integer.MIN_VALUE) {
            if (ValueChecker.isInvalidFps(optInt)) {
                injectParamErrorThenReturn(jSONObject, "fps");
                return;
            }
            bundle.putInt("fps", optInt);
        }
        int optInt2 = jSONObject.optInt("resolution", Integer.MIN_VALUE);
        if (optInt2 != Integer.MIN_VALUE) {
            if (ValueChecker.isInvalidResolution(optInt2)) {
                injectParamErrorThenReturn(jSONObject, "resolution");
                return;
            }
            bundle.putInt("resolution", optInt2);
        }
        int optInt3 = jSONObject.optInt("picQuality", Integer.MIN_VALUE);
        if (optInt3 != Integer.MIN_VALUE) {
            if (ValueChecker.isInvalidPicQuality(optInt3)) {
                injectParamErrorThenReturn(jSONObject, "picQuality");
                return;
            }
            bundle.putInt("picQuality", optInt3);
        }
        int optInt4 = jSONObject.optInt("antiAliasing", Integer.MIN_VALUE);
        if (optInt4 != Integer.MIN_VALUE) {
            if (ValueChecker.isInvalidAntiAliasing(optInt4)) {
                injectParamErrorThenReturn(jSONObject, "antiAliasing");
                return;
            }
            bundle.putInt("antiAliasing", optInt4);
        }
        int optInt5 = jSONObject.optInt("shadow", Integer.MIN_VALUE);
        if (optInt5 != Integer.MIN_VALUE) {
            if (ValueChecker.isInvalidShadow(optInt5)) {
                injectParamErrorThenReturn(jSONObject, "shadow");
                return;
            }
            bundle.putInt("shadow", optInt5);
        }
        GameManager.getGameManager().updateGameSetting(bundle);
        ExtendFuncCallbackUtil.injectRespSuccess(jSONObject);
        ExtendFuncCallbackUtil.injectNoError(jSONObject);
        this.sdkInst.extendFuncCall(jSONObject.toString());
    }

    /**
     * Unlike the other Bundle handlers, the checks here are inline: zero is accepted and only
     * negatives are rejected. For example, {"playerCount":4,"latency":-1} gives a "latency" error
     * and no status update, even though playerCount was valid.
     */
    private void updateGameStatus(JSONObject jSONObject) throws Exception {
        if (injectFuncUnavailableThenReturn(jSONObject)) {
            return;
        }
        Bundle bundle = new Bundle();
        int optInt = jSONObject.optInt("playerCount", Integer.MIN_VALUE);
        if (optInt != Integer.MIN_VALUE) {
            if (optInt < 0) {
                injectParamErrorThenReturn(jSONObject, "playerCount");
                return;
            }
            bundle.putInt("playerCount", optInt);
        }
        int optInt2 = jSONObject.optInt("latency", Integer.MIN_VALUE);
        if (optInt2 != Integer.MIN_VALUE) {
            if (optInt2 < 0) {
                injectParamErrorThenReturn(jSONObject, "latency");
                return;
            }
            bundle.putInt("latency", optInt2);
        }
        GameManager.getGameManager().updateGameStatus(bundle);
        ExtendFuncCallbackUtil.injectRespSuccess(jSONObject);
        ExtendFuncCallbackUtil.injectNoError(jSONObject);
        this.sdkInst.extendFuncCall(jSONObject.toString());
    }

    /**
     * This is the single entry point. "isPerformanceValid" is handled whatever the "channel" field
     * says. Every other method runs only when "channel" equals the SDK's own channel; otherwise
     * the request is dropped with no reply.
     */
    public void extendFunc(String str) {
        try {
            HpLog.d(TAG, "extendFunc", "json: ", str);
            JSONObject jSONObject = new JSONObject(str);
            String optString = jSONObject.optString("methodId");
            if ("isPerformanceValid".equals(optString)) {
                checkHonorPerfSupport(jSONObject);
                return;
            }
            String optString2 = jSONObject.optString("channel");
            if (this.sdkInst.getChannel().equals(optString2)) {
                int c;
                // The first switch turns the method name into an index, and the second switch
                // calls the matching handler. A name not listed gets -1 and the "method not found"
                // reply.
                switch (optString) {
                    case "unregisterGame":
                        c = 0;
                        break;
                    case "setSceneHint":
                        c = 1;
                        break;
                    case "updateGameSetting":
                        c = 2;
                        break;
                    case "updateGameStatus":
                        c = 3;
                        break;
                    case "setRemindTime":
                        c = 4;
                        break;
                    case "setTPHotCtrlArea":
                        c = 5;
                        break;
                    case "clearTPHotCtrlArea":
                        c = 6;
                        break;
                    default:
                        c = -1;
                        break;
                }
                switch (c) {
                    case 0:
                        unregisterGame(jSONObject);
                        return;
                    case 1:
                        setSceneHint(jSONObject);
                        return;
                    case 2:
                        updateGameSetting(jSONObject);
                        return;
                    case 3:
                        updateGameStatus(jSONObject);
                        return;
                    case 4:
                        setRemindTime(jSONObject);
                        return;
                    case 5:
                        setTPHotCtrlArea(jSONObject);
                        return;
                    case 6:
                        clearTPHotCtrlArea(jSONObject);
                        return;
                    default:
                        // Code 1 goes in as response info with a fixed message saying the method
                        // does not exist. Error info stays clear through injectNoError.
                        ExtendFuncCallbackUtil.injectRespInfo(jSONObject, 1, "方法不存在");
                        ExtendFuncCallbackUtil.injectNoError(jSONObject);
                        this.sdkInst.extendFuncCall(jSONObject.toString());
                        return;
                }
            }
        } catch (Exception e) {
            // This catches JSON parse failures and any exception a handler throws. The reply is
            // rebuilt from the original string, so fields a handler had already added are lost. If
            // the string itself cannot be parsed, the second parse fails too and nothing is sent.
            HpLog.e2(TAG, "extendFunc", e);
            try {
                JSONObject jSONObject2 = new JSONObject(str);
                ExtendFuncCallbackUtil.injectExceptionInfo(jSONObject2, e);
                ExtendFuncCallbackUtil.injectNoError(jSONObject2);
                this.sdkInst.extendFuncCall(jSONObject2.toString());
            } catch (Exception e2) {
                HpLog.e2(TAG, "extendFunc", e2);
            }
        }
    }

    /**
     * GameManager calls this after registerGame has been given this instance. It builds a new
     * message rather than answering a request, carrying the channel, a fixed methodId and the raw
     * info string, and sends it through the same extendFuncCall path as the replies.
     */
    @Override
    public void onPhoneInfoUpdated(String str) {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("channel", this.sdkInst.getChannel());
            jSONObject.put("methodId", "onPhoneInfoUpdated");
            jSONObject.put("info", str);
            ExtendFuncCallbackUtil.injectRespSuccess(jSONObject);
            ExtendFuncCallbackUtil.injectNoError(jSONObject);
            this.sdkInst.extendFuncCall(jSONObject.toString());
        } catch (Exception e) {
            HpLog.e2(TAG, "onPhoneInfoUpdated", e);
        }
    }
}
