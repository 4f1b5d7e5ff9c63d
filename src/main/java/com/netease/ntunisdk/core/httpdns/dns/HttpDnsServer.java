/*
 * Sends one GET to the given entry URL through FetchUrl with the NetConst timeouts and turns a 200
 * or 201 body into a trimmed UTF-8 string. Any exception is logged through the package's Logging
 * and ends as null, including a failed fetch or a null response, whose code read throws inside the
 * try. Callers therefore only need to test for null.
 */
package com.netease.ntunisdk.core.httpdns.dns;

import com.netease.ntunisdk.core.httpdns.widget.Logging;
import com.netease.ntunisdk.core.network.FetchUrl;
import com.netease.ntunisdk.core.network.NetConst;
import com.netease.ntunisdk.core.network.UrlMethod;
import com.netease.ntunisdk.core.network.UrlRequest;
import com.netease.ntunisdk.core.network.UrlResponse;

/**
 * Asks the HTTP-DNS entry URL for the current anycast address.
 */
class HttpDnsServer {
    /** The address the entry URL answers (plain text), or null on any failure. */
    String fetchAnycastIp(String url) {
        try {
            UrlResponse response = FetchUrl.fetchUrl(new UrlRequest(UrlMethod.GET, url, null, null, (String) null,
                    NetConst.NETWORK_CONNECTION_TIMEOUT, NetConst.NETWORK_SOCKET_TIMEOUT));
            if (UrlResponse.isCodeOK(response.code) && response.content != null) {
                return new String(response.content, "UTF-8").trim();
            }
        } catch (Exception e) {
            Logging.logStacktrace(e);
        }
        return null;
    }
}
