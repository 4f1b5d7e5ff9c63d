/*
 * Holds the module's static switches and the reply codes that formatResult writes into a JSON
 * answer as respCode and respMsg.
 */
package com.netease.ntunisdk.modules.personalinfolist;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The personal-info-list module's flags (set from the packaged config) and reply codes.
 */
public class PILConstant {
    /** EB "1" in the config: an overseas package. */
    public static boolean isOversea = false;
    /** DISABLE_PIL_REPORT "1" in the config turns reporting off. */
    public static boolean isReport = true;

    /**
     * Each constant pairs a numeric respCode with its message; e.g. formatResult(result,
     * NO_EXIST_METHOD) puts respCode 1 and respMsg "methodId not exist".
     */
    public enum PILExtendCode {
        SUCCESS(0, "success"),
        NO_EXIST_METHOD(1, "methodId not exist"),
        UNKNOWN_ERROR(10000, "unknown error");

        private final int code;
        private final String describe;

        PILExtendCode(int code, String describe) {
            this.code = code;
            this.describe = describe;
        }

        /**
         * Writes into the caller's object, replacing any respCode and respMsg already there.
         */
        public static void formatResult(JSONObject result, PILExtendCode code) {
            try {
                result.put("respCode", code.code);
                result.put("respMsg", code.describe);
            } catch (JSONException e) {
                // the keys are plain strings: put does not fail
            }
        }
    }
}
