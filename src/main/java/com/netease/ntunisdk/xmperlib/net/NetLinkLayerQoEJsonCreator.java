/*
 * Flattens a NetLinkLayerQoE into a JSONObject for the getQoEByAvailableIfaceNameV1 reply, with
 * one key per getter, spelled as in the getter name.
 */
package com.netease.ntunisdk.xmperlib.net;

import com.xiaomi.NetworkBoost.NetLinkLayerQoE;

import org.json.JSONException;
import org.json.JSONObject;

public class NetLinkLayerQoEJsonCreator {
    public static JSONObject createJson(NetLinkLayerQoE netLinkLayerQoE) throws JSONException {
        JSONObject result;
        // A null QoE gives an object holding only "message" rather than throwing, so readers must
        // check which of the two shapes they received.
        if (netLinkLayerQoE == null) {
            result = new JSONObject("{\"message\":\"netLinkLayerQoE is null\"}");
        } else {
            result = new JSONObject();
            // Twenty-seven values are copied in a fixed order. Any getter that returns a null
            // object leaves its key out, because JSONObject.put with null removes the key.
            result.put("version", netLinkLayerQoE.getVersion());
            result.put("ssid", netLinkLayerQoE.getSsid());
            result.put("rssi_mgmt", netLinkLayerQoE.getRssi_mgmt());
            result.put("frequency", netLinkLayerQoE.getFrequency());
            result.put("mpduLostRatio", netLinkLayerQoE.getMpduLostRatio());
            result.put("retriesRatio", netLinkLayerQoE.getRetriesRatio());
            result.put("radioOnTimeMs", netLinkLayerQoE.getRadioOnTimeMs());
            result.put("ccaBusyTimeMs", netLinkLayerQoE.getCcaBusyTimeMs());
            result.put("bw", netLinkLayerQoE.getBw());
            result.put("rateMcsIdx", netLinkLayerQoE.getRateMcsIdx());
            result.put("bitRateInKbps", netLinkLayerQoE.getBitRateInKbps());
            // The next sixteen keys repeat the rxmpdu, txmpdu, lostmpdu and retries counts for the
            // suffixes be, bk, vi and vo, in that order.
            result.put("rxmpdu_be", netLinkLayerQoE.getRxmpdu_be());
            result.put("txmpdu_be", netLinkLayerQoE.getTxmpdu_be());
            result.put("lostmpdu_be", netLinkLayerQoE.getLostmpdu_be());
            result.put("retries_be", netLinkLayerQoE.getRetries_be());
            result.put("rxmpdu_bk", netLinkLayerQoE.getRxmpdu_bk());
            result.put("txmpdu_bk", netLinkLayerQoE.getTxmpdu_bk());
            result.put("lostmpdu_bk", netLinkLayerQoE.getLostmpdu_bk());
            result.put("retries_bk", netLinkLayerQoE.getRetries_bk());
            result.put("rxmpdu_vi", netLinkLayerQoE.getRxmpdu_vi());
            result.put("txmpdu_vi", netLinkLayerQoE.getTxmpdu_vi());
            result.put("lostmpdu_vi", netLinkLayerQoE.getLostmpdu_vi());
            result.put("retries_vi", netLinkLayerQoE.getRetries_vi());
            result.put("rxmpdu_vo", netLinkLayerQoE.getRxmpdu_vo());
            result.put("txmpdu_vo", netLinkLayerQoE.getTxmpdu_vo());
            result.put("lostmpdu_vo", netLinkLayerQoE.getLostmpdu_vo());
            result.put("retries_vo", netLinkLayerQoE.getRetries_vo());
        }

        return result;
    }
}
