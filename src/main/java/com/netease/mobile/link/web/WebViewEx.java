/*
 * WebView subclass whose constructors all remove a built-in script bridge on API 11 to 16. After
 * that, registered applies page settings and attaches title, progress and navigation clients that
 * are all wired to one LinkCallback. Below API 17, addJavascriptInterface does nothing, so objects
 * added on those versions are dropped. The settings and clients take effect only once registered
 * has been called.
 */
package com.netease.mobile.link.web;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.netease.mobile.link.LinkCallback;
import com.netease.mobile.link.LinkConfig;
import com.netease.mobile.link.Logger2;

import java.io.File;
import java.util.ArrayList;

public class WebViewEx extends WebView {
    public TitleChromeClient chromeClient;

    @SuppressWarnings("deprecation")
    public final void initSettings() {
        // Older WebViews expose this bridge object to page scripts
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // This runs only from API 11 through API 16. The HONEYCOMB check keeps
            // removeJavascriptInterface, which was added in API 11, from being called on versions
            // that lack it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                removeJavascriptInterface("searchBoxJavaBridge_");
            }
        }
    }

    public WebViewEx(Context context) {
        super(context);
        initSettings();
    }

    public WebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public WebViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSettings();
    }

    public WebViewEx(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
        initSettings();
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        // Below API 17 the object is never registered, so pages on those versions cannot reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            super.addJavascriptInterface(object, name);
    }

    /**
     * Creates a per-package folder under the app cache directory, whose path is only logged here,
     * then sets encoding, script, DOM storage and viewport options. Clients are attached only when
     * callback is non-null; otherwise the view keeps its default clients and chromeClient stays
     * null.
     */
    @SuppressWarnings("deprecation")
    public void registered(Activity host, AssetManager assetManager, LinkConfig linkConfig, ArrayList<String> allowDomains,
            LinkCallback callback) {
        // init settings
        File sdkCacheDir = new File(host.getApplicationContext().getCacheDir(), getClass().getPackage().getName());
        if (!sdkCacheDir.exists())
            sdkCacheDir.mkdir();
        Logger2.debug("QA", "sdkCacheDir:" + sdkCacheDir.toString());
        getSettings().setDefaultTextEncodingName("UTF-8");
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);

        // These two setters exist from API 16, the first level above ICE_CREAM_SANDWICH_MR1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            //设置 webview 允许读取本地资源跨域
            getSettings().setAllowFileAccessFromFileURLs(true);
            getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        if (callback != null) {
            // The same callback is passed to the progress adapter, the title client and the view
            // client, so all page events reach one listener.
            chromeClient = new TitleChromeClient(host, assetManager, linkConfig, allowDomains, new ProgressAdapter(callback), callback);
            setWebChromeClient(chromeClient);
            setWebViewClient(new ClientAdapter(callback));
        }
    }

}
