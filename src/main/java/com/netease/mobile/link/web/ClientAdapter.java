/*
 * WebViewClient that overrides nothing and holds the LinkCallback of the web page.
 */
package com.netease.mobile.link.web;

import android.webkit.WebViewClient;

import com.netease.mobile.link.LinkCallback;

/**
 * Keeps page navigation inside the web view.
 */
public final class ClientAdapter extends WebViewClient {
    public final LinkCallback callback;

    public ClientAdapter(LinkCallback callback) {
        this.callback = callback;
    }
}
