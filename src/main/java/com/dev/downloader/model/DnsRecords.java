/*
 * Caches resolved IP addresses per host name in two static maps, one for local lookups and one for
 * HTTP DNS results, each created on its first append and shared by every caller. Writers go
 * through appendLocal or appendHttpDns, and the string-array variant first turns each entry into
 * InetAddress objects. Each append overwrites the host's stored time and address list inside the
 * existing DnsRecordInfo, so a record already returned by getLocal or getHttpDns shows later
 * appends.
 */
package com.dev.downloader.model;

import com.dev.downloader.utils.LogUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Dns 结果缓存
 */
public class DnsRecords {
    public static class DnsRecordInfo {
        public String host;
        public long time;
        public String[] ips;
    }

    private static HashMap<String, DnsRecordInfo> localDnsRecord;
    private static HashMap<String, DnsRecordInfo> httpDnsRecord;

    /**
     * A null list is ignored and leaves any existing record untouched; an empty list replaces the
     * record's addresses with a zero-length array.
     */
    private static void append(boolean local, String host, List<InetAddress> ip, long time) {
        if (null != ip) {
            HashMap<String, DnsRecordInfo> dns = local ? localDnsRecord : httpDnsRecord;
            if (null == dns) {
                dns = new HashMap<>();
                if (local) {
                    localDnsRecord = dns;
                } else {
                    httpDnsRecord = dns;
                }
            }

            // The existing info object is updated rather than replaced, so references handed out
            // earlier stay current.
            DnsRecordInfo info = dns.get(host);
            if (null == info) {
                info = new DnsRecordInfo();
                dns.put(host, info);
            }

            info.host = host;
            info.time = time;
            info.ips = new String[ip.size()];

            int i = 0;
            for (InetAddress a : ip) {
                info.ips[i] = a.getHostAddress();
                ++i;
            }
        }
    }

    public static void appendHttpDns(String host, List<InetAddress> ip, long time) {
        append(false, host, ip, time);
    }

    /**
     * An UnknownHostException stops the loop, but the addresses gathered before the failing entry
     * are still stored, possibly as an empty list.
     */
    public static void appendHttpDns(String host, String[] ips, long time) {
        List<InetAddress> ipArr = new ArrayList<>(ips.length);
        try {
            for (String ip : ips) {
                ipArr.addAll(Arrays.asList(InetAddress.getAllByName(ip)));
            }
        } catch (UnknownHostException e) {
            LogUtil.w("DnsRecords", "" + e);
        }
        appendHttpDns(host, ipArr, time);
    }

    public static void appendLocal(String host, List<InetAddress> ip, long time) {
        append(true, host, ip, time);
    }

    /**
     * Returns null both when the selected map has never been created and when the host has no
     * entry.
     */
    private static DnsRecordInfo get(boolean local, String host) {
        HashMap<String, DnsRecordInfo> dns = local ? localDnsRecord : httpDnsRecord;
        return (null == dns) ? null : dns.get(host);
    }

    /**
     * Builds a new set on each call, so callers may modify it; it is empty when neither map exists
     * yet.
     */
    public static Set<String> getAllHosts() {
        Set<String> hosts = new HashSet<>();
        if (null != localDnsRecord && !localDnsRecord.isEmpty()) {
            hosts.addAll(localDnsRecord.keySet());
        }
        if (null != httpDnsRecord && !httpDnsRecord.isEmpty()) {
            hosts.addAll(httpDnsRecord.keySet());
        }
        return hosts;
    }

    public static DnsRecordInfo getHttpDns(String host) {
        return get(false, host);
    }

    public static DnsRecordInfo getLocal(String host) {
        return get(true, host);
    }
}
