package com.xiaomi.NetworkBoost;

/** Stands in for the Xiaomi NetworkBoost callback base class. */
public abstract class MiuiNetworkCallback implements IAIDLMiuiNetworkCallback {
}
