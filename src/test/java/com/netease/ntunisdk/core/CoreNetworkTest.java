/*
 * Checks the core network layer under Robolectric. The first test drives the HTTP-DNS agent: it
 * initialises the agent, then a first mode switch queries the resolver entry and stores the
 * answer, and a second switch returns to local DNS. Along the way it checks the resolved result
 * and the record map saved on the device. The second test sends real GET and POST requests through
 * FetchUrl to a local server and checks the status codes, then the exception codes when the server
 * is stopped or the URL is empty.
 */
package com.netease.ntunisdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.netease.ntunisdk.core.httpdns.HttpDnsAgent;
import com.netease.ntunisdk.core.httpdns.dns.HttpDnsMap;
import com.netease.ntunisdk.core.network.FetchUrl;
import com.netease.ntunisdk.core.network.ResolveDnsResult;
import com.netease.ntunisdk.core.network.UrlException;
import com.netease.ntunisdk.core.network.UrlMethod;
import com.netease.ntunisdk.core.network.UrlRequest;
import com.netease.ntunisdk.core.network.UrlResponse;

import host.AnalyticsServer;
import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreNetworkTest {
    @Test
    public void httpDnsFetchesThroughTheAnycastEntryAndCachesTheIps() throws Exception {
        // the start points the HTTP-DNS entry (CHANNEL_HTTPDNS_ENTRY_HOST) at the analytics stand-in
        Device.start();
        AnalyticsServer server = Device.analytics;
        Context context = RuntimeEnvironment.getApplication();
        String url = server.url("/client/sdk/clientlog_batch");
        HttpDnsAgent.initHttpDns(context, url);
        // Right after initialisation no HTTP-DNS answer exists yet, so it is the first switch that
        // makes one available.
        assertNull(HttpDnsAgent.resolveDnsResult(url));

        assertTrue(HttpDnsAgent.switchDnsMode(context, url));
        assertTrue(server.requests.stream().anyMatch(r -> r.line.equals("GET /")));
        assertTrue(server.find("GET /d").get(0).line.contains("dn=127.0.0.1"));
        ResolveDnsResult resolved = HttpDnsAgent.resolveDnsResult(url);
        assertNotNull(resolved);
        assertEquals("127.0.0.1", resolved.ip);
        assertEquals("127.0.0.1", resolved.host);
        // The answer is also persisted: HttpDnsMap.load reads it back through the context, keyed
        // by host.
        assertNotNull(HttpDnsMap.load(context).records.get("127.0.0.1"));
        // one IP only: the next switch goes back to local DNS
        assertTrue(HttpDnsAgent.switchDnsMode(context, url));
        assertNull(HttpDnsAgent.resolveDnsResult(url));
    }

    @Test
    public void requestsGoOutAndFailuresComeBackAsUrlException() throws Exception {
        AnalyticsServer server = new AnalyticsServer();
        UrlResponse ok = FetchUrl.fetchUrl(new UrlRequest(UrlMethod.GET, server.url("/anycast"), null, null, (String) null, 5000, 5000));
        assertEquals(200, ok.code);
        // The /anycast body is expected to equal the server's address, decoded as UTF-8.
        assertEquals(server.address(), new String(ok.content, "UTF-8"));
        UrlResponse missing = FetchUrl.fetchUrl(new UrlRequest(UrlMethod.POST, server.url("/none"), null, null, "{}", 5000, 5000));
        // A 404 comes back as a response carrying its code rather than as an exception.
        assertEquals(404, missing.code);
        server.stop();
        // Once the server is stopped, the failed connection must surface as UrlException with code
        // 2, and the empty URL below as code 4.
        try {
            FetchUrl.fetchUrl(new UrlRequest(UrlMethod.GET, server.url("/anycast"), null, null, (String) null, 5000, 5000));
            fail();
        } catch (UrlException e) {
            assertEquals(2, e.getCode());
        }
        try {
            FetchUrl.fetchUrl(new UrlRequest(UrlMethod.GET, "", null, null, (String) null, 5000, 5000));
            fail();
        } catch (UrlException e) {
            assertEquals(4, e.getCode());
        }
    }
}
