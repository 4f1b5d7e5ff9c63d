/*
 * Static helpers that fetch device identifiers and network or locale details. Except for
 * getMobileModel, which reads Build.MODEL directly, each method builds a request {"methodId":
 * ...}. It passes the request to ModulesManager.extendFunc with the fixed source tag and the
 * "deviceInfo" module name, and returns the module's string reply unchanged. No state is kept
 * between calls.
 */
package com.netease.ntunisdk;

import android.content.SharedPreferences;
import android.os.Build;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.modules.api.ModulesManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类封装了原生端UniSDK设备信息相关功能
 */
public class UnisdkDeviceUtil {
    private static final String TAG = UnisdkDeviceUtil.class.getSimpleName();
    private static SharedPreferences sharedPreferences;
    /**
     * Source tag sent with every device-info request.
     */
    private static final String source = "netease_one_pass";

    /**
     * @return 设备IMEI
     */
    public static String getMobileIMEI() {
        String imei = null;
        JSONObject jSONObject = new JSONObject();
        try {
            // If put fails the request is still sent, as the empty object {}.
            jSONObject.put("methodId", "getImei");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Whatever the module returns, including null, is passed straight to the caller.
        imei = ModulesManager.getInst().extendFunc(source, "deviceInfo", jSONObject.toString());
        return imei;
    }

    /**
     * @return 设备型号
     */
    public static String getMobileModel() {
        String model = Build.MODEL;
        return model;
    }


    /**
     * @return 设备UDID
     */
    public static String getUDID() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("methodId", "getUDID");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String udid = ModulesManager.getInst().extendFunc(source, "deviceInfo", jSONObject.toString());
        // The UDID, area zone and time zone getters log their result at info level; the other
        // getters do not.
        UniSdkUtils.i(TAG, "getUDID: "+udid);
        return udid;
    }

    /**
     * 实例ID
     */
    public static String getTransId() {
        // Only this getter catches every exception from the module call; on failure it returns the
        // empty string instead of throwing.
        String transId = "";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("methodId", "getTransId");
            transId = ModulesManager.getInst().extendFunc(source, "deviceInfo", jSONObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return transId;
    }

    /**
     * 自身区域
     */
    public static String getAreaZone(){
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("methodId", "getAreaZone");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String areaZone = ModulesManager.getInst().extendFunc(source, "deviceInfo", jSONObject.toString());
        UniSdkUtils.i(TAG, "getAreaZone: "+areaZone);
        return areaZone;
    }

    /**
     * 本地mac地址
     */
    public static String getMacAddress(){
        String mac = null;
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("methodId", "getMacAddress");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mac = ModulesManager.getInst().extendFunc(source, "deviceInfo", jSONObject.toString());
        return mac;
    }

    /**
     * 本地IpAddress
     */
    public static String getLocalIpAddress(){
        String ip = null;
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("methodId", "getLocalIpAddress");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ip = ModulesManager.getInst().extendFunc(source, "deviceInfo", jSONObject.toString());
        return ip;
    }

    /**
     * 本地时区信息
     */
    public static String getTimeZone(){
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("methodId", "getTimeZone");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String timeZone = ModulesManager.getInst().extendFunc(source, "deviceInfo", jSONObject.toString());
        UniSdkUtils.i(TAG, "getTimeZone: "+timeZone);
        return timeZone;
    }

    /**
     * 获取UnisdkAndroidId
     */
    public static String getUnisdkAndroidId(){
        JSONObject jSONObject = new JSONObject();
        UniSdkUtils.d(TAG, "getUnisdkAndroidId"); 
        try {
            // The request methodId is getUnisdkDeviceId, not the method's own name.
            jSONObject.put("methodId", "getUnisdkDeviceId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ModulesManager.getInst().extendFunc(source, "deviceInfo", jSONObject.toString());
    }
}
