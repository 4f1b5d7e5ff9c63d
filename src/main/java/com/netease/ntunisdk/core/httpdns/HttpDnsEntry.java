/*
 * Holds a cursor over a copied list of IPs: getCurrentIp reads the IP at current, and switchNextIp
 * moves forward one step, never wrapping back. setSyncState stamps the time that isEntryValid
 * measures against. dumpEntry and loadEntry turn an entry into a pipe-separated string and back.
 */
package com.netease.ntunisdk.core.httpdns;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The IPs fetched for one host, which of them is in use, and whether requests should use them
 * (isIpPrior). An entry expires ttl seconds after its sync.
 */
public class HttpDnsEntry {
    private final List<String> ips;
    private int current;
    public boolean syncSuccess;
    public boolean isIpPrior;
    /**
     * In seconds; zero or less means the entry never expires.
     */
    private long ttl;
    /**
     * Milliseconds from System.currentTimeMillis at the last setSyncState.
     */
    private long syncTime;

    public HttpDnsEntry(List<String> ips) {
        // Copies the list, so later changes by the caller do not alter this entry's IPs; null
        // gives an empty list.
        this.ips = ips != null ? new ArrayList<>(ips) : new ArrayList<String>();
    }

    public HttpDnsEntry setSyncState(boolean success, long ttl) {
        this.syncSuccess = success;
        this.ttl = ttl;
        this.syncTime = System.currentTimeMillis();
        return this;
    }

    public HttpDnsEntry setIpPrior(boolean prior) {
        this.isIpPrior = prior;
        return this;
    }

    public boolean isIpsEmpty() {
        return ips.isEmpty();
    }

    /** Has IPs and, when a ttl was given, is not older than it. */
    public boolean isEntryValid() {
        // For example, with ttl 60 synced at t, the entry is valid while now - t < 60000 ms and
        // invalid from t + 60 s.
        return !isIpsEmpty() && (ttl <= 0 || System.currentTimeMillis() - syncTime < ttl * 1000L);
    }

    public boolean currentIpValid() {
        // Checks both the index range and an empty string, so a current past the end answers false
        // instead of throwing.
        return current < ips.size() && !TextUtils.isEmpty(ips.get(current));
    }

    public boolean nextIpValid() {
        return current + 1 < ips.size() && !TextUtils.isEmpty(ips.get(current + 1));
    }

    public String getCurrentIp() {
        return currentIpValid() ? ips.get(current) : null;
    }

    /**
     * Stops at the last IP. With two IPs, the first call moves to index 1 and returns true; the
     * second returns false and current stays at 1.
     */
    public boolean switchNextIp() {
        if (!nextIpValid()) {
            return false;
        }
        current++;
        return true;
    }

    /** "ip,ip|current|sync|prior|ttl|syncTime": no ';' or '%', which HttpDnsMap uses. */
    public String dumpEntry() {
        return TextUtils.join(",", ips) + "|" + current + "|" + syncSuccess + "|" + isIpPrior + "|" + ttl + "|" + syncTime;
    }

    public static HttpDnsEntry loadEntry(String dump) {
        // split drops trailing empty strings, but every field after the IPs is non-empty, so a
        // full dump gives six parts.
        String[] parts = dump.split("\\|");
        List<String> ips = new ArrayList<>();
        // An entry with no IPs dumps an empty first field, which gives no IPs here.
        for (String ip : parts[0].split(",")) {
            if (!TextUtils.isEmpty(ip)) {
                ips.add(ip);
            }
        }
        HttpDnsEntry entry = new HttpDnsEntry(ips);
        // With fewer than six parts, only the IPs are kept, with defaults current 0, not synced,
        // not prior, ttl 0 and syncTime 0. A number field that does not parse throws
        // NumberFormatException to the caller.
        if (parts.length >= 6) {
            entry.current = Integer.parseInt(parts[1]);
            entry.syncSuccess = Boolean.parseBoolean(parts[2]);
            entry.isIpPrior = Boolean.parseBoolean(parts[3]);
            entry.ttl = Long.parseLong(parts[4]);
            entry.syncTime = Long.parseLong(parts[5]);
        }
        return entry;
    }

    @Override
    public String toString() {
        return dumpEntry();
    }
}
