/*
 * Creates a new UrlClient for every request and returns its response on the calling thread,
 * passing its exceptions on.
 */
package com.netease.ntunisdk.core.network;

import java.io.UnsupportedEncodingException;

/**
 * Synchronous fetch of one UrlRequest.
 */
public class FetchUrl {
    public static UrlResponse fetchUrl(UrlRequest request) throws UrlException, UnsupportedEncodingException {
        return new UrlClient().fetch(request);
    }
}
