/*
 * Holds the connection and socket timeouts passed into each UrlRequest, e.g. by HttpDnsServer.
 */
package com.netease.ntunisdk.core.network;

public final class NetConst {
    public static final int NETWORK_CONNECTION_TIMEOUT = 10000;
    public static final int NETWORK_SOCKET_TIMEOUT = 15000;

    private NetConst() {
    }
}
