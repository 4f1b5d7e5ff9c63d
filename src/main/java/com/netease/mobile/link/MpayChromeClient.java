/*
 * WebChromeClient that turns page alerts into calls on a JsBridge and injects a bridge script into
 * each page once loading reaches a threshold. The constructor builds a regex from the allowed host
 * list. onProgressChanged uses that regex to decide whether the injected script gets a token
 * getter. The getter calls back through alert, which onJsAlert routes to the bridge. Progress
 * updates and window closing are forwarded to the ChromeEventListener.
 */
package com.netease.mobile.link;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MpayChromeClient extends WebChromeClient {
    public final AssetManager assets;
    public final ChromeEventListener pageCallback;
    public final ProgressState progressState;
    public final String urlRegex;
    public final JsBridge jsBridge;

    public MpayChromeClient(Activity activity, AssetManager assetManager, LinkConfig linkConfig, ArrayList<String> arrayList, ChromeEventListener chromeEventListener) {
        this.progressState = new ProgressState();
        this.assets = assetManager;
        this.jsBridge = new JsBridge(activity, linkConfig);
        this.pageCallback = chromeEventListener;
        // A null or empty list leaves urlRegex null, so no page ever gets the token getter.
        if (arrayList == null || arrayList.isEmpty()) {
            this.urlRegex = null;
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("^(http|https):\\/\\/");
            sb.append("(");
            int i = 0;
            for (String append : arrayList) {
                // Each host is quoted literally, so a dot in a host matches only a dot.
                sb.append(Pattern.quote(append));
                if (i < arrayList.size() - 1) {
                    sb.append("|");
                }
                i++;
            }
            sb.append("){1}(?=[:/?#]|$)");
            this.urlRegex = sb.toString();
            Logger2.debug("ChromeClient", "regex:" + this.urlRegex);
        }
    }

    @Override
    public final boolean onJsAlert(WebView webView, String str, String jsonString, JsResult jsResult) {
        Logger2.debug("ChromeClient", "onJsAlert : \nurl:" + str + "\nmessage :" + jsonString);
        JsBridge bridge = this.jsBridge;
        Activity activity = bridge.activity;
        boolean dispatch;
        // While the activity is gone or finishing, the alert is confirmed and swallowed without
        // reaching the bridge.
        if (activity != null && !activity.isFinishing()) {
            dispatch = false;
            try {
                JSONObject object = new JSONObject(jsonString);
                // The alert text must be JSON with a method name. Missing arguments are passed as
                // the placeholder string, and the bridge's result decides between confirm and
                // cancel.
                dispatch = bridge.handleMethod(object.getString("method"), object.optString("arg1", "?EMPTY_PLACE_HOLDER"),
                        object.optString("arg2", "?EMPTY_PLACE_HOLDER"));
            } catch (JSONException e) {
                // a message that is not a bridge call is rejected
            }
        } else {
            dispatch = true;
        }
        if (dispatch) {
            jsResult.confirm();
        } else {
            jsResult.cancel();
        }
        return dispatch;
    }

    @Override
    public final void onProgressChanged(WebView webView, int i) {
        if (webView != null) {
            this.pageCallback.onProgressUpdated();
            ProgressState progressState = this.progressState;
            boolean z = false;
            // Edge-triggered: the script is injected once when progress first reaches the
            // threshold. It is re-armed only after progress drops below the threshold, as happens
            // when a new page starts loading.
            if (i >= progressState.threshold) {
                if (!progressState.loaded) {
                    progressState.loaded = true;
                    z = true;
                }
            } else if (progressState.loaded) {
                progressState.loaded = false;
            }
            if (z) {
                String url = webView.getUrl();
                // Matched against the current page URL each time an injection happens.
                boolean z2 = !TextUtils.isEmpty(this.urlRegex) && !TextUtils.isEmpty(url) && Pattern.compile(this.urlRegex).matcher(url).find();
                StringBuilder sb = new StringBuilder();
                try {
                    InputStream open = this.assets.open("netease_mpay_webview_js/netease_mpay_oversea__bridge.data");
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(open));
                    while (true) {
                        String readLine = bufferedReader.readLine();
                        if (readLine == null) {
                            break;
                        } else if (readLine.contains("sdk_config_template")) {
                            // The config placeholder is replaced in place with the bridge's SDK
                            // config.
                            sb.append(readLine.replace("sdk_config_template", this.jsBridge.getSdkConfig()));
                            sb.append("\n");
                        } else if (readLine.contains("//getSDKToken")) {
                            // the token getter is only injected for trusted hosts
                            if (z2) {
                                // The marker line is replaced by these definitions. getSDKToken
                                // stores the page's callback and raises an alert with method
                                // getSDKToken, and setSdkToken later passes the token to that
                                // callback.
                                sb.append("NMOJSBridgeCommon.prototype.getSDKTokenCallback = null;\n        \n        NMOJSBridgeCommon.prototype.setSdkToken = function (token) {\n            NMOJSBridgeCommon.prototype.getSDKTokenCallback.success(token);\n        };\n        \n        NMOJSBridgeCommon.prototype.getSDKToken = function (callback) {\n            NMOJSBridgeCommon.prototype.getSDKTokenCallback = callback;\n            alert(JSON.stringify({\n                        \"method\": \"getSDKToken\"\n                    }));\n        };\n");
                            }
                        } else {
                            sb.append(readLine);
                            sb.append("\n");
                        }
                    }
                    open.close();
                } catch (Exception e) {
                    // A failed asset read is only logged; any lines read before the failure are
                    // still injected.
                    Logger2.printException(e);
                }
                // evaluateJavascript exists from API 19 on; older versions run the script as a
                // javascript: URL.
                if (Build.VERSION.SDK_INT >= 19) {
                    webView.evaluateJavascript(sb.toString(), null);
                } else {
                    webView.loadUrl("javascript:" + sb.toString());
                }
                Logger2.debug("ChromeClient", webView.getUrl() + ":load javascript:" + sb.toString());
            }
            super.onProgressChanged(webView, i);
        }
    }

    @Override
    public final void onCloseWindow(WebView webView) {
        Logger2.log(Logger2.LogLevel.INFO, "ChromeClient", "onCloseWindow:");
        this.pageCallback.onWindowClosed();
    }

    @Override
    public final boolean onCreateWindow(WebView webView, boolean z, boolean z2, Message message) {
        Logger2.log(Logger2.LogLevel.INFO, "ChromeClient", "onCreateWindow:" + webView.getUrl());
        return super.onCreateWindow(webView, z, z2, message);
    }

    public final class ProgressState {
        public boolean loaded = false;
        public final int threshold;

        public ProgressState() {
            // API 19 and later wait for full progress before injecting; older WebViews inject at
            // 25.
            this.threshold = Build.VERSION.SDK_INT >= 19 ? 100 : 25;
        }
    }
}
