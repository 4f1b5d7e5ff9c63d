/*
 * Adapts the NetworkBoost MiuiNetworkCallback to a JSON listener. Every overridden event calls one
 * private helper, which builds a reply from the stored request JSON, adds the event name, a
 * success code and the event's values, and sends the string. Any exception is reported through a
 * second reply that carries the error instead. Events that deliver lists turn them into JSON
 * arrays first.
 */
package com.netease.ntunisdk.xmperlib.net;

import com.netease.ntunisdk.xmperlib.LibJsonCallbackListener;
import com.netease.ntunisdk.xmperlib.LogUtil;
import com.xiaomi.NetworkBoost.MiuiNetworkCallback;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AIDLMiuiNetworkCallbackImpl extends MiuiNetworkCallback {
    private static final String TAG = "AIDLMiuiNetworkCallbackImpl";
    private final LibJsonCallbackListener callbackListener;
    /**
     * Request template, reparsed for every event. The constructor takes the listener first, unlike
     * the QoE and select callbacks in this package.
     */
    private final String jsonStr;

    public AIDLMiuiNetworkCallbackImpl(LibJsonCallbackListener callbackListener, String jsonStr) {
        this.callbackListener = callbackListener;
        this.jsonStr = jsonStr;
    }

    /**
     * Callers pass args as alternating name and value. For example, mediaPlayerPreload(500, 20)
     * passes "duration", 500, "length", 20 to be written onto the reply.
     */
    private void callback(String func, Object... args) {
        try {
            JSONObject obj = new JSONObject(jsonStr);
            obj.put("func", func);
            Util.putSuccessfulCodeMessage(obj);
            Util.putJson(obj, args);
            callbackListener.callback(obj.toString());
        } catch (Exception e) {
            if (LogUtil.isDebug) {
                e.printStackTrace();
            }
            LogUtil.e(TAG, "callback -> e: " + e.getMessage());
            try {
                JSONObject obj = new JSONObject(jsonStr);
                Util.putException(obj, e);
                callbackListener.callback(obj.toString());
            } catch (JSONException ex) { }
        }
    }

    @Override
    public void dsdaStateChanged(boolean result) {
        callback("dsdaStateChanged", "result", result);
    }

    @Override
    public void ifaceAdded(List<String> ifaces) {
        callback("ifaceAdded", "result", Util.createArrayBaseOnList(ifaces));
    }

    @Override
    public void ifaceRemoved(List<String> ifaces) {
        callback("ifaceRemoved", "result", Util.createArrayBaseOnList(ifaces));
    }

    @Override
    public void mediaPlayerPreload(int duration, int length) {
        // This is the only event with two values; every other event sends one value under
        // "result".
        callback("mediaPlayerPreload", "duration", duration, "length", length);
    }

    @Override
    public void onScanSuccussed(int result) {
        callback("onScanSuccussed", "result", result);
    }

    @Override
    public void onSetSlaveWifiResult(boolean result) {
        callback("onSetSlaveWifiResult", "result", result);
    }

    @Override
    public void onSlaveWifiConnected(boolean result) {
        callback("onSlaveWifiConnected", "result", result);
    }

    @Override
    public void onSlaveWifiDisconnected(boolean result) {
        callback("onSlaveWifiDisconnected", "result", result);
    }

    @Override
    public void onSlaveWifiEnable(boolean result) {
        callback("onSlaveWifiEnable", "result", result);
    }
}
