/*
 * Reads the token out of a reply's data string. build always returns an object, and its token
 * stays null when the data is empty or is not a JSON object.
 */
package com.netease.gl.glidentify.bean;

import android.text.TextUtils;

import com.netease.gl.glidentify.http.result.JsonOrgUtils;

import org.json.JSONObject;

public class CertificationInfo {
    public String token;

    public static CertificationInfo build(String info) {
        CertificationInfo createObj = new CertificationInfo();
        if (!TextUtils.isEmpty(info)) {
            JSONObject infoJson = JsonOrgUtils.createJsonObject(info);
            if (null != infoJson) {
                createObj.token = JsonOrgUtils.getString(infoJson, "token");
            }
        }
        return createObj;
    }
}
