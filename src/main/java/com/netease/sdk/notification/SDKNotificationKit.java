/*
 * A UniSDK channel plugin that does no login, payment or order work; the only steps that act are
 * those that pass a language code to NotificationUtils. It does so once during init, using the
 * LANGUAGE_CODE property, and again whenever extendFunc receives a setLanguage command. All other
 * overrides are empty or return null or fixed strings.
 */
package com.netease.sdk.notification;

import android.content.Context;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.sdk.notificationkit.utils.NotificationUtils;

import org.json.JSONObject;

public class SDKNotificationKit extends SdkBase {

    private static final String TAG = "UniSDK NotificationKit";
    private static final String VER = "1.5.0";
    private static final String CHANNEL = "notificationkit";

    public SDKNotificationKit(Context context) {
        super(context);

        // These are set in the constructor, so the features are in place from the first call on
        // the instance.
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature("INNER_MODE_NO_PAY", true);
    }

    public void login() {
        
    }

    public void logout() {
        
    }

    public void init(OnFinishInitListener onFinishInitListener) {
        UniSdkUtils.d(TAG, "init Version " + VER);
        // If the property is absent, the null default is passed on to setLanguageCode unchanged.
        String languageCode = SdkMgr.getInst().getPropStr("LANGUAGE_CODE", null);
        UniSdkUtils.d(TAG, "init notification_kit language: " + languageCode);
        NotificationUtils.setLanguageCode(languageCode);
        UniSdkUtils.d(TAG, "onInitFinish: OK");
        // Init has no asynchronous step: it reports code 0 as soon as the language has been
        // stored.
        onFinishInitListener.finishInit(0);
    }

    public String getLoginUid() {
        return null;
    }

    public String getLoginSession() {
        return null;
    }

    private static final String ACTION_SET_LANGUAGE = "setLanguage";

    public void upLoadUserInfo() {
        
    }

    public void extendFunc(String cmd){
        JSONObject jsonObject;
        try {
            // Input that is not valid JSON throws here, and the catch below ends the call without
            // any effect.
            jsonObject = new JSONObject(cmd);
            String methodId = jsonObject.optString("methodId");
            UniSdkUtils.d(TAG, "extendFunc:" + methodId);
            // The match ignores case; any other methodId, including an empty one, does nothing.
            if (ACTION_SET_LANGUAGE.equalsIgnoreCase(methodId)) {
                // optString uses the LANGUAGE_CODE property only when the "language" key is
                // missing from the command.
                String languageCode = jsonObject.optString("language", SdkMgr.getInst().getPropStr("LANGUAGE_CODE", null));
                NotificationUtils.setLanguageCode(languageCode);
            }
        } catch (Exception e) {}
    }

    public void openManager() {
        
    }

    public void checkOrder(OrderInfo orderInfo) {
        
    }

    public String getSDKVersion() {
        return VER;
    }

    public String getChannel() {
        return CHANNEL;
    }

    protected String getUniSDKVersion() {
        return getSDKVersion();
    }
}
