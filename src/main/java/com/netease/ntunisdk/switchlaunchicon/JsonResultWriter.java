/*
 * Writes a code and message pair into a JSONObject, under either the errorCode/errorMsg keys or
 * the respCode/respMsg keys. Success uses code 0 with "success". Exceptions use code 999 with
 * "exception: " followed by the throwable's toString. Putting a key again replaces the earlier
 * value.
 */
package com.netease.ntunisdk.switchlaunchicon;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description Json结果填写类
 */

public class JsonResultWriter {

    public static void putErrorSuccess(JSONObject param) throws JSONException {
        putErrorCodeAndMsg(param, 0, "success");
    }

    public static void putErrorCodeAndMsg(JSONObject param, int errorCode, String errorMsg) throws JSONException {
        param.put("errorCode", errorCode);
        param.put("errorMsg", errorMsg);
    }

    public static void putErrorException(JSONObject param, Throwable throwable) throws JSONException {
        // Example: an IllegalStateException with message x yields errorMsg "exception:
        // java.lang.IllegalStateException: x".
        putErrorCodeAndMsg(param, 999, "exception: " + throwable);
    }


    public static void putRespSuccess(JSONObject param) throws JSONException {
        putRespCodeAndMsg(param, 0, "success");
    }

    public static void putRespCodeAndMsg(JSONObject param, int respCode, String respMsg) throws JSONException {
        param.put("respCode", respCode);
        param.put("respMsg", respMsg);
    }

    public static void putRespException(JSONObject param, Throwable throwable) throws JSONException {
        putRespCodeAndMsg(param, 999, "exception: " + throwable);
    }
}
