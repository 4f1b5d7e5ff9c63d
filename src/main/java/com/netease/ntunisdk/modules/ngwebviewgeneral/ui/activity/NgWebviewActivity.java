package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.modules.ngwebviewgeneral.R;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.MultiWindowListener;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.KeyboardUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.MultiWindowModeAdapterUtil;

import org.json.JSONObject;

/**
 * The general web page, opened by NGWebViewOpenURL on URLString; the navigation bar (back, close)
 * shows when navigationBarVisible is "1". The page's script calls ngwebview.call(json) with
 * {"methodId":"ngwebview_notify_native","identifier":...,"reqData":{...}}; that goes to the modules
 * through ntExtendFunc, the identifier as callback_id, and a reqData closeWebView also closes the
 * page. Only pages of the opened URL's origin (scheme, host and port) reach the modules; a call
 * from a page of another site is dropped. NGWebViewCallbackToWeb calls the page function named by
 * its callback_id. Closing the page sends {"methodId":"NGWebViewClose"}.
 */
public class NgWebviewActivity extends Activity implements MultiWindowListener, View.OnClickListener {
    private static final String TAG = "NgWebviewActivity";
    private static NgWebviewActivity sInstance;
    private FrameLayout mUniWvContainer;
    private WebView mWebView;
    private volatile String mPageUrl;

    public interface KeyboardListener {
        void up();

        void down();
    }

    public static NgWebviewActivity getInstance() {
        return sInstance;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
        setContentView(R.layout.unisdk_webview_activity);
        // the notch's black border, as the game's window has it
        mUniWvContainer = findViewById(R.id.uni_wv_container);
        int cutoutWidth = getIntent().getIntExtra("CUTOUT_WIDTH", 0);
        mUniWvContainer.setPadding(cutoutWidth, getIntent().getIntExtra("CUTOUT_HEIGHT", 0), cutoutWidth, 0);
        boolean barVisible = "1".equals(getIntent().getStringExtra("navigationBarVisible"));
        findViewById(R.id.uni_wv_navigation_bar).setVisibility(barVisible ? View.VISIBLE : View.GONE);
        findViewById(R.id.uni_wv_back).setOnClickListener(this);
        findViewById(R.id.uni_wv_close).setOnClickListener(this);
        mWebView = findViewById(R.id.uni_wv_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mPageUrl = url;
            }
        });
        mWebView.addJavascriptInterface(new JsBridge(), "ngwebview");
        KeyboardUtil.assistActivity(this, mUniWvContainer, new KeyboardListener() {
            @Override
            public void up() {
                NgWebviewLog.d(TAG, "keyboard up");
            }

            @Override
            public void down() {
                NgWebviewLog.d(TAG, "keyboard down");
            }
        });
        // reverse landscape or portrait: the notch is at the right or the bottom
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        MultiWindowModeAdapterUtil.mMultiWindowListener = this;
        MultiWindowModeAdapterUtil.isCloseBlackBorderOfMultiWindow2(this, rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270);
        String url = getIntent().getStringExtra("URLString");
        mPageUrl = url;
        NgWebviewLog.d(TAG, "load " + url);
        mWebView.loadUrl(url);
    }

    @Override
    public void handleMultiWindow() {
        mUniWvContainer.setPadding(0, 0, 0, 0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.uni_wv_back && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sInstance == this) {
            sInstance = null;
        }
        mWebView.destroy();
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"NGWebViewClose\"}");
    }

    /** NGWebViewCallbackToWeb: the page function callbackId gets msg as its one string argument. */
    public void callbackToWeb(final String callbackId, final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(callbackId)) {
                    mWebView.evaluateJavascript(callbackId + "(" + JSONObject.quote(msg) + ")", null);
                }
            }
        });
    }

    private class JsBridge {
        @JavascriptInterface
        public void call(String msg) {
            NgWebviewLog.d(TAG, "call " + msg);
            Uri page = Uri.parse(String.valueOf(mPageUrl));
            Uri opened = Uri.parse(String.valueOf(getIntent().getStringExtra("URLString")));
            if (!TextUtils.equals(page.getScheme(), opened.getScheme()) || !TextUtils.equals(page.getHost(), opened.getHost())
                    || page.getPort() != opened.getPort()) {
                NgWebviewLog.e(TAG, "call from another origin: " + mPageUrl);
                return;
            }
            try {
                JSONObject json = new JSONObject(msg);
                json.put("callback_id", json.optString("identifier"));
                SdkMgr.getInst().ntExtendFunc(json.toString());
                JSONObject reqData = json.optJSONObject("reqData");
                if (reqData != null && "closeWebView".equalsIgnoreCase(reqData.optString("methodId"))) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
            } catch (Exception e) {
                NgWebviewLog.e(TAG, "call: " + e.getMessage());
            }
        }
    }
}
