/*
 * Answers JSON requests about switching the app's launcher icon. handleCall routes each request by
 * its methodId to a reply method, which writes result, error and response fields into that same
 * request object and hands it back through sendCallback to SdkBase.extendFuncCall. The icon-info,
 * switch and exit-check replies first run the alias check in replyErrorIfAny and stop if it
 * reports a problem. A switch goes one of three ways: a JobScheduler job after a delay, a mission
 * parked in LaunchIconSwitcher.delayedMission for exit or background, or an immediate switch. Any
 * throwable escaping a reply is turned into an exception response by handleCall.
 */
package com.netease.ntunisdk.switchlaunchicon;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LaunchIconCallHandler {
    private static final String tag = "h";

    private final SdkBase sdkBase;
    /**
     * Stored as the application context; every lookup in this class goes through it rather than
     * the context passed to the constructor.
     */
    private final Context appContext;

    public LaunchIconCallHandler(Context ctx, SdkBase base) {
        appContext = ctx.getApplicationContext();
        sdkBase = base;
    }

    /**
     * Cancels the scheduled job and clears its saved prefs. A null message means success;
     * otherwise error code 999 carries the message. The response code is success either way.
     */
    private void cancelDelayedMission(JSONObject respJson) throws Exception {
        String errorMsg = LaunchIconJobScheduler.cancelPendingMission(appContext);
        if (errorMsg == null) {
            JsonResultWriter.putErrorSuccess(respJson);
        } else {
            JsonResultWriter.putErrorCodeAndMsg(respJson, 999, errorMsg);
        }
        JsonResultWriter.putRespSuccess(respJson);
        sendCallback(respJson);
    }

    /**
     * Runs LaunchIconUtil.checkAliasInfo. A non-null message answers with error code 2 and that
     * message and returns true, so callers must return at once without sending a second callback.
     * When the check passes, nothing is written and it returns false.
     */
    private boolean replyErrorIfAny(JSONObject respJson) throws Exception {
        String checkResult = LaunchIconUtil.checkAliasInfo(appContext);
        if (checkResult != null) {
            JsonResultWriter.putErrorCodeAndMsg(respJson, 2, checkResult);
            JsonResultWriter.putRespCodeAndMsg(respJson, 0, "success");
            sendCallback(respJson);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reports in result whether the current alias has an empty icon name. Below API 29 the result
     * is false with success and no alias check runs. From 29 on, the alias check runs first, and a
     * null current alias yields error 2.
     */
    private void replyAppExitCheck(JSONObject respJson) throws Exception {
        //noinspection ConstantConditions
        if (Build.VERSION.SDK_INT < 29) {
            respJson.put("result", false);
            JsonResultWriter.putErrorCodeAndMsg(respJson, 0, "success");
        } else {
            if (replyErrorIfAny(respJson)) {
                return;
            }
            IconAlias curIcon = LaunchIconUtil.getCurrentLaunchIconInfo(appContext);
            if (curIcon == null) {
                JsonResultWriter.putErrorCodeAndMsg(respJson, 2, "failed to parse alias");
            } else {
                // Only an empty iconName gives true: iconName "" yields result true, while
                // "default" yields false.
                respJson.put("result", curIcon.iconName.isEmpty());
                JsonResultWriter.putErrorCodeAndMsg(respJson, 0, "success");
            }
        }
        JsonResultWriter.putRespSuccess(respJson);
        sendCallback(respJson);
    }

    /**
     * Lists every alias as JSON in result, making two passes over the list from
     * getAllLaunchIconInfo. The first pass looks for an enabled hidden alias, and the second
     * builds the array.
     */
    private void replyAllIconInfo(JSONObject respJson) throws Exception {
        if (replyErrorIfAny(respJson)) {
            return;
        }
        List<IconAlias> allAlias = LaunchIconUtil.getAllLaunchIconInfo(appContext);
        if (allAlias == null) {
            JsonResultWriter.putErrorCodeAndMsg(respJson, 2, "failed to parse alias");
        } else {
            boolean hasEnabledHiddenIcon = false;
            for (IconAlias alias : allAlias) {
                // An alias whose icon name is empty or default_clone counts as hidden. One enabled
                // hidden alias is enough, so the loop stops at the first one.
                if (("default_clone".equals(alias.iconName) || TextUtils.isEmpty(alias.iconName)) && alias.enabled) {
                    hasEnabledHiddenIcon = true;
                    break;
                }
            }
            JSONArray resultArray = new JSONArray();
            for (IconAlias alias : allAlias) {
                // default_clone entries never appear in the output. If any hidden alias is
                // enabled, every empty-named entry is reported enabled instead; e.g. ["" off,
                // default_clone on, a off] yields ["" on, a off].
                if ("default_clone".equals(alias.iconName)) continue;
                if (TextUtils.isEmpty(alias.iconName) && hasEnabledHiddenIcon) {
                    // This changes the IconAlias objects held in the list returned by
                    // getAllLaunchIconInfo, not a copy.
                    alias.enabled = true;
                }
                JSONObject item = IconAlias.toJson(alias);
                resultArray.put(item);
            }
            respJson.put("result", resultArray);
            JsonResultWriter.putErrorCodeAndMsg(respJson, 0, "success");
        }
        JsonResultWriter.putRespSuccess(respJson);
        sendCallback(respJson);
    }

    /**
     * Returns the current alias as JSON in result after the alias check. A default_clone icon name
     * is reported as empty, matching how replyAllIconInfo hides default_clone.
     */
    private void replyCurrentIconInfo(JSONObject respJson) throws Exception {
        if (replyErrorIfAny(respJson)) {
            return;
        }
        IconAlias curIcon = LaunchIconUtil.getCurrentLaunchIconInfo(appContext);
        if (curIcon == null) {
            JsonResultWriter.putErrorCodeAndMsg(respJson, 2, "failed to parse alias");
        } else {
            if ("default_clone".equals(curIcon.iconName)) {
                curIcon.iconName = "";
            }
            JSONObject result = IconAlias.toJson(curIcon);
            respJson.put("result", result);
            JsonResultWriter.putErrorCodeAndMsg(respJson, 0, "success");
        }
        JsonResultWriter.putRespSuccess(respJson);
        sendCallback(respJson);
    }

    /**
     * Puts device facts at the top level of the response rather than under result. It makes no
     * alias check, so it answers even when the alias setup fails that check.
     */
    private void replyDeviceInfo(JSONObject respJson) throws Exception {
        respJson.put("brand", Build.BRAND);
        respJson.put("model", Build.MODEL);
        respJson.put("isEmulator", UniSdkUtils.isEmulator(appContext));
        //noinspection ConstantConditions
        respJson.put("systemApiVersion", Build.VERSION.SDK_INT);
        JsonResultWriter.putRespCodeAndMsg(respJson, 0, "success");
        JsonResultWriter.putErrorCodeAndMsg(respJson, 0, "success");
        sendCallback(respJson);
    }

    /**
     * Routes by methodId. A missing methodId becomes an empty string through optString and falls
     * to the default branch, which answers with resp code 1. Throws are left to handleCall. In
     * these replies the resp code says whether the method ran, and the err code carries its
     * outcome.
     */
    private void dispatchMethod(JSONObject requestJson) throws Throwable {
        String methodId = requestJson.optString("methodId");
        switch (methodId) {
            case "isSupported": replyIsSupported(requestJson); break;
            case "getDeviceInfo": replyDeviceInfo(requestJson); break;
            case "getCurrentLaunchIconInfo": replyCurrentIconInfo(requestJson); break;
            case "getAllLaunchIconInfo": replyAllIconInfo(requestJson); break;
            case "switchIcon": replySwitchIcon(requestJson); break;
            case "cancelDelayMission": cancelDelayedMission(requestJson); break;
            case "checkAppExitAfterIconChange": replyAppExitCheck(requestJson); break;
            default:
                JsonResultWriter.putRespCodeAndMsg(requestJson, 1, "method does not exist");
                sendCallback(requestJson);
                break;
        }
    }

    /**
     * Runs checks in a fixed order, and each can end the decision. Reject below the
     * SWITCH_LAUNCH_ICON_MIN_VERSION_LIMIT prop (default 21), above the max prop when it is
     * positive, or when IS_DSEMULATOR is 1. Accept at once when IS_MUMU is 1. Then reject if
     * UniSdkUtils.isEmulator is true, if the API is below 21, or if any supported ABI contains
     * x86.
     */
    private boolean isSupportedDevice() {
        int api = Build.VERSION.SDK_INT;
        int minApi = SdkMgr.getInst().getPropInt(
            "SWITCH_LAUNCH_ICON_MIN_VERSION_LIMIT",
            21
        );
        if (api < minApi) return false;

        int maxApi = SdkMgr.getInst().getPropInt(
            "SWITCH_LAUNCH_ICON_MAX_VERSION_LIMIT",
            0
        );
        // A positive max caps the API level: with max 30, API 33 is refused. The default 0
        // disables the cap.
        if (maxApi > 0 && api > maxApi) return false;

        boolean isDsemulator = SdkMgr.getInst().getPropInt("IS_DSEMULATOR", 0) == 1;
        SliLog.logDebug(tag, "isAvailable", "isDsemulator: ", isDsemulator);
        if (isDsemulator) return false;

        boolean isMumu = SdkMgr.getInst().getPropInt("IS_MUMU", 0) == 1;
        SliLog.logDebug(tag, "isAvailable", "isMumu: ", isMumu);
        // IS_MUMU returns true before the emulator, API 21 and x86 checks, so moving it later
        // would let those checks reject that environment.
        if (isMumu) return true;

        boolean isEmulator = UniSdkUtils.isEmulator(appContext);
        SliLog.logDebug(tag, "isAvailable", "isEmulator: ", isEmulator);
        if (isEmulator) return false;

        // This repeats the API check so that a min prop configured below 21 still cannot reach
        // Build.SUPPORTED_ABIS, which exists only from API 21.
        if (api < 21) return false;

        //noinspection ConstantConditions
        String[] arr = Build.SUPPORTED_ABIS;
        for (String a : arr) {
            // Any x86 entry rejects the device, even when another ABI is also listed.
            if (a.contains("x86")) {
                SliLog.logDebug(tag, "isAvailable", "has x86");
                return false;
            }
        }

        return true;
    }

    /**
     * Reports isSupportedDevice, the same gate replySwitchIcon applies, in result with success
     * codes.
     */
    private void replyIsSupported(JSONObject respJson) throws Exception {
        boolean isSupported = isSupportedDevice();
        respJson.put("result", isSupported);
        JsonResultWriter.putRespCodeAndMsg(respJson, 0, "success");
        JsonResultWriter.putErrorCodeAndMsg(respJson, 0, "success");
        sendCallback(respJson);
    }

    /**
     * Gates run in order: device support (err 3), alias check (err 2), target name valid (err 1),
     * current alias readable (err 2), then already on target (success, nothing done). Past these,
     * delayTime > 0 schedules a job, else executeWhenExit or executeWhenBackground park a mission,
     * else the switch runs now.
     */
    private void replySwitchIcon(JSONObject requestJson) throws Exception {
        if (!isSupportedDevice()) {
            JsonResultWriter.putRespSuccess(requestJson);
            JsonResultWriter.putErrorCodeAndMsg(requestJson, 3, "unsupported device");
            sendCallback(requestJson);
            return;
        }

        if (replyErrorIfAny(requestJson)) {
            return;
        }

        String altName = requestJson.optString("iconName");
        // Empty names, and names isDefaultIcon accepts, collapse to "default" before validation,
        // so sending "" asks for the default alias.
        if (TextUtils.isEmpty(altName) || LaunchIconUtil.isDefaultIcon(altName)) {
            altName = "default";
        }
        if (!LaunchIconUtil.containsAliasIcon(altName)) {
            SliLog.logDebug(tag, "switchIcon", "invalid iconName: ", altName);
            JsonResultWriter.putRespCodeAndMsg(requestJson, 0, "success");
            JsonResultWriter.putErrorCodeAndMsg(requestJson, 1, "invalid iconName");
            sendCallback(requestJson);
            return;
        }
        // The opt getters read missing flags as false and a missing delayTime as 0, which selects
        // the immediate path.
        boolean executeWhenExit = requestJson.optBoolean("executeWhenExit");
        boolean executeWhenBackground = requestJson.optBoolean("executeWhenBackground");
        long delayTimeSec = requestJson.optLong("delayTime");
        IconAlias curIcon = LaunchIconUtil.getCurrentLaunchIconInfo(appContext);
        if (curIcon == null) {
            JsonResultWriter.putErrorCodeAndMsg(requestJson, 2, "failed to parse alias");
            JsonResultWriter.putRespCodeAndMsg(requestJson, 0, "success");
            sendCallback(requestJson);
            return;
        }
        if (LaunchIconUtil.isSameIcon(altName, curIcon)) {
            SliLog.logDebug(tag, "switchIcon", "no need to switch icon");
            JsonResultWriter.putErrorCodeAndMsg(requestJson, 0, "success");
        } else {
            // Delay is allowed when DeviceInfo2's check passes or when Build.BRAND matches an
            // enableDelayBrands entry, ignoring case. A case-insensitive Build.MODEL match in
            // modelBlacklist then revokes it. E.g. brand "Foo" with brands ["foo"] passes, but
            // model "X1" with blacklist ["x1"] ends disallowed.
            if (delayTimeSec > 0) {
                boolean isAllowedBrand = DeviceInfo2.isGoogleDevice();
                if (!isAllowedBrand) {
                    JSONArray allowedBrands = requestJson.optJSONArray("enableDelayBrands");
                    if (allowedBrands != null && allowedBrands.length() > 0) {
                        String curBrand = Build.BRAND;
                        for (int i = 0; i < allowedBrands.length(); ++i) {
                            if (curBrand.equalsIgnoreCase(allowedBrands.getString(i))) {
                                isAllowedBrand = true;
                                break;
                            }
                        }
                    }
                }
                if (isAllowedBrand) {
                    JSONArray modelBlacklist = requestJson.optJSONArray("modelBlacklist");
                    if (modelBlacklist != null && modelBlacklist.length() > 0) {
                        String curModel = Build.MODEL;
                        for (int i = 0; i < modelBlacklist.length(); ++i) {
                            if (curModel.equalsIgnoreCase(modelBlacklist.getString(i))) {
                                isAllowedBrand = false;
                                break;
                            }
                        }
                    }
                }
                if (isAllowedBrand) {
                    // postDelayMission cancels the fixed-id job before scheduling, so only the
                    // latest delayed request stays pending.
                    String asyncErr = LaunchIconJobScheduler.postDelayMission(appContext, delayTimeSec, altName);
                    if (asyncErr != null) {
                        JsonResultWriter.putErrorCodeAndMsg(requestJson, 999, asyncErr);
                    }
                } else {
                    JsonResultWriter.putErrorCodeAndMsg(requestJson, 999, "can't use delay mission");
                }
            } else {
                // Both timings may be set. The mission then runs at the first
                // LaunchIconSwitcher.switchIcon call with a matching reason, which clears it. A
                // new mission replaces any earlier one in the static field.
                boolean executeDelay = executeWhenExit || executeWhenBackground;
                if (executeDelay) {
                    ActivityExitInfo mission = new ActivityExitInfo();
                    mission.name = altName;
                    if (executeWhenExit) {
                        mission.exitReasons.add(ActivityExitInfo.ExitReason.EXIT);
                    }
                    if (executeWhenBackground) {
                        mission.exitReasons.add(ActivityExitInfo.ExitReason.BACKGROUND);
                    }
                    LaunchIconSwitcher.delayedMission = mission;
                }
                SliLog.logDebug(tag, "switchIcon", "executeDelay: ", executeDelay);
                if (!executeDelay) {
                    // Passes the current alias fetched above. A null return means success, and any
                    // message becomes err 999.
                    String syncErr = LaunchIconUtil.switchIconAndExit(appContext, altName, false, curIcon);
                    if (syncErr == null) {
                        JsonResultWriter.putErrorCodeAndMsg(requestJson, 0, "success");
                    } else {
                        JsonResultWriter.putErrorCodeAndMsg(requestJson, 999, syncErr);
                    }
                }
            }
        }
        JsonResultWriter.putRespCodeAndMsg(requestJson, 0, "success");
        sendCallback(requestJson);
    }

    /**
     * Serializes the whole object, request fields included, for SdkBase.extendFuncCall. Failures
     * are logged and swallowed, so callers see no exception from the callback itself.
     */
    public void sendCallback(JSONObject respJson) {
        try {
            SliLog.logDebug(tag, "callback", "extendFuncCall: ", respJson);
            sdkBase.extendFuncCall(respJson.toString());
        } catch (Exception e) {
            SliLog.logError(tag, "callback", e);
        }
    }

    /**
     * Public entry point. Any Throwable from dispatch, Errors included, is recorded on the request
     * by putRespException and sent back. A failure while reporting is dropped, so handleCall
     * itself never throws.
     */
    public void handleCall(JSONObject requestJson) {
        try {
            dispatchMethod(requestJson);
        } catch (Throwable e) {
            try {
                if (UniSdkUtils.isDebug) e.printStackTrace();
                JsonResultWriter.putRespException(requestJson, e);
                sendCallback(requestJson);
            } catch (Throwable ignored) {}
        }
    }
}
