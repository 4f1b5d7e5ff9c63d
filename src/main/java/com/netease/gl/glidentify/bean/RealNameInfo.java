/*
 * Parses a real-name lookup response into a masked name and ID, an age flag, appeal text and
 * button state, then answers two checks on the result. Each field is read only if its key is
 * present, so an absent key leaves the field null, or false for actionEnable.
 */
package com.netease.gl.glidentify.bean;

import android.text.TextUtils;

import com.netease.gl.glidentify.http.result.JsonOrgUtils;

import org.json.JSONObject;

public class RealNameInfo {
    public String nameMask;
    public String idNumMask;
    public String appealMsg;
    public String appealLink;
    public Boolean gte14;
    public Integer errorCode;
    public String butText;
    public boolean actionEnable;

    public RealNameInfo(){
        actionEnable = false;
    }

    /**
     * Valid means no error code, both masks non-empty, and gte14 present. A gte14 of false still
     * passes.
     */
    public boolean isInfoValid(){
        return errorCode == null && !TextUtils.isEmpty(nameMask) && !TextUtils.isEmpty(idNumMask) && gte14 != null;
    }

    public boolean isExistError(){
        return errorCode != null;
    }

    public static RealNameInfo build(String info){
        RealNameInfo createObj = new RealNameInfo();

        if(!TextUtils.isEmpty(info)){
            JSONObject infoJson = JsonOrgUtils.createJsonObject(info);
            if (null != infoJson) {
                if(infoJson.has("appealLink")) {
                    createObj.appealLink = JsonOrgUtils.getString(infoJson, "appealLink");
                }
                if(infoJson.has("appealMsg")) {
                    createObj.appealMsg = JsonOrgUtils.getString(infoJson, "appealMsg");
                }
                if(infoJson.has("gte14")) {
                    createObj.gte14 = JsonOrgUtils.getBooleanExact(infoJson, "gte14");
                }
                if(infoJson.has("idNumMask")) {
                    createObj.idNumMask = JsonOrgUtils.getString(infoJson, "idNumMask");
                }
                if(infoJson.has("nameMask")) {
                    createObj.nameMask = JsonOrgUtils.getString(infoJson, "nameMask");
                }
                if(infoJson.has("errCode")) {
                    // Any present errCode key produces a non-null errorCode, so isExistError is
                    // true even when the value is 0.
                    createObj.errorCode = JsonOrgUtils.getInt(infoJson, "errCode");
                }
                if(infoJson.has("butText")) {
                    createObj.butText = JsonOrgUtils.getString(infoJson, "butText");
                }
                // The JSON key is butEnable, but the field it fills is actionEnable.
                if(infoJson.has("butEnable")) {
                    createObj.actionEnable = JsonOrgUtils.getBoolean(infoJson, "butEnable");
                }
            }
        }
        return createObj;
    }
}
