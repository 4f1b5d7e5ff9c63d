/*
 * Reads the channel strategy string out of a reply's data. build never returns null, and strategy
 * stays null when the data is empty or is not a JSON object.
 */
package com.netease.gl.glidentify.bean;

import android.text.TextUtils;

import com.netease.gl.glidentify.http.result.JsonOrgUtils;

import org.json.JSONObject;

public class ChannelInfo {
    public String strategy;

    public static ChannelInfo build(String info) {
        ChannelInfo createObj = new ChannelInfo();
        if (!TextUtils.isEmpty(info)) {
            JSONObject infoJson = JsonOrgUtils.createJsonObject(info);
            if (null != infoJson) {
                createObj.strategy = JsonOrgUtils.getString(infoJson, "strategy");
            }
        }
        return createObj;
    }
}
