/*
 * Fixed reply codes and their messages for module replies. formatResult writes them into a
 * caller's JSON object as respCode and respMsg, replacing any earlier values of those two keys. It
 * returns nothing, so result must be a non-null object the caller then sends.
 */
package com.netease.ntunisdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The respCode/respMsg pairs of the extend modules' replies.
 */
public enum ExtendCode {
    SUCCESS(0, "success"),
    NO_EXIST_METHOD(1, "methodId not exist"),
    PARAM_ERROR(2, "param error"),
    UNKNOWN_ERROR(10000, "unknown error");

    private final int code;
    private final String describe;

    ExtendCode(int code, String describe) {
        this.code = code;
        this.describe = describe;
    }

    public int getCode() {
        return code;
    }

    public String getDescribe() {
        return describe;
    }

    /** Puts respCode and respMsg of code into result. */
    public static void formatResult(JSONObject result, ExtendCode code) {
        try {
            result.put("respCode", code.getCode());
            result.put("respMsg", code.getDescribe());
        } catch (JSONException e) {
            // the keys are plain strings: put does not fail
        }
    }
}
