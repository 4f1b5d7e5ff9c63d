/*
 * One static method per statistics event, each building a map of string parameters and posting it
 * under the event's name.
 */
package com.netease.gl.glidentify.utils;

import com.netease.gl.glidentify.video.utils.DLog;

import java.util.HashMap;
import java.util.Map;

/**
 * The flow's statistics events, each posted to the log collector through DLog.postLog. Flags are
 * "1" for success or yes and "0" for failure or no; code and msg carry the server's reason.
 */
public class IDSDKLogUtils {

    /**
     * Pairs arguments as key, value, key, value: ("a", "1", "b") gives {a=1}, since a trailing key
     * without a value is dropped. Null values are stored as they are.
     */
    private static Map<String, Object> params(String... keyValues) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * duration goes into its own map; the caller's page parameters are passed as a separate fourth
     * argument.
     */
    public static void logPageView(long duration, String pageKey, Map<String, Object> pageParams) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("duration", duration);
        // Copied so later changes by the caller don't reach the posted map; null stays null.
        DLog.postLog("page_view", pageKey, map, pageParams == null ? null : new HashMap<String, Object>(pageParams));
    }

    public static void logIdentifyAuthBlackList(String result) {
        DLog.postLog("identify_auth_blacklist", params("result", result));
    }

    public static void logVideoRecordResult(String result, String type, String msg, String code) {
        DLog.postLog("video_record_result", params("result", result, "type", type, "msg", msg, "code", code));
    }

    public static void logIdentifyAuth(String type, String code, String msg) {
        DLog.postLog("identify_auth", params("type", type, "code", code, "msg", msg));
    }

    public static void logIdentifyUploadCancel() {
        // Posted with no parameters, an empty map.
        DLog.postLog("identify_upload_cancel", params());
    }

    public static void logIdentifyAuthUpload(String result, String code, String msg) {
        DLog.postLog("identify_auth_upload", params("result", result, "code", code, "msg", msg));
    }

    public static void logIdentifyImportId(String adult) {
        DLog.postLog("identify_import_id", params("adult", adult));
    }

    public static void logIdentifyGuardianGetCode(String result, String code, String msg) {
        DLog.postLog("identify_guardian_get_code", params("result", result, "code", code, "msg", msg));
    }

    public static void logIdentifyGuardianIdentified(String result, String code, String msg) {
        DLog.postLog("identify_guardian_identified", params("result", result, "code", code, "msg", msg));
    }

    public static void logAppealGuide(String status) {
        DLog.postLog("appeal_guide", params("status", status));
    }

    public static void logBackImport(String status) {
        DLog.postLog("back_import", params("status", status));
    }

    public static void logBackGame(String status) {
        DLog.postLog("back_game", params("status", status));
    }
}
