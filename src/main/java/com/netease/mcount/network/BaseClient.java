/*
 * Validates network state, then turns a method code and name/value parameters into either a
 * form-encoded body (method 1) or a query string (method 0), and hands the prepared URL and bytes
 * to a subclass's doRequest. postJson takes the same route with a UTF-8 JSON body. The Context
 * stored by init is static, so it outlives the short-lived client instances that HttpRequests
 * creates for each call. init sets it before calling the subclass's initDns, which uses it.
 * Failures found here are raised as RequestException codes.
 */
package com.netease.mcount.network;

import android.content.Context;

import com.netease.mcount.device.MCountUtils;
import com.netease.mcount.network.HttpRequest.Callback2;
import com.netease.mcount.network.HttpRequests.RequestException;
import com.netease.mcount.network.HttpRequests.Response2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public abstract class BaseClient {
    /**
     * Static, so a value set through one instance's init is visible to every later instance; stays
     * null until init receives a non-null Context.
     */
    protected static Context appContext;
    protected ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Runs before any encoding, so an offline device fails fast with code 11.
     * RequestException.isRetryable reports 11 as not retryable, so the DNS-switch retry in
     * HttpRequests is skipped.
     */
    private void checkNetwork() throws RequestException {
        if (!NetworkUtils.isNetworkAvailable(appContext)) {
                       MCountUtils.logMessage("\n\nresp.content : error -  NO_NETWORK_ERROR");
            throw new RequestException(11, "");

        }
    }

    /**
     * Encodes through the native helper, then takes the bytes in the same charset. An unknown
     * charset surfaces as UnsupportedEncodingException, which request maps to code 1.
     */
    private byte[] encodeBody(ArrayList<NameValuePair> params, String charset) throws UnsupportedEncodingException {
        String qs = NetworkUtils.a(params, charset);
        return qs.getBytes(charset);
    }

    public Response2 request(int method,
            String url,
            HashMap<String, String> headers,
            ArrayList<NameValuePair> params,
            int connectTimeout,
            int socketTimeout,
            Callback2 callback, boolean useHttpDns) throws RequestException {
        
    	checkNetwork();

        byte[] reqBody = null;
        String u = url;

        // Method 1 sends parameters as a body and leaves the URL untouched; with no parameters the
        // body stays null.
        if (method == 1) {
            if (params != null && params.size() > 0) {
                try {
                    reqBody = encodeBody(params, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new RequestException(1, e.getMessage());
                }
            }
        } else if (method == 0) {
            if (params != null && params.size() > 0) {
                // A URL that already carries a '?' cannot also take parameters, so the pair list
                // is rejected with code 4. Otherwise '?' and the encoded pairs are appended, and a
                // GET with no parameters keeps the URL as given.
                if (url.contains("?")) {
                    throw new RequestException(4,
                            "data and query string are exclusive in GET method");
                }
                u += "?" + NetworkUtils.toQueryString(params);
            }
        } else {
            // Any code other than 0 or 1 is rejected here with code 5, before a subclass sees it.
            throw new RequestException(5, method + " is not a valid request method");
        }
        return doRequest(method, u, headers, reqBody, connectTimeout, socketTimeout, callback, useHttpDns);
    }

    protected abstract Response2 doRequest(
            int method,
            String url,
            HashMap<String, String> headers,
            byte [] body,
            int connectTimeout,
            int socketTimeout,
            Callback2 callback,
	        boolean useHttpDns) throws RequestException;


    /**
     * Same network check as request, but the body is the JSON text's UTF-8 bytes, and the call is
     * always method 1 with HttpDns on and no callback.
     */
    public Response2 postJson(String url,
            HashMap<String, String> headers,
            JSONObject data,
            int connectTimeout,
            int socketTimeout) throws RequestException {
        checkNetwork();

        byte[] reqBody = null;

        if (data != null) {
            try {
                // The bytes are copied out through readAll; a null data object sends a null body.
                InputStream in = new ByteArrayInputStream(data.toString().getBytes("UTF-8"));
                reqBody = NetworkUtils.readAll(in);
            } catch (UnsupportedEncodingException e) {
                throw new RequestException(1, e.getMessage());
            } catch (IOException e) {
                throw new RequestException(4, e.getMessage());
            }
        }

        return doRequest(1, url, headers, reqBody, connectTimeout, socketTimeout, null, true);
    }

    /**
     * Prefers the application Context, so the stored reference is not tied to a short-lived
     * component, and falls back to the given one if that is null. A null argument keeps the
     * previous value. initDns runs either way, after appContext is set.
     */
    public final void init(final Context context, final String defaultDomains) {
        if (context != null) {
            appContext = context.getApplicationContext();
            if (appContext == null) {
                appContext = context;
            }
        }
        initDns(defaultDomains);
    }
    
    protected abstract void initDns(String defaultDomains);

    public abstract boolean switchDnsMode(String url);

}
