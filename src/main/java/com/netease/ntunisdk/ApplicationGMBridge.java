/*
 * Application hook for the "gmbridge" channel. In onCreate, on Android 9 and later, any process
 * other than the main one gets its own WebView data directory suffix named after the process.
 */
package com.netease.ntunisdk;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import com.netease.ntunisdk.base.SdkApplication;
import com.netease.unisdk.gmbridge5.activity.GMWebviewActivity;

public class ApplicationGMBridge extends SdkApplication {

    public ApplicationGMBridge(Context serviceContext){
        super(serviceContext);
    }

    private static final String TAG = "UniSDK ApplicationGMBridge";

    @Override
    public String getChannel() {
        return "gmbridge";
    }

    @SuppressLint("LongLogTag")
    @Override
    public void handleOnApplicationOnCreate(Context serviceContext, Application application) {
        Log.i(TAG, "onCreate...");
        // 从android9.0开始多进程使用webview需要指定数据目录后缀
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !serviceContext.getPackageName().equals(Application.getProcessName())) {
            WebView mWebView = GMWebviewActivity.mWebView;
            WebView.setDataDirectorySuffix(Application.getProcessName());
        }
    }
}
