package com.xiaomi.NetworkBoost;

import java.util.List;

/** Stands in for the Xiaomi NetworkBoost Wi-Fi selection callback. */
public interface IAIDLMiuiNetSelectCallback {
    void avaliableBssidCb(List<String> bssids);

    void connectionStatusCb(int status);

    abstract class Stub implements IAIDLMiuiNetSelectCallback {
    }
}
