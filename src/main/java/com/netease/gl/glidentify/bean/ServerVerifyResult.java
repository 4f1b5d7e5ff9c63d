/*
 * Parses a server verification response into flags, a message, an error code and one action
 * button. The getters turn null strings into empty ones. build reads only the keys that are
 * present, so missing ones keep the constructor defaults.
 */
package com.netease.gl.glidentify.bean;

import android.text.TextUtils;

import com.netease.gl.glidentify.http.result.JsonOrgUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerVerifyResult {
    public boolean valid;
    public boolean check;
    public String msg;
    public boolean adult;
    public String actionUrl;
    public String actionContent;
    public boolean actionEnable;
    public int errCode;

    public ServerVerifyResult(){
        this.actionEnable = false;
        // Integer.MIN_VALUE remains when errCode is absent, which keeps that case apart from a
        // parsed 0.
        this.errCode = Integer.MIN_VALUE;
    }

    /**
     * An empty info string, or one that createJsonObject rejects, gives only defaults: all flags
     * false, strings null, and errCode at Integer.MIN_VALUE.
     */
    public static ServerVerifyResult build(String info){
        ServerVerifyResult createObj = new ServerVerifyResult();

        if(!TextUtils.isEmpty(info)){
            JSONObject infoJson = JsonOrgUtils.createJsonObject(info);
            if (null != infoJson) {
                if(infoJson.has("check")) {
                    createObj.check = JsonOrgUtils.getBoolean(infoJson, "check");
                }
                if(infoJson.has("valid")) {
                    createObj.valid = JsonOrgUtils.getBoolean(infoJson, "valid");
                }
                if(infoJson.has("msg")) {
                    createObj.msg = JsonOrgUtils.getString(infoJson, "msg");
                }
                if(infoJson.has("adult")) {
                    createObj.adult = JsonOrgUtils.getBoolean(infoJson, "adult");
                }
                if(infoJson.has("errCode")) {
                    createObj.errCode = JsonOrgUtils.getInt(infoJson, "errCode");
                }
                // Only the first element of buttons is read. A null or empty array, or a null
                // first object, leaves actionEnable false and both actionUrl and actionContent
                // null.
                if(infoJson.has("buttons")) {
                    JSONArray buttons = JsonOrgUtils.getJsonArray(infoJson, "buttons");
                    if (null != buttons && buttons.length() > 0) {
                        JSONObject buttonsJson = JsonOrgUtils.getJsonObject(buttons, 0);
                        if(null != buttonsJson){
                            if(buttonsJson.has("enable")){
                                createObj.actionEnable = JsonOrgUtils.getBoolean(buttonsJson, "enable");
                            }
                            if(buttonsJson.has("target")){
                                createObj.actionUrl = JsonOrgUtils.getString(buttonsJson, "target");
                            }
                            if(buttonsJson.has("text")){
                                createObj.actionContent = JsonOrgUtils.getString(buttonsJson, "text");
                            }
                        }
                    }
                }
            }
        }
        return createObj;
    }

    /**
     * Returns "" for null, so the result is never null. The two getters below follow the same
     * rule.
     */
    public String getMsg(){
        if(msg == null)
            return "";
        else
            return msg;
    }

    public String getActionContent(){
        if(actionContent == null)
            return "";
        else
            return  actionContent;
    }

    public String getActionUrl(){
        if(actionUrl == null)
            return "";
        else
            return actionUrl;
    }

}
