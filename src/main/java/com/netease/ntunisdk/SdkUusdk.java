/*
 * Bridges the host game to the UU booster library. During init, and again on each new intent until
 * it succeeds, it checks whether the app was launched from UU and publishes the result as
 * IS_LAUNCHED_FROM_UU through SdkMgr. extendFunc dispatches JSON requests for this channel by
 * methodId and replies by echoing the request with respCode and respMsg added: 0 for success, 1
 * for an unknown methodId, 2 for a missing gid and 10000 for a JSON error. Login, payment and exit
 * hooks do nothing here.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.uu.sdk.UUBooster;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkUusdk extends SdkBase {

    private static final String CHANNEL = "uusdk";
    private static final String VERSION = "1.0.3";
    private static final String TAG = "UniSDK " + CHANNEL;

    private static final String METHOD_BOOST = "boost";
    private static final String METHOD_CHECK_BOOSTING = "checkBoosting";
    private static final String METHOD_IS_UU_INSTALLED = "isUUInstalled";
    private static final String METHOD_NAVIGATE_DOWNLOAD_UU = "navigateDownloadUU";

    /**
     * Once true it is never recomputed, so a later intent cannot clear the flag.
     */
    private boolean fromUu = false;

    public SdkUusdk(Context ctx) {
        super(ctx);
        setPropInt("INNER_MODE_NO_PAY", 1);
        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
    }

    @Override
    public void init(OnFinishInitListener listener) {
        UniSdkUtils.i(TAG, "init ... ");
        if (!fromUu) {
            // myCtx must be an Activity; the check is skipped when the Activity has no intent.
            Activity mmsaveAc = (Activity) this.myCtx;
            if (null != mmsaveAc.getIntent()) {
                UniSdkUtils.i(TAG, "isLaunchedFromUU...");
                fromUu = UUBooster.isLaunchedFromUU(mmsaveAc.getIntent());
                SdkMgr.getInst().setPropInt("IS_LAUNCHED_FROM_UU", fromUu ? 1 : 0);
            }
        }
        // listener must be non-null, since it is called without a check.
        listener.finishInit(0);
    }

    @Override
    public String getSDKVersion() {
        return VERSION;
    }

    @Override
    protected String getUniSDKVersion() {
        return VERSION;
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public void login() {
        // do nothing
    }

    @Override
    public String getLoginUid() {
        // Without a login the uid is "" rather than the stored value.
        if (!hasLogin()) return "";
        return getPropStr("UIN");
    }

    @Override
    public String getLoginSession() {
        // Without a login the session is the literal "not_login".
        if (!hasLogin()) return "not_login";
        return getPropStr("SESSION");
    }

    @Override
    public void logout() {
        // do nothing
    }

    @Override
    public void openManager() {
        // do nothing
    }

    @Override
    public void upLoadUserInfo() {
        // do nothing
    }

    @Override
    public void checkOrder(OrderInfo oInfo) {
        // do nothing
    }

    @Override
    public void exit() {
        // do nothing
    }

    @Override
    public boolean openExitView() {
        return true;
    }

    @Override
    public void extendFunc(String str) {
        String mstrChannel = "";
        try {
            final JSONObject obj = new JSONObject(str);
            mstrChannel = obj.optString("channel");
            // A missing channel yields "", which never matches, so the request is ignored without
            // any reply.
            if (!getChannel().equalsIgnoreCase(mstrChannel)) {
                return;
            }
            UniSdkUtils.i(TAG, "extendFunc, json=" + str);
            final String methodId = obj.optString("methodId");
            // Method ids are compared case-sensitively, unlike the channel.
            if (METHOD_BOOST.equals(methodId)) {
                String gid = obj.optString("gid");
                if (TextUtils.isEmpty(gid)) {
                    obj.put("respCode", 2);
                    obj.put("respMsg", "gid required");
                    extendFuncCall(obj.toString());
                } else {
                    // respCode is 0 whenever boost was attempted; whether it actually succeeded is
                    // reported separately in "boost".
                    boolean boostSuccess = UUBooster.boost((Activity) myCtx, gid);
                    obj.put("respCode", 0);
                    obj.put("respMsg", "succ");
                    obj.put("boost", boostSuccess);
                    extendFuncCall(obj.toString());
                }
            } else if (METHOD_CHECK_BOOSTING.equals(methodId)) {
                String gid = obj.optString("gid");
                if (TextUtils.isEmpty(gid)) {
                    obj.put("respCode", 2);
                    obj.put("respMsg", "gid required");
                    extendFuncCall(obj.toString());
                } else {
                    // The reply is sent asynchronously from the library callback, reusing the same
                    // request object, which is captured as final for that purpose.
                    UUBooster.checkBoosting(myCtx, gid, new UUBooster.CheckCallback() {
                        @Override
                        public void onCheckBoosting(int result) {
                            try {
                                obj.put("respCode", 0);
                                obj.put("respMsg", "succ");
                                obj.put("checkResult", result);
                                extendFuncCall(obj.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, null);
                }
            } else if (METHOD_IS_UU_INSTALLED.equals(methodId)) {
                boolean installed = UUBooster.isUUInstalled(myCtx);
                obj.put("respCode", 0);
                obj.put("respMsg", "succ");
                obj.put("isUUInstalled", installed);
                extendFuncCall(obj.toString());
            } else if (METHOD_NAVIGATE_DOWNLOAD_UU.equals(methodId)) {
                // Defaults scene to 0 when absent; this method sends no reply.
                int scene = obj.optInt("scene", 0);
                UUBooster.navigateDownloadUU((Activity) myCtx, scene);
            } else if (!TextUtils.isEmpty(mstrChannel)) {
                obj.put("respCode", 1);
                obj.put("respMsg", "methodId not exist");
                extendFuncCall(obj.toString());
            }
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());
            // When the first parse failed, mstrChannel is still "" and no reply is sent; otherwise
            // the original request is parsed again so the error reply carries no partially added
            // fields.
            if (!TextUtils.isEmpty(mstrChannel)) {
                try {
                    JSONObject obj = new JSONObject(str);
                    obj.put("respCode", 10000);
                    obj.put("respMsg", "unknow error:" + e.getMessage());
                    extendFuncCall(obj.toString());
                } catch (JSONException ex) {
                }
            }
        }
    }

    @Override
    public void sdkOnNewIntent(Intent intent) {
        // Re-checks only while fromUu is still false, so the first positive result is kept.
        if (!fromUu) {
            UniSdkUtils.i(TAG, "isLaunchedFromUU...");
            fromUu = UUBooster.isLaunchedFromUU(intent);
            SdkMgr.getInst().setPropInt("IS_LAUNCHED_FROM_UU", fromUu ? 1 : 0);
        }
    }

    /**
     * Treats logInfos as alternating key and value; an odd trailing key is dropped, so ("a", "1",
     * "b") logs {"a":"1"}.
     */
    private void saveClientLog(OrderInfo oInfo, String... logInfos) {
        JSONObject jsonLog = new JSONObject();
        try {
            if (logInfos != null && 1 < logInfos.length) {
                for (int i = 0; i < logInfos.length - 1; i += 2) {
                    jsonLog.putOpt(logInfos[i], logInfos[i + 1]);
                }
            }
            super.saveClientLog(oInfo, jsonLog.toString());
        } catch (Throwable t) {
            UniSdkUtils.w(TAG, t.getMessage());
        }
    }
}
