/*
 * Issues one GET through FetchUrl and parses the JSON reply into a FetchResult of IPs and a ttl.
 * Every failure, from a bad status to malformed JSON, is logged through Logging and reported as
 * null, so callers only test for null.
 */
package com.netease.ntunisdk.core.httpdns.dns;

import com.netease.ntunisdk.core.httpdns.widget.Logging;
import com.netease.ntunisdk.core.network.FetchUrl;
import com.netease.ntunisdk.core.network.KeyValuePair;
import com.netease.ntunisdk.core.network.NetConst;
import com.netease.ntunisdk.core.network.UrlMethod;
import com.netease.ntunisdk.core.network.UrlRequest;
import com.netease.ntunisdk.core.network.UrlResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Resolves one domain at the anycast address: GET http://ANYCAST/d?dn=DOMAIN&id=APP_ID&key=APP_KEY,
 * answered with {"ips":[...],"ttl":seconds}.
 */
class HttpDnsHandler {
    /**
     * Package-private result holder. In a returned result, ips is never null but may be empty.
     */
    static final class FetchResult {
        List<String> ips;
        long ttl;
    }

    /** The IPs of the domain, or null on any failure. */
    FetchResult fetchHostAddress(String anycastIp, String appId, String appKey, String domain) {
        try {
            ArrayList<KeyValuePair> query = new ArrayList<>();
            // The parameters go into the query string in this order: dn, id, key.
            query.add(new KeyValuePair("dn", domain));
            query.add(new KeyValuePair("id", appId));
            query.add(new KeyValuePair("key", appKey));
            // anycastIp is inserted directly before /d, so it may be host:port as well as a bare
            // host.
            UrlResponse response = FetchUrl.fetchUrl(new UrlRequest(UrlMethod.GET, "http://" + anycastIp + "/d", null, query,
                    (String) null, NetConst.NETWORK_CONNECTION_TIMEOUT, NetConst.NETWORK_SOCKET_TIMEOUT));
            // A non-OK code or a missing body is treated the same as a network failure.
            if (!UrlResponse.isCodeOK(response.code) || response.content == null) {
                return null;
            }
            JSONObject json = new JSONObject(new String(response.content, "UTF-8"));
            FetchResult result = new FetchResult();
            result.ips = new ArrayList<>();
            // A missing ips array gives an empty list rather than null.
            JSONArray ips = json.optJSONArray("ips");
            for (int i = 0; ips != null && i < ips.length(); i++) {
                result.ips.add(ips.getString(i));
            }
            // optLong gives 0 when ttl is absent or not a number; if that value is passed to
            // HttpDnsEntry.setSyncState, the entry never expires.
            result.ttl = json.optLong("ttl");
            return result;
        } catch (Exception e) {
            Logging.logStacktrace(e);
            return null;
        }
    }
}
