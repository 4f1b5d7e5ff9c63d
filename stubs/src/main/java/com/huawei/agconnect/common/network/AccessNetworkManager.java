package com.huawei.agconnect.common.network;

/** Stands in for the AGConnect network switch: the SDK's calls reach the network only once the app allows it. */
public class AccessNetworkManager {
    private static final AccessNetworkManager INSTANCE = new AccessNetworkManager();
    private volatile boolean accessNetwork;

    public static AccessNetworkManager getInstance() {
        return INSTANCE;
    }

    public void setAccessNetwork(boolean allowed) {
        accessNetwork = allowed;
    }

    public boolean canAccessNetwork() {
        return accessNetwork;
    }
}
