/*
 * Sends one request with HttpURLConnection and returns the response body as text only for a 2xx
 * status. Every other outcome, including timeouts and thrown errors, is logged and turned into
 * null. doGet is the public form for a bare GET, while HTTPQueue uses the package-private request
 * with method, headers and body. The calls block the calling thread until the answer or the
 * timeout.
 */
package com.netease.ntunisdk.base.utils;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Blocking HTTP of the SDK layer.
 */
public class NetUtil {
    private static final String TAG = "UniSDK NetUtil";
    /**
     * Applied separately as the connect timeout and the read timeout, so a slow server can take
     * longer than 10 seconds in total.
     */
    static final int TIMEOUT_MS = 10000;

    /** GETs url and returns the body of a 2xx answer, or null. */
    public static String doGet(String url) {
        return request("GET", url, null, null);
    }

    static String request(String method, String url, Map<String, String> headers, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // Opening the output stream starts the connection, so the headers above must be set
            // before this step.
            if (body != null) {
                conn.setDoOutput(true);
                conn.getOutputStream().write(body.getBytes("UTF-8"));
            }
            // getResponseCode sends the request if it has not been sent yet and waits for the
            // status.
            int code = conn.getResponseCode();
            // For example, 201 passes, while 404 or 500 is logged and gives null.
            if (code < 200 || code >= 300) {
                UniSdkUtils.w(TAG, method + " " + url + " -> " + code);
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                // read returns -1 at the end of the stream; the > 0 test also stops on a
                // zero-length read.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                // Bytes are gathered first and decoded once, so a multi-byte UTF-8 character that
                // is split across reads stays intact.
                return out.toString("UTF-8");
            }
        } catch (Exception e) {
            UniSdkUtils.w(TAG, method + " " + url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                // Runs on every path, including the early null returns.
                conn.disconnect();
            }
        }
    }
}
