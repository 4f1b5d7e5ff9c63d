/*
 * Resolves host names through an HTTP DNS service and keeps the results in an HttpDnsMap that is
 * persisted to SharedPreferences. init() must run first: it sets the ready flag that every map
 * lookup checks, loads the saved anycast IP and map, and registers a network listener that clears
 * the map when the network type changes. fetch() queries the service through the anycast IP and
 * stores the answer. resolve() rewrites a URL to the current IP only for entries marked
 * IP-preferred, while setIpPrior, switchNextIp and remove change that state.
 */
package com.netease.ntunisdk.core.httpdns.dns;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.ntunisdk.core.httpdns.Consts;
import com.netease.ntunisdk.core.httpdns.HttpDnsEntry;
import com.netease.ntunisdk.core.httpdns.widget.Logging;
import com.netease.ntunisdk.core.httpdns.widget.NetUtils;
import com.netease.ntunisdk.core.network.ResolveDnsResult;
import com.netease.ntunisdk.core.security.Base64;
import com.netease.ntunisdk.core.security.DeviceInfoCache;

import java.util.List;

/**
 * 域名解析入口
 */
public class HttpDns {
    private String anycastIp;
    private volatile boolean anycastUpdated; // prevent update anycast repeat
    private HttpDnsMap dnsMap = null;
    private volatile boolean ready;
    private volatile boolean mapLoaded = false;

    /**
     * Holder idiom: the JVM initialises InstanceHolder on the first call, so the instance is built
     * lazily and only once, without locking.
     */
    public static HttpDns getInstance() {
        return InstanceHolder.INSTANCE;
    }

    static final class InstanceHolder {
        private static final HttpDns INSTANCE;

        static {
            INSTANCE = new HttpDns();
        }
    }
    
    private HttpDns() {
    }

    /**
     * ready is set by init(); before that, lookups return null even if fetch() has already filled
     * dnsMap.
     */
    private boolean isMapReady() {
        return ready && this.dnsMap != null && this.dnsMap.records != null;
    }
    
    public boolean fetch(Context context, String u, final boolean prefer) {
        boolean success = false;

        final String domain = NetUtils.getHost(u);
        if(!TextUtils.isEmpty(domain)){
            // Refreshes the anycast IP first, because the query below is sent to it; after the
            // first success this is a no-op.
            updateAnycastIp(context);
            HttpDnsHandler hd = new HttpDnsHandler();
            HttpDnsHandler.FetchResult result = hd.fetchHostAddress(this.anycastIp, "YOUR_APP_ID", "YOUR_APP_KEY", domain);

            List<String> newIps = null;
            if (result != null && result.ips != null && !result.ips.isEmpty())
                newIps = result.ips;
            success = (newIps != null && !newIps.isEmpty());
            if (success) {
                if (this.dnsMap == null)
                    this.dnsMap = new HttpDnsMap();

                // The new entry replaces any old one for the host, is marked synced with the
                // returned TTL, and takes its IP priority from prefer; the whole map is then
                // persisted.
                this.dnsMap.records.put(domain, new HttpDnsEntry(newIps).setSyncState(true, result.ttl).setIpPrior(prefer));
                this.dnsMap.dump(context);

                Logging.detail("======>>> new ip : " + newIps + ", domain : " + domain);
            }
        }
        return success;
    }

    public HttpDnsEntry getCachedEntry(String u){
        String domain = NetUtils.getHost(u);
        HttpDnsEntry entry = null;
        if (!TextUtils.isEmpty(domain)) {
            if (isMapReady()) {// null check
                entry = this.dnsMap.records.get(domain);
            }
        }
        // Returns null for an empty host, before init(), for an unknown host, or for an entry that
        // fails isEntryValid().
        return entry != null && entry.isEntryValid() ? entry : null;
    }
    
    public void init(Context context) {
        // The body runs once per process; later calls return at once, even with another context.
        if(!this.ready){
            this.ready = true;

            int networkType = DeviceInfoCache.getNetworkTypeInt();
            // Seeds the listener with the current network type so a later change is detected; if
            // dnsMap is still null, nothing is cleared.
            if (networkType != -1) {
                networkChangeListener.onConnected(networkType);
            }
            
            DeviceInfoCache.NetworkManager.getInstance().registerListener(networkChangeListener);

            this.anycastIp = AnycastCache.getAnycastIp(context);
            if (TextUtils.isEmpty(anycastIp))
                this.anycastIp = Consts.DEFAULT_ANYCAST_IP;
            Logging.detail("======>>> initial anycast ip : " + anycastIp);

            // Loaded only once, and only if fetch() has not already created a map, so newer fetch
            // results are not overwritten by the saved copy.
            if (!this.mapLoaded && dnsMap == null) {
                this.dnsMap = HttpDnsMap.load(context);
                this.mapLoaded = true;
            }
        }
    }

    private final DeviceInfoCache.NetworkManager.NetworkChangeListener networkChangeListener = new DeviceInfoCache.NetworkManager.NetworkChangeListener() {
        
        int lastNetworkType = -1;
        
        @Override
        public void onDisconnected() {
            Logging.detail("onDisconnected");
        }

        @Override
        public void onConnected(int networkType) {
            Logging.detail("onConnected: " + networkType);
            // Example: init reports type 1 while the last type is -1, and later type 0 arrives.
            // The records are cleared in memory only, and the saved copy stays until the next
            // dump().
            if (lastNetworkType != networkType) {
                Logging.detail("networkType before: " + lastNetworkType + ", after: " + networkType);
                if (HttpDns.this.dnsMap != null) {
                    HttpDns.this.dnsMap.invalidateDnsMap();
                }
            }
            lastNetworkType = networkType;
        }
    };
    
    /**
     * Returns true when a cached entry is found; that entry's IP priority is turned off, so
     * resolve() stops rewriting URLs for the host.
     */
    public boolean remove(Context context, String url){
        boolean success = false;
        // null check
        if(context != null && isMapReady()){
            HttpDnsEntry entry = getCachedEntry(url);
            if(entry != null){
                String info;
                if(entry.isEntryValid()){
                    entry.setIpPrior(false);
                    info = "======>>> remain ip : ";
                } else {
                    // 删除ip
                    this.dnsMap.records.remove(NetUtils.getHost(url));
                    this.dnsMap.dump(context);
                    info = "======>>> delete ip : ";
                }
                Logging.detail(info + entry);
                success = true;
            }
        }

        return success;
    }
    
    public ResolveDnsResult resolve(String url) {
        try {
            boolean ssl = false;
            if (!TextUtils.isEmpty(url)) {
                // ssl is true when the trimmed, lower-cased URL starts with https; an empty URL
                // leaves it false.
                String lowerCaseUrl = NetUtils.toLowerCase(url.trim());
                ssl = lowerCaseUrl.startsWith("https");
            }
            String host = NetUtils.getHost(url);

            HttpDnsEntry entry = getCachedEntry(url);
            if (entry != null && entry.isIpPrior && entry.currentIpValid()) {
                return new ResolveDnsResult(ssl, url.replaceFirst(host, entry.getCurrentIp()), host, entry.getCurrentIp());
            }
        }
        catch(NullPointerException e) {
            Logging.logStacktrace(e);
        }

        return null;
    }

    /**
     * Only flips an entry that is not already preferred and has IPs; the change is not dumped, so
     * it lasts only in memory.
     */
    public boolean setIpPrior(Context context, String url) {
        boolean success = false;
        // null check
        if (context != null && isMapReady()) {
            HttpDnsEntry cachedEntry = getCachedEntry(url);
            if (cachedEntry != null && !cachedEntry.isIpPrior && !cachedEntry.isIpsEmpty()) {
                cachedEntry.isIpPrior = true;
                success = true;
            }
        }
        return success;
    }

    public boolean switchNextIp(Context context, String url) {
        boolean success = false;
        if (context != null) {
            HttpDnsEntry cachedEntry = getCachedEntry(url);
            if (cachedEntry != null && cachedEntry.isIpPrior && cachedEntry.nextIpValid()) {
                success = cachedEntry.switchNextIp();
            }
        }
        return success;
    }
    
    public void updateAnycastIp(Context context) {
        // anycastUpdated is set only after a non-empty IP comes back, so failed attempts are
        // retried on the next call, and a success stops all further fetches.
        if (!this.anycastUpdated) {
            HttpDnsServer server = new HttpDnsServer();
            String ip = server.fetchAnycastIp(Consts.HTTP_DNS_ENTRY_URL);
            if (!TextUtils.isEmpty(ip)) {
                this.anycastIp = ip;
                AnycastCache.saveAnycastIp(context, this.anycastIp);
                this.anycastUpdated = true;
                Logging.detail("======>>> updated anycast ip : " + ip);
            }
        }
    }

    /**
     * Keeps the anycast IP in its own SharedPreferences file. The file name and key come from
     * NetUtils.base64Encode of fixed strings, and the IP is stored Base64-encoded with default
     * flags.
     */
    static final class AnycastCache {

        private static final String cacheName;
        private static final String cacheKey;
        
        static {
            cacheName = NetUtils.base64Encode("httpdns.anycast.cache");
            cacheKey = NetUtils.base64Encode("httpdns.anycast.cache.key");
        }
        
        public static String getAnycastIp(Context context) {
            String ip = null;
            if (context != null) {
                SharedPreferences sp = getPreferences(context);
                String fetchIp = sp.getString(cacheKey, "");
                if (!TextUtils.isEmpty(fetchIp))
                    ip = new String(Base64.decode(fetchIp, 0));
            }
            return ip;
        }

        public static void saveAnycastIp(Context context, String ip) {
            if (context != null) {
                SharedPreferences sp = getPreferences(context);
                String encode = Base64.encodeToString(ip.getBytes(), 0);
                sp.edit().putString(cacheKey, encode).apply();
            }
        }

        private static SharedPreferences getPreferences(Context ctx) {
            String path = cacheName;
            return ctx.getSharedPreferences(path, Context.MODE_PRIVATE);
        }

    }
}
