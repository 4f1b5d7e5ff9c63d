/*
 * Reacts to package broadcasts only for the package named by SdkWebviewOrbit.installPackageName;
 * others are logged and ignored. On add or replace it starts that app's launcher activity when the
 * game is in front. Otherwise it sets isPullUpApp so the launch can happen later.
 */
package com.netease.ntunisdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.ntunisdk.SdkWebviewOrbit;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;

/**
 * Package added/removed/replaced. When the package that wbDownload installs arrives, it is
 * launched if the game is in front, or else marked to be pulled up when the game comes back.
 */
public class SystemBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "UniSDK SystemBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The package name is the scheme-specific part of the package: data URI; missing data
        // gives null and the broadcast is dropped.
        String packageName = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
        UniSdkUtils.i(TAG, "onReceive: " + action + ", " + packageName);
        if (TextUtils.isEmpty(packageName) || !packageName.equals(SdkWebviewOrbit.installPackageName)) {
            return;
        }
        // A removal of the matching package is logged but causes no action.
        if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            if (SdkWebviewOrbit.onFront) {
                Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
                // A package with no launcher entry is not started.
                if (launch != null) {
                    // Needed because a receiver's context is not an activity.
                    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    HookManager.startActivity(context, launch);
                }
            } else {
                SdkWebviewOrbit.isPullUpApp = true;
            }
        }
    }
}
