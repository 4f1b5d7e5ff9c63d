/*
 * Adapts a web-page bridge object to the SdkBase channel interface: init creates one GmBridge and
 * routes its token-request and page-close events back out through extendFuncCall, and exit
 * destroys it. Almost all other work arrives through extendFunc as a JSON string whose methodId
 * picks a branch. Some branches set bridge state such as role, language or token response.
 * ntOpenGMPage copies SdkMgr and channel properties into the static GmSettings before opening the
 * page, and the reply branches deliver results to the web activity in this process or over the
 * bridge's IPC channel. Three language fields, shared by ntSetGMProp, setLanguage and
 * ntOpenGMPage, decide which language wins.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.unisdk.gmbridge5.GmBridge;
import com.netease.unisdk.gmbridge5.GmSettings;
import com.netease.unisdk.gmbridge5.ITokenRequest;
import com.netease.unisdk.gmbridge5.IWebCloseListener;
import com.netease.unisdk.gmbridge5.activity.GMWebviewActivity;
import com.netease.unisdk.gmbridge5.aidl.IPCBridgeManager;
import com.netease.unisdk.gmbridge5.data.I18nManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Sdkgmbridge extends SdkBase {
    private final static String TAG = "UniSDK gm_bridge";
    private final static String SDK_VERSION = "5.2.4";
    private final static String CHANNEL = "gmbridge";
    /**
     * Null before the first init and after exit; extendFunc branches that call it then throw
     * NullPointerException, which the catch at the end of extendFunc only logs.
     */
    private GmBridge mGmBridge;
    /**
     * Language from the last ntSetGMProp call that was allowed to set one; setLanguage uses it
     * only when neither an explicit code nor the LANGUAGE_CODE property is available.
     */
    private String oldLanguageCode;
    /**
     * Non-empty once a language has been applied by setLanguage or ntOpenGMPage; while it is set,
     * ntSetGMProp no longer changes the language.
     */
    private String newLanguageCode;
    /**
     * Set only by setLanguage with an explicit code; once non-empty, ntOpenGMPage stops
     * re-applying the LANGUAGE_CODE property, so the explicit choice stays.
     */
    private String newExtendLanguageCode;

    public Sdkgmbridge(Context ctx) {
        super(ctx);
        this.setPropInt("INNER_MODE_SECOND_CHANNEL", 1);//标记此渠道为二级渠道
        this.setPropInt("INNER_MODE_NO_PAY", 1);//标记此渠道不需要接入任何支付功能
    }

    @Override
    public void init(OnFinishInitListener mFinishLsn) {
        UniSdkUtils.d(TAG, "init...");
        // Repeated init calls reuse the existing bridge and its listeners; only the string preload
        // and finishInit run again.
        if(mGmBridge == null) {
            UniSdkUtils.d(TAG, "mGmBridge is null");
            mGmBridge = new GmBridge(myCtx);
            mGmBridge.setDebug(UniSdkUtils.isDebug);
            // When the bridge asks for a token, a {"methodId":"genToken"} call goes out through
            // extendFuncCall; a response is handed back to the bridge by the ntSetGenTokenResponse
            // branch of extendFunc.
            mGmBridge.setTokenRequest(new ITokenRequest() {
                @Override
                public void doRequest() {
                    UniSdkUtils.d(TAG, "call TokenRequest");
                    JSONObject extendInfo = new JSONObject();
                    try {
                        extendInfo.put("methodId", "genToken");
                    } catch (JSONException e) {
                    }
                    extendFuncCall(extendInfo.toString());
                }
            });
            mGmBridge.setWebCloseListener(new IWebCloseListener() {
                @Override
                public void onWebClose() {
                    UniSdkUtils.d(TAG, "call onWebClose");
                    JSONObject extendInfo = new JSONObject();
                    try {
                        extendInfo.put("methodId", "onWebClose");
                    } catch (JSONException e) {
                    }
                    extendFuncCall(extendInfo.toString());
                }
            });
        }
        I18nManager.preGMStrings(myCtx);
        // Reports code 0 on every call, whether or not the bridge was just created.
        mFinishLsn.finishInit(0);
    }

    @Override
    public void login() {
    }

    @Override
    public void upLoadUserInfo() {
    }

    /**
     * The channel marks itself no-pay in the constructor and has no login here, so uid and session
     * are always null.
     */
    @Override
    public String getLoginUid() {
        return null;
    }

    @Override
    public String getLoginSession() {
        return null;
    }

    @Override
    public void sdkOnResume() {
        if(mGmBridge != null) {
            mGmBridge.sdkOnResume();
        }
    }

    @Override
    public void sdkOnPause() {
        if(mGmBridge != null) {
            mGmBridge.sdkOnPause();
        }
    }

    @Override
    protected String getUniSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public void exit() {
        // Destroys and drops the bridge so a later init builds a fresh one, unlike the ntDestroy
        // branch, which destroys it but keeps the reference.
        UniSdkUtils.d(TAG, "exit");
        if(mGmBridge != null) {
            mGmBridge.destroy();
            mGmBridge = null;
        }
    }

    @Override
    public void openManager() {
    }

    @Override
    public void checkOrder(OrderInfo income) {
    }

    /**
     * 用于特殊的实现
     */
    @Override
    protected void doSepcialConfigVal(org.json.JSONObject jo) {
        // GM_SCHEME_PFEFIX and CAMERA_PERMISSION are the two keys ntOpenGMPage later reads through
        // this instance's getPropStr instead of SdkMgr.
        this.doConfigVal(jo, "GM_SCHEME_PFEFIX");
        this.doConfigVal(jo, "CAMERA_PERMISSION");
    }

    @Override
    public void ntSetFloatBtnVisible(boolean z) {
        super.ntSetFloatBtnVisible(z);
    }

    @Override
    public void extendFunc(String params) {
        UniSdkUtils.d(TAG, "extendFunc : " + params);
        try {
            // Malformed JSON, a null bridge or a non-numeric SCR_ORIENTATION all end in the catch
            // at the bottom, which logs and returns; an unknown methodId matches no branch and
            // does nothing, and missing string fields read as empty strings through optString.
            JSONObject jSONObject = new JSONObject(params);
            String methodId = jSONObject.optString("methodId");
            if("ntSetGMProp".equals(methodId)) {
                initGmBridgeProp(jSONObject);
            }else if("ntSetRoleId".equals(methodId)) {
                String roleId = jSONObject.optString("roleId");
                // A missing roleId field sets an empty role id.
                mGmBridge.setRoleId(roleId);
            }else if("ntOpenGMPage".equals(methodId)) {

                // Re-applies the LANGUAGE_CODE property on every page open unless setLanguage gave
                // an explicit code; e.g. with LANGUAGE_CODE "fr" and no explicit code, the bridge
                // switches to "fr" even if ntSetGMProp had set "en".
                if (!TextUtils.isEmpty(SdkMgr.getInst().getPropStr("LANGUAGE_CODE")) && TextUtils.isEmpty(newExtendLanguageCode)) {
                    newLanguageCode = SdkMgr.getInst().getPropStr("LANGUAGE_CODE");
                    mGmBridge.setLanguage(SdkMgr.getInst().getPropStr("LANGUAGE_CODE"));
                }
                // Only ever turns the static flag on; a later value other than "1" leaves an
                // earlier 1 in place.
                if("1".equals(SdkMgr.getInst().getPropStr("ENABLE_UNISDK_PERMISSION_TIPS"))){
                    GmSettings.ENABLE_UNISDK_PERMISSION_TIPS = 1;
                }
                UniSdkUtils.d(TAG, "CAMERA_PERMISSION : " + getPropStr("CAMERA_PERMISSION"));
                GmSettings.CAMERA_PERMISSION = "1".equals(getPropStr("CAMERA_PERMISSION")) ? 1 : 0;
                GmSettings.UNISDK_PERMISSION_TIPS = SdkMgr.getInst().getPropStr("UNISDK_GM_PERMISSION_TIPS");
                GmSettings.UNISDK_PERMISSION_TIPS2 = SdkMgr.getInst().getPropStr("UNISDK_GM_PERMISSION_TIPS2");
                GmSettings.UNISDK_GM_PERMISSION_RECORD_TIPS = SdkMgr.getInst().getPropStr("UNISDK_GM_PERMISSION_RECORD_TIPS");
                GmSettings.IS_ENABLE_RTL = SdkMgr.getInst().getPropInt("ENABLE_RTL",0) == 1;
                GmSettings.USERAGENT_CHANNEL = SdkMgr.getInst().getChannel();
                GmSettings.USERAGENT_UDID = SdkMgr.getInst().getUdid();
                GmSettings.GM_SCHEME_PFEFIX = this.getPropStr("GM_SCHEME_PFEFIX");
                // -1 means the property is absent, which keeps whatever ntSetGMProp put in
                // GmSettings; e.g. ntSetGMProp sets 1, property unset leaves 1, property 0 makes
                // it 0. The next two properties follow the same rule.
                int DONT_SHOW_LOADING_DIALOG_WHEN_WAIT_TOKEN = SdkMgr.getInst().getPropInt("DONT_SHOW_LOADING_DIALOG_WHEN_WAIT_TOKEN",-1);
                if(DONT_SHOW_LOADING_DIALOG_WHEN_WAIT_TOKEN != -1){
                    GmSettings.DONT_SHOW_LOADING_DIALOG_WHEN_WAIT_TOKEN = DONT_SHOW_LOADING_DIALOG_WHEN_WAIT_TOKEN;
                }
                int DONT_SET_SCREEN_ORIENTATION_SENSOR_WHEN_PLAY_VIDEO = SdkMgr.getInst().getPropInt("DONT_SET_SCREEN_ORIENTATION_SENSOR_WHEN_PLAY_VIDEO",-1);
                if(DONT_SET_SCREEN_ORIENTATION_SENSOR_WHEN_PLAY_VIDEO != -1){
                    GmSettings.DONT_SET_SCREEN_ORIENTATION_SENSOR_WHEN_PLAY_VIDEO = DONT_SET_SCREEN_ORIENTATION_SENSOR_WHEN_PLAY_VIDEO;
                }
                int GM_WEBVIEW_SINGLE_PROCESS = SdkMgr.getInst().getPropInt("GM_WEBVIEW_SINGLE_PROCESS",-1);
                if(GM_WEBVIEW_SINGLE_PROCESS != -1){
                    GmSettings.GM_WEBVIEW_SINGLE_PROCESS = GM_WEBVIEW_SINGLE_PROCESS;
                }

                // SCR_ORIENTATION only fills ORIENTATION while it is still 0, so a non-zero
                // orientation from ntSetGMProp wins: orientation 2 there and SCR_ORIENTATION "1"
                // leaves 2. A non-numeric value throws NumberFormatException and the page is not
                // opened.
                if(Integer.parseInt(this.getPropStr("SCR_ORIENTATION", "0"))!=0 && GmSettings.ORIENTATION == 0){
                     GmSettings.ORIENTATION = Integer.parseInt(this.getPropStr("SCR_ORIENTATION", "0"));
                }
                UniSdkUtils.e(TAG, "ConstProp.SCR_ORIENTATION : " + this.getPropStr("SCR_ORIENTATION", "0"));
                //webview_orbit版本号
                GmSettings.WEBVIEW_ORBIT_VERSION = SdkMgr.getInst().getSDKVersion("webview_orbit");
                UniSdkUtils.d(TAG, "webview_orbit version : " + SdkMgr.getInst().getSDKVersion("webview_orbit"));
                GmSettings.IS_TURN_OFF_SENSOR = "1".equals(SdkMgr.getInst().getPropStr("TURN_OFF_SENSOR"));
                String refer = jSONObject.optString("refer");
                // Runs only after every GmSettings assignment above, so the page opens with this
                // call's values; an exception anywhere above skips the open.
                mGmBridge.openGMPage(refer);
            }else if("ntSetGenTokenResponse".equals(methodId)) {
                String response = jSONObject.optString("response");
                mGmBridge.setGenTokenResponse(response);
            }else if("ntSetFloatBtnVisible".equals(methodId)) {
                boolean visible = jSONObject.optBoolean("visible");
                // A missing visible field reads as false and hides the button.
                mGmBridge.setFloatBtnVisible(visible);
            }else if("ntReceiveMessage".equals(methodId)) {
                String message = jSONObject.optString("message");
                mGmBridge.receiveMessage(message);
            }else if("ntDestroy".equals(methodId)) {
                // Destroys the bridge but leaves mGmBridge non-null, so a later init will not
                // create a new one; exit does both.
                mGmBridge.destroy();
            }else if("gmbridge_call_js".equals(methodId)) {
                String params2gmsdk_callback = jSONObject.optString("params");
                // Reply delivery order: straight to the web activity if one exists in this
                // process, else the whole JSON string over the bridge's IPC channel; with neither,
                // the message is dropped.
                GMWebviewActivity gmWebviewActivity = GMWebviewActivity.getInstance();
                if(gmWebviewActivity != null) {
                    gmWebviewActivity.jsCallback(params2gmsdk_callback, "gmsdk.gmbridge_call_js");
                }else {
                    IPCBridgeManager ipcBridgeManager = mGmBridge.getIPCManager();
                    if(ipcBridgeManager != null) {
                        //假如有进程间通道，则用进程间通道传输
                        ipcBridgeManager.send(jSONObject.toString());
                    }
                }
            }else if("getUserTicketRes4gm".equals(methodId)) {
                String userTicketRes4gm = jSONObject.optString("result");
                GMWebviewActivity gmWebviewActivity = GMWebviewActivity.getInstance();
                if(gmWebviewActivity != null) {
                    // Nothing is delivered when no ticket callback name has been recorded on the
                    // activity.
                    if(!TextUtils.isEmpty(GMWebviewActivity.getUserTicketCallbackFunc)) {
                        gmWebviewActivity.jsCallback(userTicketRes4gm, GMWebviewActivity.getUserTicketCallbackFunc);
                    }
                }else {
                    IPCBridgeManager ipcBridgeManager = mGmBridge.getIPCManager();
                    if(ipcBridgeManager != null) {
                        //假如有进程间通道，则用进程间通道传输
                        ipcBridgeManager.send(jSONObject.toString());
                    }
                }
            }else if("gmbridgeRes".equals(methodId)) {
                String result = jSONObject.optString("result");
                String method = jSONObject.optString("method");
                GMWebviewActivity gmWebviewActivity = GMWebviewActivity.getInstance();
                if(gmWebviewActivity != null) {
                    // The JS function is looked up by the method field; an empty lookup drops the
                    // result.
                    String jsFunc = gmWebviewActivity.getJScallback(method);
                    if(!TextUtils.isEmpty(jsFunc)) {
                        gmWebviewActivity.jsCallback(result, jsFunc);
                    }
                }else {
                    IPCBridgeManager ipcBridgeManager = mGmBridge.getIPCManager();
                    if(ipcBridgeManager != null) {
                        //假如有进程间通道，则用进程间通道传输
                        ipcBridgeManager.send(jSONObject.toString());
                    }
                }
            }else if("setLanguage".equals(methodId)) {
                String languageCode = jSONObject.optString("language");

                // Precedence is the explicit language, then the LANGUAGE_CODE property, then the
                // code remembered from ntSetGMProp; with all three empty the bridge language is
                // left as it was. Only the explicit case sets newExtendLanguageCode, which pins it
                // against ntOpenGMPage.
                if(!TextUtils.isEmpty(languageCode)){
                    newExtendLanguageCode = languageCode;
                    newLanguageCode = languageCode;
                    mGmBridge.setLanguage(languageCode);
                }else if(!TextUtils.isEmpty(SdkMgr.getInst().getPropStr("LANGUAGE_CODE"))){
                    newLanguageCode = SdkMgr.getInst().getPropStr("LANGUAGE_CODE");
                    mGmBridge.setLanguage(SdkMgr.getInst().getPropStr("LANGUAGE_CODE"));
                }else if(!TextUtils.isEmpty(oldLanguageCode)){
                    mGmBridge.setLanguage(oldLanguageCode);
                }

            }else if("NGWebViewCallbackToWeb".equalsIgnoreCase(methodId)) {
                //转接消息到拉起的webactivity进程
                GMWebviewActivity gmWebviewActivity = GMWebviewActivity.getInstance();
                // Unlike the reply branches above, this one sends the original params string over
                // IPC, and in-process it passes callback_id and the raw params to onJsCallback.
                IPCBridgeManager ipcBridgeManager = mGmBridge.getIPCManager();
                if(gmWebviewActivity == null) {
                    if(ipcBridgeManager != null) {
                        //假如有进程间通道，则用进程间通道传输
                        ipcBridgeManager.send(params);
                    }
                }else {
                    String callId = jSONObject.optString("callback_id");
                    gmWebviewActivity.onJsCallback(callId, params);
                }
            }else if("ModuleBaseReInit".equalsIgnoreCase(methodId)) {
                //reinit Modulesdk 重新初始化一遍
                GmSettings.IS_HAS_START_UP = jSONObject.optBoolean("language");
                // Re-initialises the modules manager with this channel's context.
                ModulesManager.getInst().reInit(myCtx);
            }
        }catch(Exception e) {
            UniSdkUtils.e(TAG, "extendFunc Exception : " + e.getMessage());
        }
    }

    private void initGmBridgeProp(JSONObject jSONObject) {
        // Every call overwrites all these static settings; keys missing from the JSON become 0 or
        // an empty string, except cutout_black_border, which defaults to 1. E.g. {"orientation":1}
        // alone also resets THEME_TRANSLUCENT and GM_SHOW_LOADING to 0.
        GmSettings.ORIENTATION = jSONObject.optInt("orientation");
        GmSettings.THEME_TRANSLUCENT = jSONObject.optInt("theme_translucent");//GMwebview界面是否演示半透明模式
        GmSettings.CUTOUT_MODE_SHORT_EDGES = jSONObject.optInt("cutout_mode_short_edges");//短边全屏模式
        GmSettings.CUTOUT_MARGIN = jSONObject.optInt("cutout_margin");//刘海底部高度
        GmSettings.CUTOUT_BLACK_BORDER = jSONObject.optInt("cutout_black_border", 1);//是否主动黑边
        GmSettings.CUTOUT_BLACK_BORDER_COLOR = jSONObject.optString("cutout_black_border_color");//黑边颜色
        GmSettings.WEBVIEW_BACKGROUND_COLOR = jSONObject.optString("webview_background_color");//webview背景颜色
        GmSettings.USERAGENT_EXTEND = jSONObject.optString("useragent_extend");
        GmSettings.DONT_SHOW_LOADING_DIALOG_WHEN_WAIT_TOKEN = jSONObject.optInt("dont_show_loading_dialog_when_wait_token");
        GmSettings.DONT_SET_SCREEN_ORIENTATION_SENSOR_WHEN_PLAY_VIDEO = jSONObject.optInt("dont_set_screen_orientation_sensor_when_play_video");
        GmSettings.GM_WEBVIEW_SINGLE_PROCESS = jSONObject.optInt("gm_webview_single_process");
        GmSettings.GM_SHOW_LOADING = jSONObject.optInt("gmShowLoading");
        GmSettings.GM_USE_FONTS =jSONObject.optInt("gmUseFonts");

        String languageCode = jSONObject.optString("language");
        // This language applies only before any language has come from setLanguage or
        // ntOpenGMPage; it is also kept in oldLanguageCode as the last fallback for setLanguage.
        if(!TextUtils.isEmpty(languageCode) && TextUtils.isEmpty(newLanguageCode)) {
            oldLanguageCode = languageCode;
            mGmBridge.setLanguage(languageCode);
        }
    }

}
