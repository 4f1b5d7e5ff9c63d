/*
 * Hosts an in-app WebView for an http or https link passed under URL; any other link gets a toast
 * and the screen closes before anything loads. onCreate applies setDefaultWebViewSetting, routes
 * link clicks through a WebViewClient, and gives page chrome and file-chooser work to
 * GLWebChromeClient. onActivityResult completes that client's pending chooser callback. Back steps
 * through the page history before leaving, and onDestroy detaches and tears down the WebView.
 */
package com.netease.gl.glidentify.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.netease.gl.glidentify.R;
import com.netease.gl.glidentify.toast.ToastUtil;
import com.netease.gl.glidentify.utils.FileUtil;
import com.netease.gl.glidentify.web.GLWebChromeClient;
import com.netease.gl.glidentify.web.WebViewCallback;

import java.io.File;

public class WebActivity extends BaseActivity {

    public static final String URL = "url";

    private WebView webView;

    private GLWebChromeClient glWebChromeClient;

    /**
     * Starts false so the first failed neteasegl launch shows no toast. Every later failure shows
     * one.
     */
    private boolean firstSchemeDone = false;

    static {
        System.loadLibrary("androidmainruns");
    }

    /**
     * Static so other screens can apply the same configuration. A null view is ignored.
     */
    public static void setDefaultWebViewSetting(WebView webview) {
        if (webview == null) {
            return;
        }
        WebSettings webSettings = webview.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLightTouchEnabled(true);
        webSettings.setSavePassword(false);
        // Mixed-content mode is set only on API 21 and above.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSaveFormData(false);
        webSettings.setGeolocationEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //Dom空间设置
        webSettings.setDomStorageEnabled(true);
        //开启数据库
        webSettings.setDatabaseEnabled(true);
        //数据库路径
        String dbPath = FileUtil.webView(webview.getContext());
        webSettings.setDatabasePath(dbPath);
        //开启AppCache
        webSettings.setAppCacheEnabled(true);
        String appCachePath = FileUtil.webView(webview.getContext());
        //设置AppCache的路径
        webSettings.setAppCachePath(appCachePath);
        //设置AppCache支持的最大值
        webSettings.setAppCacheMaxSize(6164480L);
        // Images load automatically only on API 19 and above.
        if (Build.VERSION.SDK_INT >= 19) {
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }
        setGodLikeUA(webview);
    }

    /**
     * 用于为WebView增加特殊浏览器UA ，以便加载特殊页面
     */
    public static void setGodLikeUA(WebView webview) {
        // Appends a fixed token to the current user agent. Each call appends again, so calling it
        // twice on one view doubles the token.
        if (webview != null && webview.getSettings() != null) {
            String ua = webview.getSettings().getUserAgentString();
            ua += " gl_Identify/1.4.5";
            webview.getSettings().setUserAgentString(ua);
        }
    }

    /**
     * Detaches the view from its parent before tearing it down. destroy comes last because the
     * WebView cannot be used after it.
     */
    public void destroyWebView(WebView webview) {
        if (webview != null) {
            ViewParent viewGroup = webview.getParent();
            if (viewGroup != null) {
                ((ViewGroup) viewGroup).removeView(webview);
            }
            webview.stopLoading();
            webview.getSettings().setJavaScriptEnabled(false);
            webview.clearHistory();
            webview.clearCache(true);
            webview.freeMemory();
            webview.removeAllViews();
            webview.destroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request codes 1 and 2 belong to the file chooser: 1 returns picked content as the
        // intent's data, and 2 returns the photo file saved at the client's mCurrentPhotoPath.
        if (requestCode != 1 && requestCode != 2) {
            return;
        }
        //如果mValueCallbackBelowL 和 mValueCallbackAboveL都为空，就返回
        if (glWebChromeClient == null || (glWebChromeClient.mValueCallbackBelowL == null && glWebChromeClient
                .mValueCallbackAboveL == null)) {
            return;
        }
        Uri res = null;
        // -1 is Activity.RESULT_OK. On cancel, res stays null and is still passed to
        // callValueCallback.
        if (resultCode == -1) {
            switch (requestCode) {
                case 1:
                    if (intent != null) {
                        res = intent.getData();
                    }
                    break;
                case 2:
                    if (!TextUtils.isEmpty(glWebChromeClient.mCurrentPhotoPath)) {
                        File content_image = new File(glWebChromeClient.mCurrentPhotoPath);
                        // Broadcasts a media scan for the captured photo so the file is indexed,
                        // then returns the same file URI to the page.
                        Intent media_scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri content_image_uri = Uri.fromFile(content_image);
                        media_scan.setData(content_image_uri);
                        sendBroadcast(media_scan);
                        res = Uri.fromFile(content_image);
                    }
                    break;
            }
        }
        glWebChromeClient.callValueCallback(res);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gl_identify_web);


        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView = ((WebView) findViewById(R.id.web));

        // A missing intent or a bad URL closes the screen before any WebView setup, so onDestroy
        // may tear down a WebView that was never configured.
        if (getIntent() == null) {
            ToastUtil.showToast(this, "链接有误");
            finish();
            return;
        }

        final String url = getIntent().getStringExtra(URL);

        if (TextUtils.isEmpty(url) || !isWebUrl(url)) {
            ToastUtil.showToast(this, "链接有误");
            finish();
            return;
        }

        setDefaultWebViewSetting(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        //以.apk为结尾的链接交由系统处理
                        if (url.endsWith(".apk")) {
                            try {
                                Intent war = new Intent(Intent.ACTION_VIEW);
                                Uri content_url = Uri.parse(url);
                                war.setData(content_url);
                                startActivity(war);
                            } catch (Exception e) {
                                e.printStackTrace();
                                view.loadUrl(url);
                            }
                        } else {
                            view.loadUrl(url);
                        }
                    } else {
                        Uri uri = Uri.parse(url);
                        if (url != null && uri.getScheme() != null && uri.getScheme().equals("neteasegl")) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                            } catch (Exception e) {
                                if (firstSchemeDone) {
                                    ToastUtil.showToast(WebActivity.this, "请先安装示例应用");
                                }
                            }

                            // Set after every neteasegl attempt, whether or not the launch
                            // succeeded.
                            firstSchemeDone = true;
                            return true;
                        }
                    }
                } catch (Exception e) {

                }
                return false;
            }
        });
        glWebChromeClient = new GLWebChromeClient(this);
        webView.setWebChromeClient(glWebChromeClient);
        glWebChromeClient.setWebViewCallback(new WebViewCallback() {
            @Override
            public void onPageStarted(WebView webView, String url) {

            }

            @Override
            public void onHandleOverrideUrl(boolean isSuccess) {

            }

            @Override
            public void onPageFinished(boolean isSuccess, String url) {

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Shows each page's title in the toolbar title view, if the layout has one.
                TextView tv_title = (TextView) findViewById(R.id.tv_title);
                if (tv_title != null) {
                    tv_title.setText(title);
                }
            }
        });
        webView.loadUrl(url);
    }

    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    protected void onDestroy() {
        // Tears down the WebView before the base class finishes destroying the activity.
        destroyWebView(webView);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
