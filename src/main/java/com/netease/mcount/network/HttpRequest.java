/*
 * Describes one request: method, URL, headers and body are fixed when it is made, while timeouts
 * and flags can change through the chained setters.
 */
package com.netease.mcount.network;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One request for HttpRequests.send.
 */
public class HttpRequest {
    /** Hears the progress of a request; nothing calls it yet. */
    public interface Callback2 {
    }

    public final int method;
    public final String url;
    public final HashMap<String, String> headers;
    public final ArrayList<NameValuePair> body;
    public int connectTimeout = 30000;
    public int socketTimeout = 30000;
    public Callback2 callback;
    public boolean useHttpDns = true;

    /**
     * The params list is kept as the body without copying, so later changes to that list show in
     * the request.
     */
    public HttpRequest(int method, String url, HashMap<String, String> headers, ArrayList<NameValuePair> params) {
        this.method = method;
        this.url = url;
        // Headers may be null; the config request passes null.
        this.headers = headers;
        this.body = params;
    }

    public HttpRequest setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    /**
     * Despite its name, this sets socketTimeout; both names refer to the same value.
     */
    public HttpRequest setReadTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
        return this;
    }
}
