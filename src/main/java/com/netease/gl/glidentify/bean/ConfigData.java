/*
 * Turns a reply's data object into a flat map of its string entries.
 */
package com.netease.gl.glidentify.bean;

import android.text.TextUtils;

import com.netease.gl.glidentify.http.result.JsonOrgUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The config list as key -> text; values that are not strings are skipped.
 */
public class ConfigData {
    public Map<String, String> config;

    public static ConfigData build(String info) {
        ConfigData createObj = new ConfigData();
        // The map is made before any parsing, so config is never null, even for empty or
        // unparsable data.
        createObj.config = new HashMap<String, String>();
        if (!TextUtils.isEmpty(info)) {
            JSONObject infoJson = JsonOrgUtils.createJsonObject(info);
            if (null != infoJson) {
                Iterator<String> keys = infoJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = infoJson.opt(key);
                    // Numbers, booleans, nested objects and JSON null are dropped, e.g.
                    // {"a":"x","b":1} gives {a=x}.
                    if (value instanceof String) {
                        createObj.config.put(key, (String) value);
                    }
                }
            }
        }
        return createObj;
    }
}
