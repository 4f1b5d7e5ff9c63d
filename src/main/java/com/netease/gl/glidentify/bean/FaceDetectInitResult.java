/*
 * Holds the face check's init reply: a mask flag, the detect token, the action strings and the
 * ordered list of colours with their timings. Only build fills the fields, reading them from one
 * JSON object through JsonOrgUtils.
 */
package com.netease.gl.glidentify.bean;

import android.text.TextUtils;

import com.netease.gl.glidentify.http.result.JsonOrgUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaceDetectInitResult {

    private boolean hasMask;
    private String token;
    private String[] actionInfo;

    /**
     * Protected, unlike the other fields, and the only one that build sets even when the data is
     * empty.
     */
    protected List<RgbItem> rgbItemList;

    /**
     * Returns the live list held by this object.
     */
    public List<RgbItem> getRgbItemList() {
        return rgbItemList;
    }

    public String[] getActionInfo() {
        return actionInfo;
    }

    public String getToken() {
        return token;
    }

    public boolean isHasMask() {
        return hasMask;
    }

    /**
     * Keys that are absent keep their defaults; info that does not parse gives an empty result.
     */
    public static FaceDetectInitResult build(String info) {
        FaceDetectInitResult createObj = new FaceDetectInitResult();
        // The list is made first, so it is empty rather than null when the data is missing or does
        // not parse.
        createObj.rgbItemList = new ArrayList<RgbItem>();
        if (!TextUtils.isEmpty(info)) {
            JSONObject infoJson = JsonOrgUtils.createJsonObject(info);
            if (null != infoJson) {
                createObj.hasMask = JsonOrgUtils.getBoolean(infoJson, "hasMask");
                createObj.token = JsonOrgUtils.getString(infoJson, "token");
                createObj.actionInfo = JsonOrgUtils.getJsonArrayString(infoJson, "actionInfo");
                JSONArray items = JsonOrgUtils.getJsonArray(infoJson, "rgbItemList");
                // A missing rgbItemList leaves the list empty; the items keep the order they have
                // in the reply.
                for (int i = 0; items != null && i < items.length(); i++) {
                    JSONObject item = JsonOrgUtils.getJsonObject(items, i);
                    // Entries that are not JSON objects are skipped, so the list can be shorter
                    // than the array.
                    if (item != null) {
                        RgbItem rgbItem = new RgbItem(JsonOrgUtils.getInt(item, "r"), JsonOrgUtils.getInt(item, "g"), JsonOrgUtils.getInt(item, "b"));
                        // time and step_time are not constructor arguments, so they are set after
                        // it.
                        rgbItem.time = JsonOrgUtils.getLong(item, "time");
                        rgbItem.step_time = JsonOrgUtils.getLong(item, "step_time");
                        createObj.rgbItemList.add(rgbItem);
                    }
                }
            }
        }
        return createObj;
    }
}
