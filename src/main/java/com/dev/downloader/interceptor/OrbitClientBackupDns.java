/*
 * Backup resolver that reuses the OrbitClientDns timeout handling with a 30 second limit and no
 * answer history. It is served through a single instance created on first use.
 */
package com.dev.downloader.interceptor;

import com.dev.downloader.model.HttpDnsModel2;
import com.dev.downloader.utils.LogUtil;
import okhttp3.Dns;

import java.net.InetAddress;
import java.util.LinkedList;
import java.util.List;

/**
 * 实现backupdns的解析
 */
public class OrbitClientBackupDns extends OrbitClientDns {
    private static final String TAG = OrbitClientBackupDns.class.getSimpleName();

    private OrbitClientBackupDns() {
        useHistory = false;
        timeout = 30000;
    }

    private static OrbitClientBackupDns instance = null;

    public static OrbitClientBackupDns getInstance() {
        if (instance == null) {
            instance = new OrbitClientBackupDns();
        }
        return instance;
    }

    /**
     * 实现本地的host列表返回
     */
    @Override
    protected List<InetAddress> innerLookup(String hostname) throws Exception {
        // Prefers addresses from HttpDnsModel2. Otherwise it uses the system resolver and moves
        // its first address to the end, so [A, B, C] becomes [B, C, A] and a different address is
        // tried first. Unlike the parent, it writes no DnsRecords entry.
        LogUtil.i(TAG, "innerLookup: " + hostname);
        final List<InetAddress> resolved = new LinkedList<>();
        List<InetAddress> inetAddresses = (List<InetAddress>) HttpDnsModel2.get(hostname);
        if (null == inetAddresses || inetAddresses.isEmpty()) {
            LogUtil.e(TAG, "no resolved ip address for [" + hostname + "]");
            List<InetAddress> lookup = new LinkedList<>(Dns.SYSTEM.lookup(hostname));
            // the system result is rotated and added to the returned list
            InetAddress remove = lookup.remove(0);
            lookup.add(remove);
            resolved.addAll(lookup);
        } else {
            resolved.addAll(inetAddresses);
        }
        return resolved;
    }


}
