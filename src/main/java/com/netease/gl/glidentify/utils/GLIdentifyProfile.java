/*
 * Process-wide static state for the identification SDK: the application context, the current
 * identification parameters, the result callback, the scene, and the SDK token and version. init
 * stores the context, which FileUtil's cache path helpers read, so it has to run before them.
 * setIdentifyData copies caller data into one shared IdentifyData that the getters read, and also
 * switches HttpConstant's debug mode from the "istest" extra.
 */
package com.netease.gl.glidentify.utils;

import android.content.Context;
import android.text.TextUtils;

import com.netease.gl.glidentify.bean.IdentifyData;
import com.netease.gl.glidentify.constant.BusinessType;
import com.netease.gl.glidentify.constant.Source;
import com.netease.gl.glidentify.http.HttpConstant;
import com.netease.gl.glidentify.http.result.JsonOrgUtils;

import org.json.JSONObject;

/**
 * Description: SDK 全局状态（上下文、鉴定参数、回调），debug相关
 */
public class GLIdentifyProfile {
    private static String SCENE = "NORMAL";
    /**
     * Reported version unless replaced through setSDKVersion.
     */
    private static String SDKVersion = "1.4.5";
    private static String SDKToken;
    private static IdentifyCallBack callBack;
    private static final String CLIENT_UNI_SDK_ANDROID = "UNI_SDK_ANDROID";
    /**
     * Assigned only here; setIdentifyData copies into this object through from, so every getter
     * sees the latest parameters.
     */
    private static IdentifyData identifyData = new IdentifyData();
    /**
     * Null until init or a direct assignment, in which case FileUtil's path helpers return empty
     * paths.
     */
    public static Context mContext;

    /**
     * Marker supertype. setCallBack accepts either result variant, so code reading getCallBack has
     * to check which subtype it holds.
     */
    public interface IdentifyCallBack {
    }

    public interface IdentifyResultCallBack extends IdentifyCallBack {
        void onResult(int code, boolean success);
    }

    public interface IdentifyResultExtCallBack extends IdentifyCallBack {
        void onResult(int code, boolean success, String ext);
    }

    public static String getAccount() {
        return identifyData.account;
    }

    public static String getAppKey() {
        return identifyData.appKey;
    }

    public static BusinessType getBusinessType() {
        return identifyData.businessType;
    }

    public static IdentifyCallBack getCallBack() {
        return callBack;
    }

    public static String getChannel() {
        return identifyData.channel;
    }

    public static String getClientType() {
        return CLIENT_UNI_SDK_ANDROID;
    }

    public static Context getContext() {
        return mContext;
    }

    public static String getExtString() {
        // Serializes the ext map as a JSON string, returning "" when map2Json gives null.
        JSONObject jsonObject = JsonOrgUtils.map2Json(identifyData.ext);
        if (jsonObject != null) {
            return jsonObject.toString();
        }
        return "";
    }

    public static String getSCENE() {
        // A null or empty scene is reset to "NORMAL" and stored back, so a later setSCENE(null)
        // still reads as "NORMAL".
        if (TextUtils.isEmpty(SCENE)) {
            SCENE = "NORMAL";
        }
        return SCENE;
    }

    public static String getSDKToken() {
        return SDKToken;
    }

    public static String getSDKVersion() {
        return SDKVersion;
    }

    public static Source getSource() {
        return identifyData.source;
    }

    public static long getTimestamp() {
        return identifyData.timestamp;
    }

    public static String getToken() {
        return identifyData.token;
    }

    public static void init(Context ctx) {
        mContext = ctx;
        // ScreenUtil is initialized with the same context at the same time.
        ScreenUtil.init(mContext);
    }

    public static void setCallBack(IdentifyCallBack callBack) {
        GLIdentifyProfile.callBack = callBack;
    }

    public static void setIdentifyData(IdentifyData data) {
        identifyData.from(data);
        // Debug is reset before each check, so every call starts in non-debug mode. Only an
        // Integer 1 under "istest" enables it; a String "1" or a Long 1 leaves it off.
        HttpConstant.setDebug(false);
        if (data != null && data.ext != null && data.ext.get("istest") != null) {
            Object istest = data.ext.get("istest");
            if (istest instanceof Integer) {
                int test = (Integer) istest;
                if (test == 1) {
                    HttpConstant.setDebug(true);
                } else {
                    HttpConstant.setDebug(false);
                }
            }
        }
    }

    public static void setSCENE(String SCENE) {
        GLIdentifyProfile.SCENE = SCENE;
    }

    public static void setSDKToken(String SDKToken) {
        GLIdentifyProfile.SDKToken = SDKToken;
    }

    public static void setSDKVersion(String SDKVersion) {
        GLIdentifyProfile.SDKVersion = SDKVersion;
    }
}
