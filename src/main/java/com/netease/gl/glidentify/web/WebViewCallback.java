/*
 * Page events the web screen reports to its host: page start, the outcome of URL handling, page
 * finish with a success flag, and titles, which GLWebChromeClient forwards.
 */
package com.netease.gl.glidentify.web;

import android.webkit.WebView;

public interface WebViewCallback {
    void onPageStarted(WebView webView, String url);

    void onHandleOverrideUrl(boolean isSuccess);

    void onPageFinished(boolean isSuccess, String url);

    void onReceivedTitle(WebView view, String title);
}
