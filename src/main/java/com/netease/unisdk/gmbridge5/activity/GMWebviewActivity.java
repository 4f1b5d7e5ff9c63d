/*
 * Hosts a full-screen WebView built in code, exposes a JS object to the page, routes the page's
 * JSON messages to the game, and pushes answers back by evaluating page functions. onCreate builds
 * the view from intent extras and GmSettings. JsBridge.call records each request's callback name
 * and forwards the request through toGame. jsCallback, getJScallback and onJsCallback let the game
 * side reply. Static fields point at the newest instance so outside code can reach it; onDestroy
 * clears them only if they still name this page, then reports the close.
 */
package com.netease.unisdk.gmbridge5.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.unisdk.gmbridge5.GmBridge;
import com.netease.unisdk.gmbridge5.GmSettings;
import com.netease.unisdk.gmbridge5.aidl.GMRemoteService;
import com.netease.unisdk.gmbridge5.log.NgLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The GM web page. The page talks to the game through the JS object "gmbridge": call(json) sends
 * {"methodId":...} on (a "callback" names the page function that gets the answer: the ticket
 * answer getUserTicketRes4gm, or gmbridgeRes for the request's "method"), close() closes the page.
 * Answers come back as calls of page functions (jsCallback). In the page's own process (Ex3) the
 * messages go through GMRemoteService to the game's process.
 */
public class GMWebviewActivity extends Activity {
    private static final String TAG = "gm_bridge#web";
    /**
     * Static so replies can reach the page without an activity reference. A newer page overwrites
     * it, and an older page's onDestroy leaves it alone.
     */
    public static WebView mWebView;
    public static String getUserTicketCallbackFunc;
    private static GMWebviewActivity sInstance;
    /** This page's own web view; mWebView names the newest page's. */
    private WebView mOwnWebView;
    /**
     * Maps each request method to its page function. Guarded because JavascriptInterface methods
     * run on a WebView background thread rather than the UI thread, while getJScallback can be
     * called from any thread.
     */
    private final Map<String, String> mJsCallbacks = new HashMap<String, String>();

    /**
     * Passed to GMActivityOnGlobalLayoutListener.assistActivity in onCreate; this page's
     * implementation only logs up and down.
     */
    public interface KeyboardListener {
        void up();

        void down();
    }

    public static GMWebviewActivity getInstance() {
        return sInstance;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
        FrameLayout root = new FrameLayout(this);
        // The border needs both the intent flag and CUTOUT_BLACK_BORDER equal to 1. The sides get
        // the cutout width and the top gets its height plus CUTOUT_MARGIN, so height 80 and margin
        // 10 give 90. The bottom gets nothing.
        if (getIntent().getBooleanExtra("GM_HASCUTOUT", false) && GmSettings.CUTOUT_BLACK_BORDER == 1) {
            int width = getIntent().getIntExtra("CUTOUT_WIDTH", 0);
            int height = getIntent().getIntExtra("CUTOUT_HEIGHT", 0);
            root.setPadding(width, height + GmSettings.CUTOUT_MARGIN, width, 0);
            root.setBackgroundColor(parseColor(GmSettings.CUTOUT_BLACK_BORDER_COLOR, Color.BLACK));
        }
        // Set in both fields so onDestroy can tell whether the static one still belongs to this
        // page.
        mWebView = mOwnWebView = new WebView(this);
        mWebView.setBackgroundColor(parseColor(GmSettings.WEBVIEW_BACKGROUND_COLOR, Color.WHITE));
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Appends a space, gmbridge/ and the channel and udid to the default agent, then a space
        // and USERAGENT_EXTEND only when that is set.
        settings.setUserAgentString(settings.getUserAgentString() + " gmbridge/" + GmSettings.USERAGENT_CHANNEL
                + "/" + GmSettings.USERAGENT_UDID + (TextUtils.isEmpty(GmSettings.USERAGENT_EXTEND) ? "" : " " + GmSettings.USERAGENT_EXTEND));
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        // Exposes JsBridge's call and close to page scripts as the object gmbridge.
        mWebView.addJavascriptInterface(new JsBridge(), "gmbridge");
        root.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
        GMActivityOnGlobalLayoutListener.assistActivity(this, new KeyboardListener() {
            @Override
            public void up() {
                NgLog.d(TAG, "keyboard up");
            }

            @Override
            public void down() {
                NgLog.d(TAG, "keyboard down");
            }
        });
        String url = getIntent().getStringExtra("GM_WEBVIEW_URL");
        NgLog.d(TAG, "load " + url);
        // With no URL extra the page stays blank.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the current instance clears the static instance and the ticket callback, so an
        // older page's destroy doesn't cut off a newer one.
        if (sInstance == this) {
            sInstance = null;
            getUserTicketCallbackFunc = null;
        }
        if (mOwnWebView != null) {
            mOwnWebView.destroy();
            if (mWebView == mOwnWebView) {
                mWebView = null;
            }
            mOwnWebView = null;
        }
        GmSettings.IS_HAS_START_UP = false;
        // The close is reported once. With the flag set it goes as an onWebClose message through
        // toGame; otherwise it goes to the listener, if one is registered.
        if (GmSettings.GM_WEBVIEW_SINGLE_PROCESS != 0) {
            toGame("{\"methodId\":\"onWebClose\"}");
        } else if (GmBridge.sWebCloseListener != null) {
            GmBridge.sWebCloseListener.onWebClose();
        }
    }

    /** Calls the page function jsFunc with params as its one string argument; on the UI thread. */
    public void jsCallback(String params, String jsFunc) {
        if (mWebView == null || TextUtils.isEmpty(jsFunc)) {
            return;
        }
        // JSONObject.quote turns params into an escaped JS string literal, so jsFunc f with params
        // ab gives f("ab"). Null params become an empty string. jsFunc is used as given.
        String script = jsFunc + "(" + JSONObject.quote(params == null ? "" : params) + ")";
        NgLog.d(TAG, "jsCallback " + script);
        // Runs against the static mWebView, which is the newest page's view and not necessarily
        // this instance's own.
        mWebView.evaluateJavascript(script, null);
    }

    /** The page function that waits for the gmbridgeRes of method. */
    public String getJScallback(String method) {
        synchronized (mJsCallbacks) {
            // Null when the page sent no callback for that method.
            return mJsCallbacks.get(method);
        }
    }

    /** Answer to the page's ngwebview_notify_native request whose identifier was callbackId. */
    public void onJsCallback(final String callbackId, final String msg) {
        // Posted to the UI thread because evaluateJavascript has to run there. callbackId is used
        // as the page function name.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                jsCallback(msg, callbackId);
            }
        });
    }

    private static int parseColor(String color, int def) {
        try {
            // A null or empty string falls back to def, and so does a string that Color.parseColor
            // rejects.
            return TextUtils.isEmpty(color) ? def : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return def;
        }
    }

    /** In this process the message goes to the SDK layer as IPCBridgeManager would pass it; in Ex3's process over GMRemoteService. */
    private static void toGame(String msg) {
        NgLog.d(TAG, "toGame " + msg);
        try {
            // With the flag set, the raw message goes to GMRemoteService.callback unparsed, and it
            // is dropped when no callback is bound.
            if (GmSettings.GM_WEBVIEW_SINGLE_PROCESS != 0) {
                if (GMRemoteService.callback != null) {
                    GMRemoteService.callback.call(msg);
                }
                return;
            }
            // Messages are dropped while no SdkBase instance exists.
            SdkBase sdkBase = (SdkBase) SdkMgr.getInst();
            if (sdkBase == null) {
                return;
            }
            JSONObject json = new JSONObject(msg);
            // A message whose source is gmbridge goes unchanged to ntExtendFunc.
            // ngwebview_notify_native gets callback_id copied from identifier, then goes to
            // ntExtendFunc when reqData names a methodId and to extendFuncCall otherwise. Anything
            // else goes to extendFuncCall. For example, identifier cb1 with reqData methodId x
            // reaches ntExtendFunc carrying callback_id cb1.
            if ("gmbridge".equals(json.optString("source"))) {
                sdkBase.ntExtendFunc(msg);
            } else if ("ngwebview_notify_native".equals(json.optString("methodId"))) {
                json.put("callback_id", json.optString("identifier"));
                JSONObject reqData = json.optJSONObject("reqData");
                if (reqData != null && !TextUtils.isEmpty(reqData.optString("methodId"))) {
                    sdkBase.ntExtendFunc(json.toString());
                } else {
                    sdkBase.extendFuncCall(json.toString());
                }
            } else {
                sdkBase.extendFuncCall(msg);
            }
        } catch (RemoteException e) {
            NgLog.e(TAG, "toGame: " + e);
        } catch (Exception e) {
            NgLog.e(TAG, "toGame: " + e.getMessage());
        }
    }

    private class JsBridge {
        @JavascriptInterface
        public void call(String msg) {
            try {
                JSONObject json = new JSONObject(msg);
                String callback = json.optString("callback");
                // The ticket callback goes into its own static. Other callbacks are keyed by
                // method, falling back to methodId, and a repeated key replaces the older function
                // name.
                if (!TextUtils.isEmpty(callback)) {
                    if ("getUserTicket4gm".equals(json.optString("methodId"))) {
                        getUserTicketCallbackFunc = callback;
                    } else {
                        synchronized (mJsCallbacks) {
                            mJsCallbacks.put(json.optString("method", json.optString("methodId")), callback);
                        }
                    }
                }
            } catch (Exception e) {
                NgLog.e(TAG, "call: " + e.getMessage());
                // Unparseable messages are never forwarded; valid ones are forwarded even without
                // a callback.
                return;
            }
            toGame(msg);
        }

        @JavascriptInterface
        public void close() {
            // JS interface calls arrive off the UI thread, so finish is posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }
}
