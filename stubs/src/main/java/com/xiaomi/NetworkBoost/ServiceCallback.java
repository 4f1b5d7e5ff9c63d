package com.xiaomi.NetworkBoost;

/** Stands in for the Xiaomi NetworkBoost service connection callback. */
public interface ServiceCallback {
    void onServiceConnected();

    void onServiceDisconnected();
}
