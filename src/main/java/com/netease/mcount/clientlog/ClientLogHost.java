/*
 * Keeps one process-wide base URL for client log uploads in a lazily created singleton, built by
 * double-checked locking on the volatile instance field; the URL starts empty until set.
 */
package com.netease.mcount.clientlog;

import android.text.TextUtils;

public class ClientLogHost {


    private static volatile ClientLogHost instance;

    public static ClientLogHost getInstance() {
        if (instance == null) {
            synchronized (ClientLogHost.class) {
                if (instance == null) {
                    instance = new ClientLogHost();
                }
            }
        }
        return instance;
    }


    private String baseUrl = "";

    private ClientLogHost() {}

    /**
     * Null or empty input is ignored, so the URL can be replaced but never cleared back to empty.
     */
    public void setBaseUrl(String baseUrl) {
        if (!TextUtils.isEmpty(baseUrl)) {
            this.baseUrl = baseUrl;
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
