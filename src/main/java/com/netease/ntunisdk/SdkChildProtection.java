/*
 * Works as a login plugin that runs after the main login and reports every outcome back as a
 * "loginPluginCallback" done code through SdkMgr's ntExtendFunc. extendFunc receives
 * "loginPlugin", and only a zero done code starts the guardian flow. startChildProtection decodes
 * the Base64 login JSON and uses the guardian flags and the real-name age to decide whether a
 * check is needed. If it is, the game id, username and re-encoded channel JSON go to
 * ChildProtection.check. A status-0 reply with a URL opens a web view, whose messages fill mStatus
 * and hasReceiveResult until the close message turns them into success (0) or a failure code (1 or
 * 10).
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.child.protecion.CheckCallback;
import com.netease.ntunisdk.child.protecion.ChildProtection;
import com.netease.ntunisdk.child.protecion.core.Logger;

import org.json.JSONObject;

public class SdkChildProtection extends SdkBase {
    private static final String CHANNEL = "child_protection";
    private static final String SDK_VERSION = "1.0.0";
    private static final String TAG = "UniSDK ChildProtection";

    /**
     * Set only after the web view request is sent, and cleared on the first close, so a second
     * close notice for the same view does nothing.
     */
    private boolean hasOpenWebView = false;

    /**
     * Status from the last "ChildProtectionVerify" web message; only 1 counts as passed, and it is
     * reset to 0 once a close has consumed it.
     */
    private int mStatus = 0;
    private boolean hasReceiveResult = false;


    public SdkChildProtection(Context ctx) {
        super(ctx);
        setPropInt("LOGIN_PLUGIN_PRIORITY", 10);
        setFeature("INNER_MODE_NO_PAY", true);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * Builds {"methodId":"loginPluginCallback","loginDoneCode":code} for the SdkMgr instance; if
     * building or sending throws, the error is only printed and the code is not reported again.
     */
    private final void onLoginDone(int doneCode) {
        try {
            UniSdkUtils.d(TAG, "onLoginDone:" + doneCode);

            JSONObject notifyNativeObj = new JSONObject();
            notifyNativeObj.put("methodId", "loginPluginCallback");
            notifyNativeObj.put("loginDoneCode", doneCode);
            SdkMgr.getInst().ntExtendFunc(notifyNativeObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Resets the common props on the SdkMgr instance before reporting; any Throwable from the
     * reset is swallowed so the failure code is still sent.
     */
    private void onLoginFailed(int doneCode) {
        try {
            ((SdkBase) SdkMgr.getInst()).resetCommonProp();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        onLoginDone(doneCode);
    }

    /**
     * Three outcomes: a result with status 1 reports 0, a result with any other status reports 10,
     * and no result reports 1. For example, a "ChildProtectionVerify" message with status 2
     * followed by "closeWebView" gives onLoginFailed(10).
     */
    private void onWebViewClose() {
        synchronized (this) {
            if (hasOpenWebView) {
                hasOpenWebView = false;
                if (hasReceiveResult) {
                    if (mStatus == 1) {
                        onLoginDone(0);
                    } else {
                        onLoginFailed(10);
                    }
                    mStatus = 0;
                    hasReceiveResult = false;
                } else {
                    onLoginFailed(1);
                }
            }
        }
    }

    /**
     * The request goes through SdkMgr's ntExtendFunc; if it throws, the flag stays false and the
     * login fails with 10 at once.
     */
    private void openWebView(String url) {
        UniSdkUtils.d(TAG, "openWebView:" + url);
        try {
            JSONObject obj = new JSONObject();
            obj.put("methodId", "NGWebViewOpenURL");
            obj.put("scriptVersion", "1.0.1");
            obj.put("URLString", url);
            obj.put("navigationBarVisible","1");
            SdkMgr.getInst().ntExtendFunc(obj.toString());
            hasOpenWebView = true;
        } catch (Exception e) {
            hasOpenWebView = false;
            onLoginFailed(10);
        }
    }

    private void startChildProtection(int loginDoneCode) {

        // Reads the login JSON prop, stored as Base64, and the CHILD_PROTECTION_ENABLE switch,
        // which defaults to 0.
        String loginJsonB64 = SdkMgr.getInst().getPropStr("UNISDK_LOGIN_JSON");
        int childProtectionEnable = SdkMgr.getInst().getPropInt("CHILD_PROTECTION_ENABLE", 0);
        if (TextUtils.isEmpty(loginJsonB64)) {
            UniSdkUtils.d(TAG, "loginPlugin:parameters Error!!!loginJsonB64:" + loginJsonB64);
            onLoginFailed(10);
            return;
        } else {
            try {
                // If decoding throws, the raw prop string is kept and the parse below is tried on
                // it as is.
                loginJsonB64 = new String(Base64.decode(loginJsonB64, Base64.DEFAULT));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                JSONObject loginJson = new JSONObject(loginJsonB64);

                // The check is switched on by either the login JSON flag or the prop being exactly
                // 1.
                boolean config_enable_guardian = loginJson.optBoolean("config_enable_guardian", false)
                        || childProtectionEnable == 1;

                boolean enable_guardian = loginJson.optBoolean("enable_guardian", false);

                UniSdkUtils.d(TAG, "loginPlugin: enableGuardian" + enable_guardian + ",config_enable_guardian:" + config_enable_guardian);

                // With the check off, the caller's code is passed through unchanged; extendFunc
                // only calls here with 0.
                if (!config_enable_guardian) {
                    UniSdkUtils.d(TAG, "No need child protection!  loginPlugin:onLoginDone:" + loginDoneCode);
                    onLoginDone(loginDoneCode);
                    return;
                }

                String propStr = SdkMgr.getInst().getPropStr("SAUTH_RESPONSE_REALNAME_MSG");
                // An empty or malformed real-name message throws here and ends in code 10 when the
                // check is switched on.
                JSONObject realNameJson = new JSONObject(propStr);

                // The age comes from the real-name JSON and falls back to the REAL_NAME_AGE prop,
                // then to 0.
                int age_range_v2 = realNameJson.optInt("age_range_v2", SdkMgr.getInst().getPropInt("REAL_NAME_AGE", 0));

                UniSdkUtils.d(TAG, "loginPlugin: age_range:" + age_range_v2);

                // Skipped only when enable_guardian is false and the age is above 0. With
                // enable_guardian false and age 0 the flow goes on, and with enable_guardian true
                // it goes on at any age.
                if (!enable_guardian && age_range_v2 > 0) {
                    UniSdkUtils.d(TAG, "No need child protection! loginPlugin:onLoginDone:" + loginDoneCode);
                    onLoginDone(loginDoneCode);
                    return;
                }


                String jfGameId = SdkMgr.getInst().getPropStr("JF_GAMEID");
                String chlSdkJson = loginJson.optString("chl_sdk_json", "");
                String username = loginJson.optString("username", "");
                // All three values must be non-empty, or the login fails with 10 before any check
                // is started.
                if (TextUtils.isEmpty(jfGameId) || TextUtils.isEmpty(chlSdkJson) || TextUtils.isEmpty(username)) {
                    UniSdkUtils.d(TAG, "loginPlugin:parameters Error!!!jfGameId:" + jfGameId + ",chlSdkJson:" + chlSdkJson);
                    onLoginFailed(10);
                    return;
                }

                UniSdkUtils.d(TAG, "loginPlugin:jfGameId:" + jfGameId + ",chlSdkJson:" + chlSdkJson + ",userName:" + username);
                UniSdkUtils.d(TAG, "loginPlugin: startCheck");
                String encode = "";
                try {
                    byte[] src = chlSdkJson.getBytes("UTF-8");
                    // Base64.DEFAULT adds line breaks to long output, and those breaks are passed
                    // on to the check as part of the encoded string.
                    encode = new String(Base64.encode(src, Base64.DEFAULT));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(encode)) {
                    onLoginFailed(10);
                } else {
                    startChildProtectionCheck(loginDoneCode, username, jfGameId, encode);
                }
            } catch (Exception e) {
                // Any JSON error from the login JSON or the real-name message ends here with
                // failure code 10.
                onLoginFailed(10);
            }

        }


    }

    private void startChildProtectionCheck(final int loginDoneCode, String userName, String jfGameId, String encode) {
        UniSdkUtils.d(TAG, "startChildProtectionCheck");
        // The callback may arrive later; its result decides between opening the web view and
        // reporting straight away.
        new ChildProtection().check(jfGameId, userName, encode, new CheckCallback() {
            @Override
            public void onSuccess(int status, String url) {
                UniSdkUtils.d(TAG, "startChildProtectionCheck#onSuccess:" + status + ",url :" + url);
                // Status 0 means the user must verify on the returned page, so an empty URL gives
                // failure 10. Any non-zero status passes the original done code through.
                if (status == 0) {
                    if (TextUtils.isEmpty(url)) {
                        onLoginFailed(10);
                    } else {
                        openWebView(url);
                    }
                } else {
                    onLoginDone(loginDoneCode);
                }
            }

            @Override
            public void onError(int status, String msg) {
                UniSdkUtils.d(TAG, "startChildProtectionCheck#onError:" + status);
                // Every error status, whatever its value, maps to the same failure code 10.
                onLoginFailed(10);
            }
        });
    }


    @Override
    protected String getUniSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getLoginUid() {
        return null;
    }

    @Override
    public String getLoginSession() {
        return null;
    }

    @Override
    public void init(OnFinishInitListener onfinishinitlistener) {
        UniSdkUtils.d(TAG, "onInit");

        try {
            // Debug logging is on only when DEBUG_MODE is 1; a failure here is ignored so that
            // init still finishes.
            Logger.setDebug(1 == getPropInt("DEBUG_MODE", 0));
        } catch (Exception e) {

        }
        //初始化成功
        onfinishinitlistener.finishInit(0);

    }


    @Override
    public void login() {

    }


    @Override
    public void logout() {

    }

    @Override
    public void openManager() {

    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {

    }

    /**
     * Routes three message kinds: "loginPlugin" from the login chain, "ngwebview_notify_native"
     * from page scripts, and "NGWebViewClose" from the web view itself.
     */
    @Override
    public void extendFunc(String json) {
        try {

            UniSdkUtils.d(TAG, "extendFunc：" + json);
            JSONObject js = new JSONObject(json);
            String methodId = js.optString("methodId");
            if ("loginPlugin".equals(methodId)) {
                // getInt throws if the code is missing, which ends in the outer catch and reports
                // nothing.
                int loginDoneCode = js.getInt("loginDoneCode");
                if (loginDoneCode == 0) {
                    startChildProtection(loginDoneCode);
                } else {
                    onLoginDone(loginDoneCode);
                }
            } else if ("ngwebview_notify_native".equals(methodId)) {
                JSONObject reqData = js.optJSONObject("reqData");
                if (reqData != null) {
                    String reqDateMethodId = reqData.optString("methodId");
                    if ("ChildProtectionVerify".equals(reqDateMethodId)) {
                        // A missing status reads as 0, so a later close reports failure 10 rather
                        // than 1.
                        mStatus = reqData.optInt("status", 0);
                        hasReceiveResult = true;
                    } else if ("closeWebView".equalsIgnoreCase(reqDateMethodId)) {
                        UniSdkUtils.d(TAG, "onWebViewClose：status:" + mStatus);
                        onWebViewClose();
                    }
                }

            } else if ("NGWebViewClose".equals(methodId)) {
                onWebViewClose();
            }
        } catch (Exception e) {
            // Malformed messages are only printed, and no login callback follows.
            e.printStackTrace();
        }
    }


}
