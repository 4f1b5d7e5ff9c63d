/*
 * Immutable triple whose constructor also publishes the new object in the static current field, so
 * constructing one replaces the active key data for every reader.
 */
package com.netease.ntunisdk.core.httpdns;

/**
 * The key data of one HTTP-DNS user: domain, app id and app key. The last one constructed is the
 * current one.
 */
public class HttpDnsKeyData {
    /**
     * Volatile so that other threads see the latest assignment; it stays null until the first
     * construction.
     */
    public static volatile HttpDnsKeyData current;

    public final String domain;
    public final String appId;
    public final String appKey;

    public HttpDnsKeyData(String domain, String appId, String appKey) {
        this.domain = domain;
        this.appId = appId;
        this.appKey = appKey;
        current = this;
    }
}
