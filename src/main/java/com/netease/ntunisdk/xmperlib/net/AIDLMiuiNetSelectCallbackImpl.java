/*
 * Receives Wi-Fi network-selection events from the MIUI NetworkBoost service through an AIDL
 * Binder stub and hands each one to a listener as a JSON string built on the caller's request
 * JSON. Each reply carries a success code, the callback name in "func" and the event data in
 * "result". On failure the listener instead gets the request JSON with the exception recorded.
 */
package com.netease.ntunisdk.xmperlib.net;

import com.netease.ntunisdk.xmperlib.LibJsonCallbackListener;
import com.netease.ntunisdk.xmperlib.LogUtil;
import com.xiaomi.NetworkBoost.IAIDLMiuiNetSelectCallback;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AIDLMiuiNetSelectCallbackImpl extends IAIDLMiuiNetSelectCallback.Stub {
    private static final String TAG = "AIDLMiuiNetSelectCallbackImpl";
    private final LibJsonCallbackListener callbackListener;
    /**
     * Parsed afresh for every event, so replies never share or pile up fields.
     */
    private final String jsonStr;

    public AIDLMiuiNetSelectCallbackImpl(String jsonStr, LibJsonCallbackListener callbackListener) {
        this.jsonStr = jsonStr;
        this.callbackListener = callbackListener;
    }

    @Override
    public void avaliableBssidCb(List<String> bssids) {
        try {
            JSONObject obj = new JSONObject(jsonStr);
            Util.putSuccessfulCodeMessage(obj);
            obj.put("func", "avaliableBssidCb");
            obj.put("result", Util.createArrayBaseOnList(bssids));
            callbackListener.callback(obj.toString());
        } catch (Exception e) {
            if (LogUtil.isDebug) {
                e.printStackTrace();
            }
            LogUtil.e(TAG, "avaliableBssidCb -> e: " + e.getMessage());
            try {
                JSONObject obj = new JSONObject(jsonStr);
                Util.putException(obj, e);
                callbackListener.callback(obj.toString());
            } catch (JSONException ex) { }
        }
    }

    @Override
    public void connectionStatusCb(int status) {
        try {
            JSONObject obj = new JSONObject(jsonStr);
            Util.putSuccessfulCodeMessage(obj);
            obj.put("func", "connectionStatusCb");
            // The status is forwarded as the raw int, with no mapping.
            obj.put("result", status);
            callbackListener.callback(obj.toString());
        } catch (Exception e) {
            if (LogUtil.isDebug) {
                e.printStackTrace();
            }
            LogUtil.e(TAG, "connectionStatusCb -> e: " + e.getMessage());
            try {
                JSONObject obj = new JSONObject(jsonStr);
                Util.putException(obj, e);
                callbackListener.callback(obj.toString());
            } catch (JSONException ex) { }
        }
    }
}
