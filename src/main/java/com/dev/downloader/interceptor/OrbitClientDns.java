/*
 * DNS resolver for OkHttp that runs each lookup on one background thread and waits at most timeout
 * milliseconds for it. innerLookup first asks HttpDnsModel2 for addresses and falls back to the
 * system resolver, recording the time taken in DnsRecords. lookup wraps it: a non-empty answer is
 * remembered per host, and when resolution fails the remembered answer is used instead. Subclasses
 * change innerLookup, timeout and useHistory.
 */
package com.dev.downloader.interceptor;

import com.dev.downloader.exception.DnsTimeoutException;
import com.dev.downloader.model.DnsRecords;
import com.dev.downloader.model.HttpDnsModel2;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.Untitles;
import okhttp3.Dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class OrbitClientDns implements Dns {
    public static final OrbitClientDns instance = new OrbitClientDns();

    protected int timeout = 10 * 1000;//dns timeout ms

    /**
     * With a single thread, lookups run one at a time, so a lookup that timed out keeps running
     * and delays the ones queued after it. The history map is only touched inside tasks on this
     * thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(Untitles.threadFactory("Orbit Dns Timeout"));

    private final HashMap<String/*host*/, List<InetAddress>> history = new HashMap<>();
    protected boolean useHistory = true;

    protected OrbitClientDns() {
    }

    protected List<InetAddress> innerLookup(String hostname) throws Exception {
        List<InetAddress> inetAddresses = (List<InetAddress>) HttpDnsModel2.get(hostname);
        if (null == inetAddresses || inetAddresses.isEmpty()) {
            long cost = System.currentTimeMillis();
            inetAddresses = Dns.SYSTEM.lookup(hostname);
            cost = System.currentTimeMillis() - cost;
            DnsRecords.appendLocal(hostname, inetAddresses, cost);
        }
        return inetAddresses;
    }

    @Override
    public List<InetAddress> lookup(final String hostname) throws UnknownHostException {
        Future<List<InetAddress>> future = executor.submit(new Callable<List<InetAddress>>() {
            @Override
            public List<InetAddress> call() throws Exception {
                List<InetAddress> resolved = null;
                Exception error = null;
                try {
                    resolved = innerLookup(hostname);
                    if (!resolved.isEmpty()) {
                        if (useHistory) {
                            history.put(hostname, resolved);
                        }
                    }
                } catch (Exception ex) {
                    error = ex;
                }

                // History is read only when innerLookup threw or returned null; an empty list
                // stays empty. The error is rethrown only when history has no answer, so a failing
                // host that resolved before still gets its old addresses.
                if (null == resolved) {
                    resolved = history.get(hostname);
                }
                //rethrow
                if ((null == resolved || resolved.isEmpty()) && null != error) {
                    throw error;
                }
                return resolved;
            }
        });
        List<InetAddress> list = null;
        try {
            list = future.get(timeout, TimeUnit.MILLISECONDS);
            StringBuilder sb = new StringBuilder();
            for (InetAddress ia : list) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(ia.getHostAddress());
            }
            LogUtil.i("OrbitClientDns", "DNS result " + hostname + " : " + sb);
        } catch (ExecutionException ex) {
            Throwable cause = ex.getCause();
            if (cause instanceof UnknownHostException) {
                throw (UnknownHostException) cause;
            }
            ex.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
            throw new DnsTimeoutException(e.getMessage());
        } catch (InterruptedException e) {
            e.printStackTrace();
            throw new UnknownHostException(e.getMessage());
        }

        return null == list ? new ArrayList<InetAddress>(0) : list;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
