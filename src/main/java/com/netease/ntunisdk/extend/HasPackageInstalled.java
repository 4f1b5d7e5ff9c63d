/*
 * Answers whether an app package is installed by asking PackageManager for its info, retrying on
 * exceptions. It reports the result through the same native and web callback routing used by the
 * other extension handlers.
 */
package com.netease.ntunisdk.extend;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.netease.ntunisdk.ExtendCode;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONObject;

public class HasPackageInstalled implements ExtendFuncManager.ExtendFuncInterface {
    private static final String TAG = "HasPackageInstalled";
    private static final String[] METHODIS = {"hasPackageInstalled", "HasPackageInstalled", "hasAppInstalled"};
    /**
     * Total attempts, counting the first; callers start at 1, so attempts 1, 2 and 3 are made
     * before false is returned.
     */
    private static final int MAX_RETRY = 3;



    @Override
    public void onResume(SdkBase sdkBase, Context activity) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, SdkBase sdkBase, Context context) {
    }

    /**
     * The i argument is the current attempt number. For example, starting at 1, two exceptions
     * recurse to 2 and 3, and a third exception returns false. A missing package throws, so it
     * ends as false after all three attempts.
     */
    private static boolean hasPackageInstalled(Context context, String appId, int i) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(appId,
                    PackageManager.GET_META_DATA);
            UniSdkUtils.i(TAG, "hasPackageInstalled, info=" + info);
            return info == null ? false : true;
        } catch (Exception e) {
            UniSdkUtils.w(TAG, "" + e.getMessage());
            if (i < MAX_RETRY) {
                return hasPackageInstalled(context, appId, i + 1);
            } else {
                return false;
            }
        }
    }

    /**
     * Without "appId" the host app's own package is checked. The result is written into param as
     * "result" with the SUCCESS code and description. It is then sent native when callback_mode is
     * empty or contains "native", and re-dispatched with methodId "NGWebViewCallbackToWeb" when it
     * contains "web".
     */
    public void extendFunc(String methodId, JSONObject param, SdkBase sdkBase, Context context){
        try{
            String callbackMode = param.optString("callback_mode");
            String appId = param.optString("appId", context.getPackageName());
            boolean result = hasPackageInstalled(context, appId, 1);
            param.putOpt("result", result);
            param.put("respCode", ExtendCode.SUCCESS.getCode());
            param.put("respMsg", ExtendCode.SUCCESS.getDescribe());
            UniSdkUtils.i(TAG, "callback_mode: " + callbackMode);
            UniSdkUtils.i(TAG, "app install result: " + hasPackageInstalled(context, appId, 1));
            if (TextUtils.isEmpty(callbackMode) || callbackMode.contains("native")) {
                sdkBase.extendFuncCall(param.toString());
            }
            if (!TextUtils.isEmpty(callbackMode) && callbackMode.contains("web")) {
                param.putOpt("methodId", "NGWebViewCallbackToWeb");
                SdkMgr.getInst().ntExtendFunc(param.toString());
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void extendFunc(String methodId, JSONObject param, SdkBase sdkBase, Context context, Object... varArgs) {

    }


    @Override
    public String[] getMethodIds() {
        return METHODIS;
    }


}
