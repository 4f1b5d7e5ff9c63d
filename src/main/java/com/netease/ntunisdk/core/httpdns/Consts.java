/*
 * Two public, non-final static strings rather than true constants, so they can be reassigned at
 * runtime before HTTP-DNS starts.
 */
package com.netease.ntunisdk.core.httpdns;

/**
 * Addresses of the HTTP-DNS service. The service's real addresses are not in the code; these are
 * placeholders, set from the SDK props before HttpDnsAgent.initHttpDns (MobileLink.setMCountHost).
 */
public final class Consts {
    /** The anycast address ("host" or "host:port") used until the entry URL gives one. */
    public static String DEFAULT_ANYCAST_IP = "httpdns.example";
    /** Answers the current anycast address as plain text. */
    public static String HTTP_DNS_ENTRY_URL = "https://httpdns.example/anycast";

    /**
     * Private so the class cannot be instantiated; it only holds static fields.
     */
    private Consts() {
    }
}
