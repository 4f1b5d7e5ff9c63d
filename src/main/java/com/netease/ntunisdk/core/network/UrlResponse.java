/*
 * Holds a status code, raw body bytes and headers, all mutable. isCodeOK accepts only 200 and 201,
 * so a 204 or a redirect counts as failure for callers such as HttpDnsServer.
 */
package com.netease.ntunisdk.core.network;

import java.util.HashMap;

/**
 * One HTTP answer, built by UrlClient's transport.
 */
public class UrlResponse {
    public int code;
    public byte[] content;
    public HashMap<String, String> headers;

    public UrlResponse(int code, byte[] content, HashMap<String, String> headers) {
        this.code = code;
        this.content = content;
        this.headers = headers;
    }

    public static boolean isCodeOK(int code) {
        return code == 200 || code == 201;
    }
}
