/*
 * Gives tests two views of the traffic: the replies the game received, read through
 * Engine.replies, and the requests sent through SdkMgr.ntExtendFunc, recovered by parsing the log
 * lines written under the tag "UniSDK SdkMgr". Both views filter by methodId and keep arrival
 * order, which is why last can take the final element as the most recent reply.
 */
package com.netease.ntunisdk;

import host.Engine;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** What reached the game (extendFuncCall results) and the web view (NGWebViewCallbackToWeb requests). */
public final class Replies {
    private Replies() {
    }

    /** The extendFuncCall results whose methodId is methodId, in order. */
    public static List<JSONObject> of(String methodId) throws Exception {
        return Engine.replies(methodId);
    }

    /** The last extendFuncCall result of methodId, or null. */
    public static JSONObject last(String methodId) throws Exception {
        List<JSONObject> list = of(methodId);
        // An empty list gives null rather than throwing, so a caller can assert that no reply
        // came.
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** The requests made through SdkMgr.ntExtendFunc whose methodId is methodId, in order. */
    public static List<JSONObject> requests(String methodId) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UniSDK SdkMgr")) {
            if (item.msg.startsWith("ntExtendFunc {")) {
                // The JSON is everything after the "ntExtendFunc " prefix; a matching line whose
                // remainder is not valid JSON makes the constructor throw out of this method.
                JSONObject json = new JSONObject(item.msg.substring("ntExtendFunc ".length()));
                if (methodId.equals(json.optString("methodId"))) {
                    list.add(json);
                }
            }
        }
        return list;
    }
}
