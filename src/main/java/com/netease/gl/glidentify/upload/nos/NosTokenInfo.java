/*
 * Parses the token server's JSON into bucket, object name and token; build never returns null, so
 * callers check the fields instead.
 */
package com.netease.gl.glidentify.upload.nos;

import android.text.TextUtils;

import com.netease.gl.glidentify.http.result.JsonOrgUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Where one file goes in object storage and the token allowing the upload. The server answers one
 * entry per requested file; the first is taken.
 */
public class NosTokenInfo {
    private String bucket;
    private String name;
    private String token;

    public String getBucket() {
        return bucket;
    }

    public String getName() {
        return name;
    }

    public String getToken() {
        return token;
    }

    public static NosTokenInfo build(String info) {
        NosTokenInfo createObj = new NosTokenInfo();
        if (!TextUtils.isEmpty(info)) {
            // The answer may be a single object; when it doesn't parse as one, it is read as an
            // array and only its first entry is used.
            JSONObject infoJson = JsonOrgUtils.createJsonObject(info);
            if (infoJson == null) {
                JSONArray list = JsonOrgUtils.createJsonArray(info);
                infoJson = list == null ? null : JsonOrgUtils.getJsonObject(list, 0);
            }
            // Empty or unreadable input skips this block, leaving bucket, name and token all null.
            if (infoJson != null) {
                createObj.bucket = JsonOrgUtils.getString(infoJson, "bucket");
                createObj.name = JsonOrgUtils.getString(infoJson, "objectName");
                createObj.token = JsonOrgUtils.getString(infoJson, "token");
            }
        }
        return createObj;
    }
}
