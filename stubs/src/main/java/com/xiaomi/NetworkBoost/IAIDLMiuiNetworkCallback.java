package com.xiaomi.NetworkBoost;

import java.util.List;

/** Stands in for the Xiaomi NetworkBoost network event callback. */
public interface IAIDLMiuiNetworkCallback {
    void dsdaStateChanged(boolean result);

    void ifaceAdded(List<String> ifaces);

    void ifaceRemoved(List<String> ifaces);

    void mediaPlayerPreload(int duration, int length);

    void onScanSuccussed(int result);

    void onSetSlaveWifiResult(boolean result);

    void onSlaveWifiConnected(boolean result);

    void onSlaveWifiDisconnected(boolean result);

    void onSlaveWifiEnable(boolean result);
}
