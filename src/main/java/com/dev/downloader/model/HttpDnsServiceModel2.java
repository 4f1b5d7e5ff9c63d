/*
 * Registers the configured addresses for the HTTP DNS service's host with HttpDnsModel2.
 */
package com.dev.downloader.model;

import android.net.Uri;

import com.dev.downloader.utils.Untitles;

/**
 * Addresses of the HTTP DNS service from the config: its host resolves to them.
 */
public class HttpDnsServiceModel2 {
    private static final String SERVICE_URL = "https://httpdns.example/v2/";

    public static void update(short oversea, String[] httpdnsIps) {
        // A null or empty list returns early and leaves any earlier mapping as it is.
        if (httpdnsIps == null || httpdnsIps.length <= 0) {
            return;
        }
        // Only the host part of the URL chosen by Untitles.getUrl for oversea is used as the key.
        String host = Uri.parse(Untitles.getUrl(oversea, SERVICE_URL)).getHost();
        HttpDnsModel2.update(host, httpdnsIps);
    }
}
