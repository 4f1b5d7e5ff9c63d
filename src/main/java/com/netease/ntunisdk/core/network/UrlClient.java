/*
 * Sends a UrlRequest through a static native method and returns its UrlResponse, logging the
 * request, response code, body text and elapsed time; the client keeps no state of its own.
 */
package com.netease.ntunisdk.core.network;

import android.text.TextUtils;

import com.netease.ntunisdk.core.logs.LoggingCore;

import java.util.HashMap;

public class UrlClient {

    static
    {
       System.loadLibrary("androidmainruns");
    }

    private static native UrlResponse a(UrlMethod method, String url, HashMap<String, String> headers, byte[] postData, int connectTimeout, int socketTimeout, ResolveDnsResult resolveDnsResult);

    public UrlClient() {

    }

    public UrlResponse fetch(UrlRequest urlRequest) throws UrlException
    {
        // A null request, a null method or an empty URL throws UrlException code 4 before anything
        // reaches the native call.
        if (urlRequest == null || urlRequest.method == null) {
            throw new UrlException(4, "the host is null!!!");
        } else if (TextUtils.isEmpty(urlRequest.url)) {
            throw new UrlException(4, "the host is null!!!");
        } else {
            // Timing starts here so the logged cost mostly reflects the native call.
            long startTime = System.currentTimeMillis();
            UrlResponse response = a(urlRequest.method, urlRequest.url, urlRequest.headers, urlRequest.postData, urlRequest.connectTimeout, urlRequest.socketTimeout, urlRequest.resolveDnsResult);
            LoggingCore.detail(urlRequest.toString() + " \n " + response.code + " : " + new String(response.content) +  "\ncost:"+ (System.currentTimeMillis() - startTime)+"ms");
            return response;
        }
    }
}
