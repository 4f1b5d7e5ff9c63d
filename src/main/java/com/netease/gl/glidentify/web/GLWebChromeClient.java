/*
 * WebChromeClient that forwards titles to a WebViewCallback and answers a page's file input by
 * opening the system picker.
 */
package com.netease.gl.glidentify.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Passes the page title on, and lets a page pick a file: the picker's answer comes back through
 * the activity's onActivityResult (request 1) to callValueCallback.
 */
public class GLWebChromeClient extends WebChromeClient {
    public static final int REQUEST_FILE_CHOOSER = 1;

    private final Activity activity;
    private WebViewCallback webViewCallback;
    public ValueCallback<Uri> mValueCallbackBelowL;
    public ValueCallback<Uri[]> mValueCallbackAboveL;
    public String mCurrentPhotoPath;

    public GLWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    public void setWebViewCallback(WebViewCallback webViewCallback) {
        this.webViewCallback = webViewCallback;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (webViewCallback != null) {
            webViewCallback.onReceivedTitle(view, title);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // An earlier chooser still waiting is answered with null first, so every callback the
        // WebView hands over gets exactly one answer.
        if (mValueCallbackAboveL != null) {
            mValueCallbackAboveL.onReceiveValue(null);
        }
        mValueCallbackAboveL = filePathCallback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Only images are offered in the picker.
        intent.setType("image/*");
        try {
            activity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_FILE_CHOOSER);
        } catch (Exception e) {
            callValueCallback(null);
            return false;
        }
        return true;
    }

    /**
     * Answers the pending chooser with the picked file (null: nothing picked) and forgets it.
     */
    public void callValueCallback(Uri uri) {
        if (mValueCallbackAboveL != null) {
            // Wraps the single picked file in a one-element array; null means nothing was picked.
            mValueCallbackAboveL.onReceiveValue(uri == null ? null : new Uri[]{uri});
            // Cleared after answering so the same callback is never answered twice.
            mValueCallbackAboveL = null;
        }
        if (mValueCallbackBelowL != null) {
            mValueCallbackBelowL.onReceiveValue(uri);
            mValueCallbackBelowL = null;
        }
    }
}
