/*
 * Prefetches the user's masked mobile number through QuickLogin and reports it, with account and
 * device data, as a single analytics event. The plugin sits in the SDK framework as a secondary
 * channel with payment disabled. init builds the QuickLogin instance from the ONE_PASSID setting
 * and reports success at once. extendFunc accepts only uploadOnePassPhoneMask, and it uses that
 * instance, so init must run first. login calls loginDone(0) directly and never sets UIN or
 * SESSION itself.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkOnePass extends SdkBase {
    private static final String TAG = "SdkOnePass";
    private static final String SDK_VERSION = "1.5.8";
    private SdkBase base;
    /**
     * Null until init assigns it; the uploadOnePassPhoneMask branch of extendFunc dereferences it.
     */
    private QuickLogin quickLogin;

    public SdkOnePass(Context ctx) {
        super(ctx);
        // Same two mode flags as SdkOppoPerformace: a secondary channel with no payment, set at
        // construction before init.
        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
        setPropInt("INNER_MODE_NO_PAY", 1);
    }

    @Override
    protected String getUniSDKVersion() {
        // Adds a fixed suffix to the shared version, so getUniSDKVersion gives "1.5.8(1)" while
        // getSDKVersion gives "1.5.8".
        return SDK_VERSION + "(1)";
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    public void init(OnFinishInitListener listener) {
        UniSdkUtils.d(TAG, "init...");
        UniSdkUtils.d(TAG, "Channel:" + SdkMgr.getInst().getChannel());
        // The cast throws ClassCastException if the context is not an Activity, and it does so
        // before QuickLogin is created.
        Activity act = (Activity) this.myCtx;
        String onePassId1 = SdkMgr.getInst().getPropStr("ONE_PASSID");
        UniSdkUtils.d(TAG, "onePassId1:" + onePassId1);
        // The manager-wide ONE_PASSID wins. This plugin's own prop, filled by doSepcialConfigVal,
        // is read only when the manager returns null. An empty string from the manager is not null
        // and is passed on unchanged.
        String onePassID = onePassId1 != null ? onePassId1 : this.getPropStr("ONE_PASSID");
        UniSdkUtils.d(TAG, "onePassId:" + onePassID);
        this.quickLogin = QuickLogin.getInstance(this.myCtx, onePassID);
        // Success (0) is reported as soon as QuickLogin.getInstance returns; the instance is not
        // checked.
        listener.finishInit(0);

        UniSdkUtils.d(TAG, "init finish...");
    }

    @Override
    public void upLoadUserInfo() {
    }

    @Override
    public void login() {
        // Reports success immediately, with no account step of its own.
        this.loginDone(0);
    }

    @Override
    public void logout() {

    }

    @Override
    protected void doSepcialConfigVal(JSONObject conf) {
        // Copies the ONE_PASSID config entry into this plugin's props, where init falls back to
        // it.
        this.doConfigVal(conf, "ONE_PASSID");
    }

    @Override
    public String getLoginUid() {
        return this.hasLogin() ? this.getPropStr("UIN") : "";
    }

    @Override
    public String getLoginSession() {
        // Before login the session is the literal "not_login", and getLoginUid gives an empty
        // string.
        return this.hasLogin() ? this.getPropStr("SESSION") : "not_login";
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {

    }

    @Override
    public String getChannel() {
        return "netease_one_pass";
    }

    @Override
    public void extendFunc(String jsonParam) {
        // Declared outside the try so that the JSONException handler can still see whether the
        // caller named a channel.
        String channel = "";
        try {
            JSONObject jsonObject = new JSONObject(jsonParam);
            String methodId = jsonObject.optString("methodId");
            UniSdkUtils.d(TAG, "extendFunc:" + methodId);
            channel = jsonObject.optString("channel");
            // justCurr is true only when a channel is named and it differs from getChannel(),
            // compared case-insensitively. Such requests are ignored with no reply. For example, a
            // channel of "" or "NETEASE_ONE_PASS" proceeds, while "other" is skipped.
            boolean justCurr = !TextUtils.isEmpty(channel) && !this.getChannel().equalsIgnoreCase(channel);
            if (!justCurr) {

                if ("uploadOnePassPhoneMask".equals(methodId)) {
                    UniSdkUtils.d(TAG, "uploadOnePassPhoneMask:" + jsonParam);
                    // The result arrives later through the listener. extendFunc returns without
                    // answering the caller, and neither callback calls extendFuncCall.
                    quickLogin.prefetchMobileNumber(new QuickLoginPreMobileListener() {
                        @Override
                        public void onGetMobileNumberSuccess(String YDToken, String mobileNumber) {
                            try{
                                UniSdkUtils.i(TAG, "mobileNumber:" + mobileNumber);
                                UniSdkUtils.i(TAG, "YDToken received");
                                JSONObject otherParams = new JSONObject();

                                otherParams.put("type", "SDKPhoneMask");
                                otherParams.put("project", SdkMgr.getInst().getPropStr("JF_GAMEID"));
                                otherParams.put("source", "netease_p1");
                                otherParams.put("p_mask", mobileNumber );
                                // 当前游戏账户上下文的唯一uid
                                otherParams.put("account_id",
                                        SdkMgr.getInst().getPropStr("UIN") + "@"
                                                + SdkOnePass.this.getPlatform() + "."
                                                + SdkMgr.getInst().getChannel() + ".win.unisdk.example");
                                if(SdkMgr.getInst().getPropStr("ORIGIN_GUEST_UID") == null){
                                    otherParams.put("old_accountid" , "");
                                }else{
                                    otherParams.put("old_accountid",
                                            SdkMgr.getInst().getPropStr("ORIGIN_GUEST_UID") + "@"
                                                    + SdkOnePass.this.getPlatform() + "."
                                                    + SdkMgr.getInst().getChannel() + ".win.unisdk.example");
                                }
                                otherParams.put("role_id",SdkMgr.getInst().getPropStr("USERINFO_UID"));
                                // 事务id
                                otherParams.put("transid",  UnisdkDeviceUtil.getTransId());
                                otherParams.put("udid", UnisdkDeviceUtil.getUDID());
                                // first_udid repeats the current UDID.
                                otherParams.put("first_udid", UnisdkDeviceUtil.getUDID());
                                otherParams.put("imei", UnisdkDeviceUtil.getMobileIMEI());
                                if(SdkMgr.getInst().getPropStr("OAID") == null){
                                    otherParams.put("oaid", "");
                                }else{
                                    otherParams.put("oaid", SdkMgr.getInst().getPropStr("OAID"));
                                }
                                // A null device id is sent as an empty string, the same way null
                                // OAID and ORIGIN_GUEST_UID are handled.
                                if(UniSdkUtils.getUnisdkDeviceId(myCtx) == null){
                                    otherParams.put("unisdk_deviceid" ,"");
                                }else{
                                    otherParams.put("unisdk_deviceid", UniSdkUtils.getUnisdkDeviceId(myCtx));
                                }
                                otherParams.put("device_model", UnisdkDeviceUtil.getMobileModel());
                                // OS名字
                                otherParams.put("os_name", SdkMgr.getInst().getPlatform());
                                otherParams.put("os_ver", SdkMgr.getInst().getPropStr("SDC_LOG_OS_VER"));
                                otherParams.put("engine_ver", SdkMgr.getInst().getPropStr("ENGINE_VERSION"));
                                otherParams.put("is_emulator", UniSdkUtils.isEmulator(myCtx));
                                otherParams.put("is_root", UniSdkUtils.isDeviceRooted());
                                otherParams.put("app_ver", SdkMgr.getInst().getPropStr("SDC_LOG_APP_VER"));
                                otherParams.put("network", SdkMgr.getInst().getPropStr("SDC_LOG_APP_NETWORK"));
                                otherParams.put("ip", UnisdkDeviceUtil.getLocalIpAddress());
                                otherParams.put("ipv6", "");
                                otherParams.put("app_channel",SdkMgr.getInst().getAppChannel());
                                otherParams.put("server", SdkMgr.getInst().getPropStr("USERINFO_HOSTID"));
                                UniSdkUtils.i(TAG, "otherParams:" + otherParams );
                                // The whole event goes out as one JSON string through the
                                // manager's DRPF. Any exception while building or sending it is
                                // logged and dropped.
                                SdkMgr.getInst().DRPF(otherParams.toString());

                            } catch (Exception e) {
                                UniSdkUtils.i(TAG, "e:" + e);
                            }
                        }

                        @Override
                        public void onGetMobileNumberError(String YDToken, String msg) {
                            // Only logged; no event is sent on failure.
                            UniSdkUtils.i(TAG, "onGetMobileNumberError:" + msg);
                        }
                    });

                } else {
                    // An unknown methodId is answered with respCode 1 through extendFuncCall, but
                    // only when the request named a channel. Without a channel it is silently
                    // ignored.
                    if (!TextUtils.isEmpty(channel)) {
                        jsonObject.put("respCode", 1);
                        jsonObject.put("respMsg", "methodId not exist");
                        this.extendFuncCall(jsonObject.toString());
                    }
                }
            }
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());

            // channel is still "" when jsonParam itself failed to parse, so a respCode 10000 reply
            // goes out only for a JSONException raised after the channel was read.
            if (!TextUtils.isEmpty(channel)) {
                try {
                    JSONObject jo4 = new JSONObject(jsonParam);
                    jo4.put("respCode", 10000);
                    jo4.put("respMsg", "未知错误");
                    this.extendFuncCall(jo4.toString());
                } catch (JSONException e4) {

                }
            }
        }
    }

    @Override
    public void openManager() {

    }


}
