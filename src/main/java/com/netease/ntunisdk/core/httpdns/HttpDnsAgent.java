/*
 * Static entry points over the HttpDns singleton: initialisation, mapping a URL to a cached IP,
 * and moving a host through its fallback states after a failed request. The anycast refresh runs
 * on one background thread, so initHttpDns returns without waiting for it.
 */
package com.netease.ntunisdk.core.httpdns;

import android.content.Context;

import com.netease.ntunisdk.core.httpdns.dns.HttpDns;
import com.netease.ntunisdk.core.httpdns.widget.Logging;
import com.netease.ntunisdk.core.network.ResolveDnsResult;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpDnsAgent {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void initHttpDns(final Context context, String domainUrl) {
        Logging.detail(String.format("initHttpDns: %s", domainUrl));
        HttpDns.getInstance().init(context);

        HttpDnsEntry entry = HttpDns.getInstance().getCachedEntry(domainUrl);
        // A refresh is queued only when the host has no valid cached entry or that entry was not
        // synced. updateAnycastIp does nothing once it has succeeded, so repeated queuing is
        // cheap.
        if ((entry == null || !entry.syncSuccess)) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    HttpDns.getInstance().updateAnycastIp(context);
                }
            });
        }
    }

    public static ResolveDnsResult resolveDnsResult(String url) {
        return HttpDns.getInstance().resolve(url);
    }
    
    /**
     * Moves the host one step per call. If IPs are preferred and another IP is left, it switches
     * to the next IP. If IPs are preferred and this is the last IP, remove() turns IP priority
     * off. If IPs are cached but not preferred, they become preferred. If nothing is cached, it
     * fetches and prefers. Returns whether the step succeeded.
     */
    public static boolean switchDnsMode(Context context, String url) {
        Logging.detail(String.format("switchDnsMode: %s", url));
        boolean success = false;

        HttpDnsEntry entry = HttpDns.getInstance().getCachedEntry(url);
        if (entry != null && entry.isIpPrior) {
            if (entry.nextIpValid()) {
                Logging.detail("switchDnsMode: -> use next ip");
                success = HttpDns.getInstance().switchNextIp(context, url);
            } else {
                Logging.detail("switchDnsMode: -> ip to local");
                success = HttpDns.getInstance().remove(context, url);
            }
        } else if (entry != null && !entry.isIpsEmpty()) {
            Logging.detail("switchDnsMode: -> local to ip");
            success = HttpDns.getInstance().setIpPrior(context, url);
        } else {
            Logging.detail("switchDnsMode: -> fetch & use ip");
            success = HttpDns.getInstance().fetch(context, url, true);
        }

        return success;
    }
}
