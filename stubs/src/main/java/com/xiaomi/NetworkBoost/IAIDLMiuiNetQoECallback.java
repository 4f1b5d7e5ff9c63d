package com.xiaomi.NetworkBoost;

/** Stands in for the Xiaomi NetworkBoost link-quality callback. */
public interface IAIDLMiuiNetQoECallback {
    void masterQoECallBack(NetLinkLayerQoE qoe);

    void slaveQoECallBack(NetLinkLayerQoE qoe);

    abstract class Stub implements IAIDLMiuiNetQoECallback {
    }
}
