/*
 * Handles the RestartApp extension method by launching the app's launch activity in a new task and
 * then ending the current process.
 */
package com.netease.ntunisdk.extend;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;

import org.json.JSONObject;

public class RestartApp implements ExtendFuncManager.ExtendFuncInterface {
    private static final String TAG = "RestartApp";
    private static final String[] METHODIS = new String[]{"RestartApp"};

    public RestartApp() {
    }

    public void onResume(SdkBase sdk, Context context) {
    }

    public String[] getMethodIds() {
        return METHODIS;
    }

    /**
     * Any method id routed here restarts the app; json and sdk are not used and no reply is sent.
     */
    public void extendFunc(String methodId, JSONObject json, SdkBase sdk, Context context) {
        try {
            UniSdkUtils.i(TAG, "restartApp");
            this.restartApp(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void extendFunc(String methodId, JSONObject json, SdkBase sdk, Context context, Object... objects) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, SdkBase sdk, Context context) {
    }

    /**
     * Starts the launch intent through HookManager before killing the process, because no code
     * runs after killProcess. NEW_TASK with CLEAR_TASK removes the existing activity stack.
     * getLaunchIntentForPackage gives null when the package has no launcher activity, and the
     * resulting exception is caught and printed in extendFunc.
     */
    private void restartApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        HookManager.startActivity(context, intent);
        Process.killProcess(Process.myPid());
        System.exit(0);
    }
}
