/*
 * Collects device facts into one JSON object for the config request.
 */
package com.netease.mcount.upload.base;

import android.content.Context;

import com.netease.mcount.device.DeviceInfo2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device facts sent with the config request.
 */
public class ExtraParams {
    public static JSONObject load(Context context) {
        JSONObject extra = new JSONObject();
        try {
            // A getter that returns null leaves its key out, since put with a null value removes
            // the mapping.
            extra.put("os_name", DeviceInfo2.getOsName());
            extra.put("os_version", DeviceInfo2.getOsVersion());
            extra.put("app_version", DeviceInfo2.getAppVersionCode(context));
            extra.put("resolution", DeviceInfo2.getResolution(context));
            extra.put("locale", DeviceInfo2.getLocale());
        } catch (JSONException e) {
            // each value is a plain string; nothing to report
        }
        // Always returns an object; if put throws, the keys put before the failure remain.
        return extra;
    }
}
