/*
 * Parses the reply of the ID check. It holds whether the ID number and name matched, a message and
 * an error code, the attempts left, and an optional action with its text and URL.
 */
package com.netease.gl.glidentify.bean;

import android.text.TextUtils;

import com.netease.gl.glidentify.http.result.JsonOrgUtils;

import org.json.JSONObject;

/**
 * remainNum stays Integer.MIN_VALUE when the server sends none, so the retry screen hides the count.
 */
public class IDVerifyResult {
    public boolean match;
    public boolean actionEnable;
    public String msg;
    public String actionContent;
    public String actionUrl;
    public int errCode;
    /**
     * MIN_VALUE cannot be a real count, so it marks the count as absent.
     */
    public int remainNum = Integer.MIN_VALUE;

    public static IDVerifyResult build(String info) {
        IDVerifyResult createObj = new IDVerifyResult();
        if (!TextUtils.isEmpty(info)) {
            JSONObject infoJson = JsonOrgUtils.createJsonObject(info);
            if (null != infoJson) {
                createObj.match = JsonOrgUtils.getBoolean(infoJson, "match");
                createObj.msg = JsonOrgUtils.getString(infoJson, "msg");
                createObj.errCode = JsonOrgUtils.getInt(infoJson, "errCode");
                // has() is checked first, so a missing key keeps the sentinel instead of whatever
                // getInt returns for it; e.g. "remainNum":2 sets 2, and no key keeps
                // Integer.MIN_VALUE.
                if (infoJson.has("remainNum")) {
                    createObj.remainNum = JsonOrgUtils.getInt(infoJson, "remainNum");
                }
                createObj.actionEnable = JsonOrgUtils.getBoolean(infoJson, "actionEnable");
                createObj.actionContent = JsonOrgUtils.getString(infoJson, "actionContent");
                createObj.actionUrl = JsonOrgUtils.getString(infoJson, "actionUrl");
            }
        }
        return createObj;
    }
}
