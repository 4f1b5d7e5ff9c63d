/*
 * Holds the host-to-HttpDnsEntry records and saves or loads them as one SharedPreferences string.
 * dump() writes host%entry pairs joined by ';' and Base64-encodes the result, and load() reverses
 * that, using HttpDnsEntry.dumpEntry and loadEntry for each entry's text. Neither method throws:
 * errors are logged, and load() still returns a map.
 */
package com.netease.ntunisdk.core.httpdns.dns;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.netease.ntunisdk.core.httpdns.HttpDnsEntry;
import com.netease.ntunisdk.core.httpdns.widget.Logging;
import com.netease.ntunisdk.core.httpdns.widget.NetUtils;
import com.netease.ntunisdk.core.security.Base64;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

public class HttpDnsMap {
    /**
     * A concurrent map, so fetch, the network listener and dump can touch it from different
     * threads; iterating it does not throw on concurrent changes.
     */
    public final Map<String, HttpDnsEntry> records;
    private static final String cacheName;
    private static final String cacheKey;
    
    static {
        // The preference file name and key are NetUtils.base64Encode of fixed strings, separate
        // from the anycast cache.
        cacheName = NetUtils.base64Encode("httpdns.dns.cache");
        cacheKey = NetUtils.base64Encode("httpdns.dns.cache.key");
    }
    
    public HttpDnsMap() {
        records = new ConcurrentHashMap<String, HttpDnsEntry>();
    }

    private static SharedPreferences getPreferences(Context ctx){
        String path = cacheName;
        return ctx.getSharedPreferences(path, Context.MODE_PRIVATE);
    }
    
    public static HttpDnsMap load(Context context) {
        SharedPreferences sp = getPreferences(context);
        String loadString = sp.getString(cacheKey, "");
        
        final HttpDnsMap map = new HttpDnsMap();
        if (!TextUtils.isEmpty(loadString)) {
            try {
                loadString = new String(Base64.decode(loadString, 0));
                Logging.detail("loadString = " + loadString);

                // Example: the decoded string a.com%X;b.com%Y gives a.com→loadEntry(X) and
                // b.com→loadEntry(Y). An item with no '%' is skipped, and only the first two
                // '%'-separated parts are read.
                String[] items = loadString.split(";");
                for (String item : items) {
                    item = item.trim();

                    String[] ents = item.split("%");
                    if (ents.length > 1) {
                        String key = ents[0].trim();

                        String entValue = ents[1].trim();
                        HttpDnsEntry entry = HttpDnsEntry.loadEntry(entValue);
                        map.records.put(key, entry);
                    }
                }

                // If an exception is thrown, the records read so far stay in the map, so a partly
                // corrupt string yields a partial map rather than none.
                return map;
            } catch (IndexOutOfBoundsException ex) {
                Logging.logStacktrace(ex);
            } catch (Exception ex) {
                Logging.logStacktrace(ex);
            }
        }

        return map;
    }

    public void dump(Context context) {
        try {
            StringBuilder builder = new StringBuilder();
            
            final Iterator<Map.Entry<String, HttpDnsEntry>> iterator = this.records.entrySet().iterator();
            while (iterator.hasNext()) {

                Entry<String, HttpDnsEntry> entry = iterator.next();
                String key = entry.getKey();
                HttpDnsEntry val = entry.getValue();

                // Skips blank hosts, null entries and entries with no IPs, so none of these
                // survive the next load.
                if (!TextUtils.isEmpty(key) && val != null && !val.isIpsEmpty()) {
                    if (builder.length() > 0)
                        builder.append(";");

                    builder.append(key);
                    builder.append("%");
                    builder.append(val.dumpEntry());
                }
            }
            
            SharedPreferences sp = getPreferences(context);
            Editor edit = sp.edit();
            String dump = builder.toString();
            Logging.detail("dumpString = " + dump);
            String encode = Base64.encodeToString(dump.getBytes(), 0);
            edit.putString(cacheKey, encode);
            // apply() writes to disk asynchronously; the in-memory records are already current.
            edit.apply();
        } catch (NullPointerException e) {
            Logging.logStacktrace(e);
        } catch (Exception e) {
            Logging.logStacktrace(e);
        }

    }

    /**
     * Clears memory only; the persisted records remain until dump() is next called.
     */
    public void invalidateDnsMap() {
        if(this.records != null){
            this.records.clear();
        }
    }
}
