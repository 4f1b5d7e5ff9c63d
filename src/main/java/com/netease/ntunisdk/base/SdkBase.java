/*
 * Base class of every SDK instance: the channel SDK that SdkMgr holds and each module in SdkMgr's
 * map. It supplies no-op or logging defaults for the channel operations such as login, pay, share
 * and lifecycle. It keeps string props per instance, with fallback to the channel SDK, and sends
 * results to the game through SdkMgr.notifyGame. Game entry calls such as ntLogin and ntExtendFunc
 * reach the channel SDK or SdkMgr's dispatcher, whichever instance they are called on. A
 * successful channel login with FEATURE_NEED_UNITED_LOGIN goes through a signed account-server
 * request before SdkMgr's login plug-in chain.
 */
package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.netease.ntunisdk.base.utils.Crypto;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;

/**
 * One SDK instance: the channel SDK (SdkMgr.getInst(), whose props are the global props) or a
 * module. Each instance keeps its own string props; a module reads a key it does not have from the
 * channel SDK. Results go to the game through SdkMgr's game listener.
 */
public abstract class SdkBase implements GamerInterface {
    private static final String TAG = "UniSDK Base";
    /**
     * The keys a login writes. resetCommonProp removes exactly these, and nothing else, from this
     * instance's props.
     */
    private static final String[] LOGIN_PROPS = {"UIN", "SESSION", "LOGIN_STAT", "TIMESTAMP", "EXTRA_DATA", "USR_NAME",
            "CLIENT_LOGIN_SN", "FULL_UIN", "SAUTH_RESPONSE_REALNAME_MSG", "UNISDK_LOGIN_JSON"};

    protected Context myCtx;
    /** Channel name to module, shared by every instance of one start. */
    protected Map<String, Object> sdkInstMap;
    /**
     * A ConcurrentHashMap cannot hold null values, which is why setPropStr turns a null value into
     * a removal.
     */
    private final Map<String, String> props = new ConcurrentHashMap<String, String>();
    /**
     * Extra fields for the united-login request body, filled through setJFSauth. The body copies
     * them first, so the fixed fields put later win on a clash.
     */
    private final Map<String, String> jfSauth = new ConcurrentHashMap<String, String>();
    private final Map<String, String> jfPayMap = new ConcurrentHashMap<String, String>();

    public SdkBase(Context ctx) {
        myCtx = ctx;
        // Every instance gets the same static map from SdkMgr, so all of them see one set of
        // modules.
        sdkInstMap = SdkMgr.instMap();
    }

    public Map<String, Object> getSdkInstMap() {
        return sdkInstMap;
    }

    /**
     * Before SdkMgr.init, or after it replaced the channel SDK, no instance is main, and the
     * fan-out branches below do nothing.
     */
    private boolean isMain() {
        return SdkMgr.getInst() == this;
    }

    private SdkBase main() {
        GamerInterface inst = SdkMgr.getInst();
        // Falls back to this instance when SdkMgr has no channel SDK, so callers never get null.
        return inst instanceof SdkBase ? (SdkBase) inst : this;
    }

    // ---- what each channel and module provides ----

    public abstract void init(OnFinishInitListener listener);

    public abstract String getChannel();

    public void login() {
        UniSdkUtils.i(TAG, getChannel() + " has no login");
    }

    public void logout() {
        UniSdkUtils.i(TAG, getChannel() + " has no logout");
    }

    public void openManager() {
    }

    public void upLoadUserInfo() {
    }

    public void checkOrder(OrderInfo orderInfo) {
        UniSdkUtils.i(TAG, getChannel() + " has no pay: " + orderInfo);
    }

    public String getLoginUid() {
        // Gives "" rather than null when not logged in, even if an old UIN is still stored.
        return hasLogin() ? getPropStr("UIN", "") : "";
    }

    public String getLoginSession() {
        return hasLogin() ? getPropStr("SESSION", "") : "";
    }

    protected String getUniSDKVersion() {
        return "";
    }

    public String getSDKVersion() {
        return getUniSDKVersion();
    }

    public void extendFunc(String json) {
        UniSdkUtils.d(TAG, getChannel() + " extendFunc: " + json);
    }

    public void extendFunc(String json, Object... extra) {
        // The default drops the extra arguments. Subclasses that need them override this overload.
        extendFunc(json);
    }

    /** The channel SDK's exit also runs every module's exit, then tells the game exitDone. */
    public void exit() {
        // Only the channel SDK fans out. A module's exit does nothing by default, so the calls
        // below cannot loop back. A module that throws is logged, and exitDone is still sent
        // afterwards.
        if (isMain()) {
            for (SdkBase module : SdkMgr.modules()) {
                try {
                    module.exit();
                } catch (Throwable e) {
                    UniSdkUtils.e(TAG, module.getChannel() + " exit: " + e);
                }
            }
            exitDone();
        }
    }

    public boolean openExitView() {
        return false;
    }

    public void share(ShareInfo shareInfo) {
        UniSdkUtils.i(TAG, getChannel() + " has no share");
    }

    /** The channel name of this instance when it does this share itself, else "". */
    protected String specialShareChannel(ShareInfo shareInfo) {
        return "";
    }

    /** The game's share: done by the instance that claims the share channel, else by the channel SDK. */
    public void ntShare(ShareInfo shareInfo) {
        // The first module in creation order that names a channel does the share. The channel SDK
        // is never asked for specialShareChannel, only used as the fallback.
        for (SdkBase module : SdkMgr.modules()) {
            if (!TextUtils.isEmpty(module.specialShareChannel(shareInfo))) {
                module.share(shareInfo);
                return;
            }
        }
        main().share(shareInfo);
    }

    public void guestBind() {
    }

    /** The game's pay entry: the channel checks the order and answers with checkOrderDone. */
    public void ntCheckOrder(OrderInfo orderInfo) {
        checkOrder(orderInfo);
    }

    protected void consume(OrderInfo orderInfo) {
    }

    protected void queryInventory() {
    }

    public void querySkuDetails(String itemType, List<String> skuIds) {
        // The default answers at once with an empty list, so the game always gets a
        // querySkuDetailsDone.
        querySkuDetailsDone(new ArrayList<SkuDetailsInfo>());
    }

    public void querySkuDetailsDone(List<SkuDetailsInfo> skuDetails) {
        JSONArray list = new JSONArray();
        // A null list gets the same answer as an empty one: "[]".
        if (skuDetails != null) {
            for (SkuDetailsInfo info : skuDetails) {
                list.put(info.toJson());
            }
        }
        SdkMgr.notifyGame("querySkuDetailsDone", getChannel(), list.toString());
    }

    public Map<String, String> getJfPaylMap(OrderInfo orderInfo) {
        // Returns a copy, so the caller cannot change this instance's pay fields.
        return new HashMap<String, String>(jfPayMap);
    }

    public Map<String, String> getJfQueryOrderlMap(OrderInfo orderInfo) {
        return new HashMap<String, String>();
    }

    /** The channel SDK's call also reaches every module. */
    public void ntSetFloatBtnVisible(boolean visible) {
        // The base stores nothing for visible itself. A channel SDK override that does not call
        // this method loses the fan-out to modules.
        if (isMain()) {
            for (SdkBase module : SdkMgr.modules()) {
                module.ntSetFloatBtnVisible(visible);
            }
        }
    }

    public void setDebugMode(boolean on) {
        // Stored as 1 or 0, the form that getPropInt("DEBUG_MODE", 0) == 1 checks in SdkMgr.init
        // and in modules.
        setPropInt("DEBUG_MODE", on ? 1 : 0);
        if (isMain()) {
            UniSdkUtils.isDebug = on;
            for (SdkBase module : SdkMgr.modules()) {
                module.setDebugMode(on);
            }
        }
    }

    /** Reads this instance's own keys from the packaged config; see doConfigVal. */
    protected void doSepcialConfigVal(JSONObject config) {
    }

    /** Copies config[key], when the config has it, into this instance's props. */
    protected void doConfigVal(JSONObject config, String key) {
        // optString turns a non-string value into its text. For example, a config number 3 is
        // stored as "3", unlike SdkMgr.init's own copy, which takes only strings.
        if (config != null && config.has(key)) {
            setPropStr(key, config.optString(key));
        }
    }

    public void sdkOnCreate(Bundle savedInstanceState) {
    }

    public void sdkOnResume() {
    }

    public void sdkOnPause() {
    }

    public void sdkOnStop() {
    }

    public void sdkOnRestart() {
    }

    public void sdkOnNewIntent(Intent intent) {
    }

    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void sdkOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    // ---- props and features ----

    public String getPropStr(String key) {
        // Looks up this instance's own value first.
        String value = props.get(key);
        // main() falls back to this instance when there is no channel SDK. The second test stops
        // that case from calling itself forever. A module therefore sees the channel SDK's value
        // only for keys it lacks.
        if (value == null && !isMain() && main() != this) {
            return main().getPropStr(key);
        }
        return value;
    }

    public String getPropStr(String key, String defValue) {
        String value = getPropStr(key);
        // A value that is present is returned even when it is empty; only a missing key gives
        // defValue.
        return value == null ? defValue : value;
    }

    public int getPropInt(String key, int defValue) {
        String value = getPropStr(key);
        try {
            // Surrounding spaces are ignored: " 7 " gives 7, while "7a" or "true" gives defValue.
            return value == null ? defValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public void setPropStr(String key, String value) {
        // Removing rather than storing null means a module's key falls back to the channel SDK's
        // value again.
        if (value == null) {
            props.remove(key);
        } else {
            props.put(key, value);
        }
    }

    public void setPropInt(String key, int value) {
        setPropStr(key, String.valueOf(value));
    }

    public void setFeature(String key, boolean on) {
        setPropInt(key, on ? 1 : 0);
    }

    public boolean hasFeature(String key) {
        // Only a value that parses to 1 is on. For example, "1" and " 1" are on, while "true" or
        // "2" are off.
        return getPropInt(key, 0) == 1;
    }

    /** This instance's own value of key, without the channel SDK's. */
    String getOwnProp(String key) {
        return props.get(key);
    }

    public boolean hasLogin() {
        return getPropInt("LOGIN_STAT", 0) == 1;
    }

    public void setLoginStat(int stat) {
        setPropInt("LOGIN_STAT", stat);
    }

    /** Forgets what the last login wrote. */
    public void resetCommonProp() {
        // Removes only this instance's own copies. For a module, values of these keys that the
        // channel SDK holds still show through getPropStr.
        for (String key : LOGIN_PROPS) {
            props.remove(key);
        }
    }

    public String getAppChannel() {
        // Without an APP_CHANNEL prop, the app channel is the channel SDK's name, or this
        // instance's name when there is none.
        return getPropStr("APP_CHANNEL", main().getChannel());
    }

    public String getPlatform() {
        return "android";
    }

    public String getUdid() {
        String udid = getPropStr("UDID");
        // A UDID prop, here or on the channel SDK, takes precedence over the device id.
        return udid != null ? udid : UniSdkUtils.getUnisdkDeviceId(myCtx);
    }

    /** The SDK version of the instance of that channel, or "" when none has it. */
    public String getSDKVersion(String channel) {
        // The channel SDK's name is checked first. Other names are looked up in the module map.
        // For example, "download" gives "", because getDLInst's instance is never put in that map.
        if (main().getChannel().equals(channel)) {
            return main().getSDKVersion();
        }
        Object module = sdkInstMap.get(channel);
        return module instanceof SdkBase ? ((SdkBase) module).getSDKVersion() : "";
    }

    // ---- game entries and results ----

    public void ntExtendFunc(String json) {
        // Whichever instance this is called on, the request goes to SdkMgr's dispatcher, never
        // straight to this instance.
        SdkMgr.dispatchExtendFunc(json);
    }

    public void ntExtendFunc(String json, Object... extra) {
        SdkMgr.dispatchExtendFunc(json, extra);
    }

    /** A result for the game: every methodId reply and event of an instance goes here. */
    public void extendFuncCall(String json) {
        SdkMgr.notifyGame("extendFuncCall", json);
    }

    public void ntLogin() {
        // Login always runs on the channel SDK, even when a module is asked.
        main().login();
    }

    public void ntLogout() {
        main().logout();
    }

    /**
     * The channel's login result runs the login plug-ins (see SdkMgr) before the game gets it; a
     * successful login of a channel with FEATURE_NEED_UNITED_LOGIN goes to the account server first.
     */
    public void loginDone(int code) {
        // There are three paths. A success from the channel SDK with the feature on goes to the
        // server first. Any other channel SDK result, failures included, goes to the plug-in
        // chain. A module's own login goes straight to the game under the module's channel.
        if (isMain() && code == 0 && hasFeature("FEATURE_NEED_UNITED_LOGIN")) {
            unitedLogin();
        } else if (isMain()) {
            SdkMgr.startLoginPlugins(code);
        } else {
            SdkMgr.notifyGame("loginDone", getChannel(), code);
        }
    }

    /**
     * A synchronous POST of body to the account server (gas3). It is signed as the server asks: the
     * signature covers the method, the url and the exact body string, is keyed with the game's log
     * key (JF_LOG_KEY) and is sent as X-Client-Sign.
     */
    protected static HTTPQueue.QueueItem signedPost(String url, String body, String logKey) {
        // The item is synchronous, and its only header is X-Client-Sign. The signature is computed
        // over this exact body, so changing the body after signing would make the server reject
        // it.
        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "POST";
        item.url = url;
        item.bSync = true;
        item.setBody(body);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-Client-Sign", Crypto.hmacSHA256Signature(logKey, Crypto.getSignSrc(item.method, url, body)));
        item.setHeaders(headers);
        return item;
    }

    /**
     * POSTs the channel's login to the account server (UNISDK_JF_GAS3_URL + "/login", signed as
     * signedPost signs). Its answer (code 200) gives FULL_UIN,
     * SAUTH_RESPONSE_REALNAME_MSG and UNISDK_LOGIN_JSON, then the login plug-ins run; a refused or
     * failed request is a failed login (10) for the game, without the plug-ins.
     */
    private void unitedLogin() {
        String gas3Url = getPropStr("UNISDK_JF_GAS3_URL", "");
        // A fresh 32-character id per attempt, stored before sending so that props and the request
        // carry the same value.
        String sn = UUID.randomUUID().toString().replace("-", "");
        setPropStr("CLIENT_LOGIN_SN", sn);
        // Copies the jfSauth fields first. Android's JSONObject.put with a null value removes the
        // key, so a prop that is not set leaves its field out of the body.
        JSONObject body = new JSONObject(jfSauth);
        try {
            body.put("gameid", getPropStr("JF_GAMEID")).put("sdkuid", getPropStr("UIN")).put("session", getPropStr("SESSION"))
                    .put("login_channel", getChannel()).put("app_channel", getAppChannel()).put("udid", getUdid())
                    .put("client_login_sn", sn);
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, "unitedLogin: " + e);
        }
        HTTPQueue.QueueItem item = signedPost(gas3Url + (gas3Url.endsWith("/") ? "login" : "/login"), body.toString(),
                getPropStr("JF_LOG_KEY", ""));
        item.transParam = "unitedLogin";
        item.callback = new HTTPCallback() {
            @Override
            public boolean processResult(String result, String rawJson) {
                JSONObject answer = null;
                try {
                    answer = new JSONObject(result);
                } catch (Exception e) {
                    UniSdkUtils.w(TAG, "unitedLogin answer: " + result);
                }
                // Success needs a parsable answer with code exactly 200. A missing code counts as
                // -1, so it fails.
                final boolean ok = answer != null && answer.optInt("code", -1) == 200;
                if (ok) {
                    setPropStr("FULL_UIN", answer.optString("full_uin"));
                    setPropStr("SAUTH_RESPONSE_REALNAME_MSG", answer.optString("realname_msg"));
                    setPropStr("UNISDK_LOGIN_JSON", answer.optString("login_json"));
                } else {
                    // Clears UIN, SESSION, LOGIN_STAT and the other login keys, so hasLogin is
                    // false after a refused login.
                    resetCommonProp();
                }
                // Posted to the main looper, so the plug-in chain and the game's result start on
                // the main thread whatever thread runs this callback.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            SdkMgr.startLoginPlugins(0);
                        } else {
                            SdkMgr.notifyGame("loginDone", getChannel(), 10);
                        }
                    }
                });
                return false;
            }
        };
        HTTPQueue.getInstance("UniSDK").addItem(item);
    }

    public void logoutDone(int code) {
        SdkMgr.notifyGame("logoutDone", getChannel(), code);
    }

    public void exitDone() {
        SdkMgr.notifyGame("exitDone", getChannel());
    }

    /** Tells the game the order's status; a paid (2) or re-delivered (10) purchase is then consumed. */
    public void checkOrderDone(OrderInfo orderInfo) {
        SdkMgr.notifyGame("checkOrderDone", getChannel(), orderInfo);
        // Statuses other than 2 and 10 leave the purchase unconsumed. The default consume does
        // nothing.
        if (orderInfo.getOrderStatus() == 2 || orderInfo.getOrderStatus() == 10) {
            consume(orderInfo);
        }
    }

    /** Client logs go to the log server, which is outside: they are written to the Android log. */
    public void saveClientLog(OrderInfo orderInfo, String json) {
        UniSdkUtils.i(TAG, "clientLog " + getChannel() + " " + (orderInfo == null ? "" : orderInfo + " ") + json);
    }

    /** Data reports go to the report server, which is outside: they are written to the Android log. */
    public void DRPF(String json) {
        UniSdkUtils.i(TAG, "DRPF " + json);
    }

    public void setJFSauth(String key, String value, boolean force) {
        // The first writer keeps a key unless force is set. Null values are ignored, since the map
        // cannot hold them.
        if (value != null && (force || !jfSauth.containsKey(key))) {
            jfSauth.put(key, value);
        }
    }

    public void setJFPayMap(String key, String value, boolean force) {
        if (value != null && (force || !jfPayMap.containsKey(key))) {
            jfPayMap.put(key, value);
        }
    }
}
