/*
 * Dispatches JSON commands to the device performance helper and answers each one through a
 * LibJsonCallbackListener. handleFuncJson parses the request, filters it by channel and switches
 * on methodId. It calls gameHelper, then writes result, respCode and respMsg into the same request
 * object before sending it back. Unknown methodIds go to the NetBooster made by createNetBooster,
 * which then owns the reply. Hardware and level names are uppercased and checked against fixed
 * string sets before enum lookup. Apart from netBooster, the only mutable shared state is the
 * thermal listener, which allows one registration until it is unregistered.
 */
package com.netease.ntunisdk.xmperlib;

import android.content.Context;

import com.netease.ntunisdk.xmperlib.net.NetBooster;
import com.netease.ntunisdk.xmperlib.net.Util;
import com.xiaomi.gamesdk.GameHelper;
import com.xiaomi.gamesdk.HardwareEnum;
import com.xiaomi.gamesdk.LevelEnum;
import com.xiaomi.gamesdk.listener.ThermalChangedListener;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class MiPerf {
    /**
     * Only names in this set reach HardwareEnum.valueOf, which throws IllegalArgumentException for
     * a name that is not one of its constants.
     */
    private final HashSet<String> hardwareTypeSet = new HashSet<>(Arrays.asList("CPU", "GPU", "MEM", "IO", "MOBILE", "WIFI"));
    /**
     * Same guard for LevelEnum.valueOf in boostGame and tagThread.
     */
    private final HashSet<String> levelTypeSet = new HashSet<>(Arrays.asList("LEVEL_NORMAL", "LEVEL_MID", "LEVEL_HIGH"));
    private static final String TAG = "MiPerf";
    private static final String CHANNEL = "xiaomi_performance";
    /**
     * Set only by createNetBooster. The default branch of handleFuncJson dereferences it, so
     * createNetBooster must run before any methodId not handled by the switch arrives.
     */
    private NetBooster netBooster;

    private final GameHelper gameHelper = GameHelper.getInstance();

    private MiPerf() {
    }

    private boolean checkHardwareTypeStr(String str) {
        return hardwareTypeSet.contains(str);
    }

    private boolean checkLevelTypeStr(String str) {
        return levelTypeSet.contains(str);
    }

    /**
     * Volatile so that double-checked locking in getInstance publishes a fully built instance. The
     * second null check inside the lock stops two threads that both saw null from each creating
     * one.
     */
    private static volatile MiPerf miPerf;
    public static MiPerf getInstance() {
        if (miPerf == null) {
            synchronized (MiPerf.class) {
                if (miPerf == null) {
                    miPerf = new MiPerf();
                }
            }
        }
        return miPerf;
    }

    /**
     * Needs a nested object under "json" and a hardwareType that is in the set after uppercasing.
     * For example, {"hardwareType":"gpu","json":{"a":1}} passes GPU and the text {"a":1} to
     * gameHelper and returns true. A missing "json", or the type "disk", returns false without
     * calling it.
     */
    public boolean applyHardwareResource(JSONObject json) {
        boolean ret = false;
        JSONObject jsonObject = json.optJSONObject("json");
        if (jsonObject != null) {
            String hardwareTypeStr = json.optString("hardwareType").toUpperCase();
            if (checkHardwareTypeStr(hardwareTypeStr)) {
                HardwareEnum hardwareEnum = HardwareEnum.valueOf(hardwareTypeStr);
                gameHelper.applyHardwareResource(hardwareEnum, jsonObject.toString());
                ret = true;
            }
        }
        return ret;
    }

    public void createNetBooster(Context context) {
        netBooster = new NetBooster(context);
    }

    public String getSdkVersion() {
        return gameHelper.getSdkVersion();
    }

    /**
     * Non-null means a listener is registered; unregister sets it back to null so that a later
     * register can succeed.
     */
    private ThermalChangedListener thermalChangedListener;
    /**
     * Replies through callbackListener on every handled path except four: null arguments, a
     * request filtered out by channel, the default branch, and input that is not JSON object text
     * (the retry parse in the catch fails too, so no reply is sent). args is passed only to
     * netBooster.
     */
    public void handleFuncJson(String incomeJsonString, final LibJsonCallbackListener callbackListener, Object...args) {

        if (incomeJsonString == null || callbackListener == null) {
            return;
        }

        JSONObject json = null;
        try {
            json = new JSONObject(incomeJsonString);
            // 检查标签是否匹配
            String channel = json.optString("channel");
            String methodId = json.optString("methodId");
            // A request passes when channel equals CHANNEL, or when methodId is isPerformanceValid
            // whatever its channel. For example, channel "other" with methodId getSdkVersion
            // returns with no reply.
            if (!CHANNEL.equals(channel) && !"isPerformanceValid".equals(methodId)) {
                return;
            }
            // Cleared only by the default branch, whose reply comes from netBooster instead of the
            // common reply block below.
            boolean respCodeMsg = true;
            int respCode = 0;
            String respMsg = "success";
            // 开始执行function
            switch (methodId) {
                case "isPerformanceValid":
                    // Also stamps the tag, so a caller that sent another channel learns which
                    // channel answered.
                    json.putOpt("result", gameHelper.isSupportedGame());
                    json.putOpt("tag", CHANNEL);
                    break;
                case "getSdkVersion":
                    json.putOpt("result", gameHelper.getSdkVersion());
                    break;
                case "getJoyoseVersion":
                    json.putOpt("result", gameHelper.getJoyoseVersion());
                    break;
                case "isSupportedGame":
                    json.putOpt("result", gameHelper.isSupportedGame());
                    break;
                case "updateGameInfo": {
                    JSONObject info = json.optJSONObject("info");
                    if (info != null) {
                        gameHelper.updateGameInfo(info.toString());
                    } else {
                        respCode = UniFiledConst.paramError;
                        respMsg = "\"info\" in the format of json is required";
                    }
                    LogUtil.d(TAG, "call updateGameInfo succeeded");
                    break;
                }
                case "applyHardwareResource":
                    if (applyHardwareResource(json)) {
                        LogUtil.d(TAG, "call applyHardwareResource succeeded");
                    } else {
                        LogUtil.d(TAG, "call applyHardwareResource failed");
                        respCode = UniFiledConst.paramError;
                        respMsg = "hardwareType or json is illegal";
                    }
                    break;
                case "queryDeviceId":
                    json.putOpt("result", gameHelper.queryDeviceId());
                    break;
                case "queryMobileNetwork":
                    json.putOpt("result", gameHelper.queryMobileNetwork());
                    break;
                case "launchCompleted":
                    gameHelper.launchCompleted();
                    LogUtil.d(TAG, "call launchCompleted succeeded");
                    break;
                case "gameUpdating":
                    if (json.has("updating")) {
                        // getBoolean throws JSONException when the value cannot be read as a
                        // boolean, and the outer catch turns that into an exception reply rather
                        // than a paramError one.
                        gameHelper.gameUpdating(json.getBoolean("updating"));
                    } else {
                        respCode = UniFiledConst.paramError;
                        respMsg = "need updating";
                    }
                    LogUtil.d(TAG, "call gameUpdating succeeded");
                    break;
                case "gameLoading":
                    if (json.has("loading")) {
                        gameHelper.gameLoading(json.getBoolean("loading"));
                    } else {
                        respCode = UniFiledConst.paramError;
                        respMsg = "need loading";
                    }
                    LogUtil.d(TAG, "call gameLoading succeeded");
                    break;
                case "battleStart":
                    if (json.has("start")) {
                        gameHelper.battleStart(json.getBoolean("start"));
                    } else {
                        respCode = UniFiledConst.paramError;
                        respMsg = "need start";
                    }
                    LogUtil.d(TAG, "call battleStart succeeded");
                    break;
                case "registerThermalChangedListener":
                    // A second register while one is active is refused with invalidRegisterOrBind,
                    // and the first listener and its callback target stay in place.
                    if (thermalChangedListener != null) {
                        respCode = UniFiledConst.invalidRegisterOrBind;
                        respMsg = "already registered";
                        LogUtil.i(TAG, "ThermalChangedListener is already registered");
                        break;
                    }
                    // A separate copy of the request, so thermal events do not carry the result,
                    // respCode and respMsg written into json for this registration reply. Every
                    // event reuses this same copy and overwrites thermalLevel, and events always
                    // go to the callbackListener of the registering call.
                    final JSONObject jsonChangedListener=new JSONObject(incomeJsonString);
                    thermalChangedListener = new ThermalChangedListener() {
                        @Override
                        public void onChanged(int i) {
                            try {
                                jsonChangedListener.put("thermalLevel", i);
                                Util.putSuccessfulCodeMessage(jsonChangedListener);
                                callbackListener.callback(jsonChangedListener.toString());
                            } catch (JSONException ignore) { }
                        }
                    };
                    gameHelper.registerThermalChangedListener(thermalChangedListener);
                    LogUtil.d(TAG, "call registerThermalChangedListener succeeded");
                    break;
                case "unregisterThermalChangedListener":
                    if (thermalChangedListener == null) {
                        respCode = UniFiledConst.invalidUnregisterOrDisable;
                        respMsg = "Not yet registered, or already unregistered";
                        LogUtil.i(TAG, "ThermalChangedListener is already unregistered");
                        break;
                    }
                    // Passes the exact instance that was registered, then clears the field.
                    gameHelper.unregisterThermalChangedListener(thermalChangedListener);
                    thermalChangedListener = null;
                    LogUtil.d(TAG, "call unregisterThermalChangedListener succeeded");
                    break;
                case "heavyScene":
                    if (json.has("start") && json.has("timeout")) {
                        // Unlike getBoolean above, optBoolean and optInt fall back to false and 0
                        // for values of the wrong type, so such input still calls the helper
                        // instead of failing.
                        gameHelper.heavyScene(json.optBoolean("start"), json.optInt("timeout"));
                        LogUtil.d(TAG, "call heavyScene succeeded");
                    } else {
                        LogUtil.e(TAG, "start or timeout is empty");
                        respCode = UniFiledConst.paramError;
                        respMsg = "need start and timeout";
                    }
                    break;
                case "lightScene":
                    if (json.has("start") && json.has("timeout")) {
                        gameHelper.lightScene(json.optBoolean("start"), json.optInt("timeout"));
                        LogUtil.d(TAG, "call lightScene succeeded");
                    } else {
                        LogUtil.e(TAG, "start or timeout is empty");
                        respCode = UniFiledConst.paramError;
                        respMsg = "need start and timeout";
                    }
                    break;
                case "boostGame":
                    if (json.has("hardwareType") && json.has("levelType")
                            && json.has("timeout")) {
                        // Both names are uppercased before the set check, so "cpu" and
                        // "level_high" are accepted; an unknown name gives paramError without
                        // calling the helper.
                        String hardwareTypeStr = json.optString("hardwareType").toUpperCase();
                        String levelTypeStr = json.optString("levelType").toUpperCase();
                        if (checkHardwareTypeStr(hardwareTypeStr) && checkLevelTypeStr(levelTypeStr)) {
                            HardwareEnum hardwareEnum = HardwareEnum.valueOf(hardwareTypeStr);
                            LevelEnum levelEnum = LevelEnum.valueOf(levelTypeStr);
                            gameHelper.boostGame(hardwareEnum, levelEnum, json.optInt("timeout"));
                            LogUtil.d(TAG, "call boostGame succeeded");
                        } else {
                            respCode = UniFiledConst.paramError;
                            respMsg = "hardwareType or levelType is illegal";
                        }
                    } else {
                        LogUtil.e(TAG, "hardwareType or levelType or timeout is empty");
                        respCode = UniFiledConst.paramError;
                        respMsg = "need hardwareType and levelType and timeout";
                    }
                    break;
                case "stopBoostGame":
                    if (json.has("hardwareType")) {
                        String hardwareTypeStr = json.optString("hardwareType").toUpperCase();
                        if (checkHardwareTypeStr(hardwareTypeStr)) {
                            HardwareEnum hardwareEnum = HardwareEnum.valueOf(hardwareTypeStr);
                            gameHelper.stopBoostGame(hardwareEnum);
                            LogUtil.d(TAG, "call stopBoostGame succeeded");
                        } else {
                            respCode = UniFiledConst.paramError;
                            respMsg = "hardwareType is illegal";
                        }
                    } else {
                        LogUtil.e(TAG, "hardwareType is empty");
                        respCode = UniFiledConst.paramError;
                        respMsg = "need hardwareType";
                    }
                    break;
                case "tagThread":
                    // All three keys must be present; tid is read with optInt, so a non-numeric
                    // tid becomes 0.
                    if (json.has("hardwareType") && json.has("levelType")
                            && json.has("tid")) {
                        String hardwareTypeStr = json.optString("hardwareType").toUpperCase();
                        String levelTypeStr = json.optString("levelType").toUpperCase();
                        if (checkHardwareTypeStr(hardwareTypeStr) && checkLevelTypeStr(levelTypeStr)) {
                            HardwareEnum hardwareEnum = HardwareEnum.valueOf(hardwareTypeStr);
                            LevelEnum levelEnum = LevelEnum.valueOf(levelTypeStr);
                            gameHelper.tagThread(json.optInt("tid"), hardwareEnum, levelEnum);
                            LogUtil.d(TAG, "call tagThread succeeded");
                        } else {
                            respCode = UniFiledConst.paramError;
                            respMsg = "hardwareType or levelType is illegal";
                        }
                    } else {
                        LogUtil.e(TAG, "hardwareType or levelType or tid is empty");
                        respCode = UniFiledConst.paramError;
                        respMsg = "need hardwareType and levelType and tid";
                    }
                    break;
                case "getGameMode":
                    json.putOpt("result", gameHelper.getGameMode());
                    break;
                case "querySystemInfo":
                    // type is read with optInt, so a non-numeric value queries type 0.
                    if (json.has("type")) {
                        json.putOpt("result", gameHelper.querySystemInfo(json.optInt("type")));
                    } else {
                        LogUtil.e(TAG, "type is empty");
                        respCode = UniFiledConst.paramError;
                        respMsg = "need type";
                    }
                    break;
                default:
                    respCodeMsg = false;
                    // This branch sends no reply itself and hands methodId, json, callbackListener
                    // and args to NetBooster.
                    netBooster.handleFuncJson(methodId, json, callbackListener, args);
                    break;
            }
            // Common reply: the original request fields plus any result, with respCode 0 and
            // "success" unless a branch set a UniFiledConst error code.
            if (respCodeMsg) {
                json.putOpt(UniFiledConst.respCode, respCode);
                json.putOpt(UniFiledConst.respMsg, respMsg);
                callbackListener.callback(json.toString());
            }
        } catch (JSONException e) {
            if (LogUtil.isDebug) {
                e.printStackTrace();
            }
            LogUtil.e(TAG, "e: " + e.getMessage());
            // Reparses the original text, so fields added before the failure are dropped. If the
            // text was never valid JSON this throws too, and because that exception is ignored the
            // caller gets no callback.
            try {
                json = new JSONObject(incomeJsonString);
                Util.putException(json, e);
                callbackListener.callback(json.toString());
            } catch (JSONException ignore) { }
        }
    }
}
