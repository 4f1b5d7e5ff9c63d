/*
 * Static helpers that write status fields into a JSONObject the caller owns, changing it in place
 * and returning nothing. injectRespInfo writes the respCode/respMsg pair, and the success,
 * exception and parameter-error helpers call it with fixed codes from ExtendFuncCallbackCode.
 * injectNoError and injectErrorInfo write the separate errorCode/errorMsg pair. Any JSONException
 * thrown by put goes straight to the caller.
 */
package com.netease.ntunisdk.honorperformance.utils;

import com.netease.ntunisdk.honorperformance.constant.ExtendFuncCallbackCode;
import com.netease.ntunisdk.honorperformance.constant.ExtendFuncCallbackMsg;
import com.netease.ntunisdk.honorperformance.constant.ExtendFuncField;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtendFuncCallbackUtil {
    private static final String TAG = "ExtendFuncCallbackUtil";


    /**
     * JSONObject.put replaces an existing key, so calling two of these helpers on one object
     * leaves only the last status.
     */
    public static void injectRespInfo(JSONObject jsonObject, int respCode, String respMsg) throws JSONException {
        jsonObject.put(ExtendFuncField.respCode, respCode);
        jsonObject.put(ExtendFuncField.respMsg, respMsg);
    }

    public static void injectNoError(JSONObject jsonObject) throws JSONException {
        // Only errorCode is written here; errorMsg is left absent rather than set to an empty
        // string.
        jsonObject.put(ExtendFuncField.errorCode, 0);
    }
    public static void injectErrorInfo(JSONObject jsonObject, int errorCode, String errorMsg) throws JSONException {
        jsonObject.put(ExtendFuncField.errorCode, errorCode);
        jsonObject.put(ExtendFuncField.errorMsg, errorMsg);
    }

    public static void injectRespSuccess(JSONObject jsonObject) throws JSONException {
        injectRespInfo(jsonObject, ExtendFuncCallbackCode.respSuccess, ExtendFuncCallbackMsg.respSuccess);
    }

    /**
     * Code 999 with a message of class name, colon, then getMessage(); for example
     * IllegalStateException("bad") gives java.lang.IllegalStateException:bad, and a null message
     * shows as null.
     */
    public static void injectExceptionInfo(JSONObject jsonObject, Exception exception) throws JSONException {
        injectRespInfo(jsonObject,
                ExtendFuncCallbackCode.respException,
                exception.getClass().getName() + ":" + exception.getMessage()
        );
    }

    /**
     * Code 2, with the fixed prefix and paramMsg joined directly, so the caller supplies any
     * spacing.
     */
    public static void injectParamError(JSONObject jsonObject, String paramMsg) throws JSONException {
        injectRespInfo(jsonObject,
                ExtendFuncCallbackCode.respParamError,
                ExtendFuncCallbackMsg.respParamError + paramMsg
        );
    }

}
