/*
 * Performs blocking HttpURLConnection calls with 15-second connect and read timeouts and the
 * configured User-Agent. request() writes an optional body and reads a 200 response fully as
 * UTF-8, while downloadSpeedFile() hands back the open response stream instead. Both record the
 * response status in lastCode, which NgVoiceManager reads right after a call to choose an error
 * code.
 */
package com.netease.unisdk.ngvoice2;

import android.text.TextUtils;

import com.netease.unisdk.ngvoice2.log.L;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * The voice server's HTTP calls. A failed request gives null.
 */
public class NgVoiceHttpHelper {
    private static final String TAG = "http ng_voice#";
    private static final int TIMEOUT = 15000;

    /** The last HTTP status code seen, for callers that report it. */
    public int lastCode;

    public String sendText2Speed(String url, String body) {
        // A null body sends no output at all; the text is encoded with the platform default
        // charset.
        return request("POST", url, "application/json", body == null ? null : body.getBytes(), null);
    }

    public InputStream downloadSpeedFile(String url) {
        try {
            HttpURLConnection conn = open("GET", url, null);
            lastCode = conn.getResponseCode();
            // The stream stays open for the caller to read and close; a non-200 status returns
            // null with the status, e.g. 404, left in lastCode.
            return lastCode == HttpURLConnection.HTTP_OK ? conn.getInputStream() : null;
        } catch (Exception e) {
            L.e(TAG, "download " + url + " failed: " + e);
            return null;
        }
    }

    /** Sends the request and returns the body of a 200 answer, else null. */
    public String request(String method, String url, String contentType, byte[] body, Map<String, String> headers) {
        try {
            HttpURLConnection conn = open(method, url, contentType);
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            // The body is written before getResponseCode, which is the call that completes the
            // request and waits for the answer.
            if (body != null) {
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                os.write(body);
                os.close();
            }
            lastCode = conn.getResponseCode();
            if (lastCode != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            // Reads until end of stream and buffers the whole body in memory before decoding it.
            while ((n = is.read(b)) > 0) {
                out.write(b, 0, n);
            }
            is.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            L.e(TAG, method + " " + url + " failed: " + e);
            return null;
        }
    }

    private HttpURLConnection open(String method, String url, String contentType) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        // The header is set only when a user agent is configured; otherwise the platform default
        // stays.
        if (!TextUtils.isEmpty(NgVoiceSettings.useragent)) {
            conn.setRequestProperty("User-Agent", NgVoiceSettings.useragent);
        }
        if (contentType != null) {
            conn.setRequestProperty("Content-Type", contentType);
        }
        return conn;
    }
}
