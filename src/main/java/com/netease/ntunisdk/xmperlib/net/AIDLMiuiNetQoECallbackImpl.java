/*
 * Receives link-layer quality reports from the MIUI NetworkBoost service through an AIDL Binder
 * stub and forwards each one to a listener as a JSON string. Each report is added to a fresh copy
 * of the caller's request JSON, along with a success code and the callback name, with the report
 * itself under "netLinkLayerQoE". Master and slave reports take the same path and differ only in
 * the "func" value.
 */
package com.netease.ntunisdk.xmperlib.net;

import com.netease.ntunisdk.xmperlib.LibJsonCallbackListener;
import com.netease.ntunisdk.xmperlib.LogUtil;
import com.xiaomi.NetworkBoost.IAIDLMiuiNetQoECallback;
import com.xiaomi.NetworkBoost.NetLinkLayerQoE;

import org.json.JSONException;
import org.json.JSONObject;

public class AIDLMiuiNetQoECallbackImpl extends IAIDLMiuiNetQoECallback.Stub {
    private static final String TAG = "AIDLMiuiNetQoECallbackImpl";
    private final LibJsonCallbackListener callbackListener;
    /**
     * Request JSON given at registration. It is reparsed on every callback, so each reply starts
     * from the same unchanged template and echoes the caller's fields back.
     */
    private final String jsonStr;

    public AIDLMiuiNetQoECallbackImpl(String jsonStr, LibJsonCallbackListener callbackListener) {
        this.jsonStr = jsonStr;
        this.callbackListener = callbackListener;
    }

    @Override
    public void masterQoECallBack(NetLinkLayerQoE netLinkLayerQoE) {
        try {
            JSONObject obj = new JSONObject(jsonStr);
            Util.putSuccessfulCodeMessage(obj);
            obj.put("func", "masterQoECallBack");
            obj.put("netLinkLayerQoE", NetLinkLayerQoEJsonCreator.createJson(netLinkLayerQoE));
            callbackListener.callback(obj.toString());
        } catch (JSONException e) {
            if (LogUtil.isDebug) {
                e.printStackTrace();
            }
            LogUtil.e(TAG, "masterQoECallBack -> e: " + e.getMessage());
            try {
                JSONObject obj = new JSONObject(jsonStr);
                Util.putException(obj, e);
                callbackListener.callback(obj.toString());
            } catch (JSONException ex) { }
        }
    }

    @Override
    public void slaveQoECallBack(NetLinkLayerQoE netLinkLayerQoE) {
        try {
            JSONObject obj = new JSONObject(jsonStr);
            Util.putSuccessfulCodeMessage(obj);
            obj.put("func", "slaveQoECallBack");
            obj.put("netLinkLayerQoE", NetLinkLayerQoEJsonCreator.createJson(netLinkLayerQoE));
            callbackListener.callback(obj.toString());
        } catch (JSONException e) {
            if (LogUtil.isDebug) {
                e.printStackTrace();
            }
            LogUtil.e(TAG, "slaveQoECallBack -> e: " + e.getMessage());
            try {
                JSONObject obj = new JSONObject(jsonStr);
                Util.putException(obj, e);
                callbackListener.callback(obj.toString());
            } catch (JSONException ex) { }
        }
    }
}
