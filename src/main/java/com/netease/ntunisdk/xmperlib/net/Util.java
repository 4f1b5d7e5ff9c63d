/*
 * Small JSON helpers for the net package: filling key/value pairs, writing the respCode/respMsg
 * pair for success or for an exception, and turning a string list into a JSONArray.
 */
package com.netease.ntunisdk.xmperlib.net;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {

    /**
     * objects alternate key and value, so ("a",1,"b",2) puts a=1 and b=2. An odd length throws
     * before anything is put. A non-String key throws ClassCastException midway and leaves the
     * earlier pairs in place.
     */
    public static void putJson(JSONObject jsonObject, Object... objects) throws Exception {
        if ((objects.length % 2) != 0) {
            throw new RuntimeException("check the length of objects");
        }
        for (int i = 0; i < objects.length; i = i + 2) {
            jsonObject.put((String) objects[i], objects[i + 1]);
        }
    }

    /**
     * Never throws, so it can be called inside a catch. A null exception message removes respMsg
     * instead of storing it.
     */
    public static void putException(JSONObject funcJson, Exception e) {
        try {
            funcJson.put("respCode", 999);
            funcJson.put("respMsg", e.getMessage());
        } catch (Exception ignored) {
        }
    }

    public static void putSuccessfulCodeMessage(JSONObject funcJson) throws JSONException {
        funcJson.put("respCode", 0);
        funcJson.put("respMsg", "success");
    }

    /**
     * A null list yields an empty array rather than null.
     */
    public static JSONArray createArrayBaseOnList(List<String> list) {
        JSONArray jsonArray = new JSONArray();
        if (list != null) {
            for (String element : list) {
                jsonArray.put(element);
            }
        }
        return jsonArray;
    }

}
