/*
 * Connects a base channel SDK class to the Huawei HMS game services. Init sets up AGConnect,
 * registers the anti-addiction exit callback through JosAppsClient, shows the floating buoy, and
 * starts the IAP and update checks. Login runs a silent account sign-in, falls back to the sign-in
 * activity, then fetches the game player to fill UIN, SESSION and the JF auth and pay maps.
 * Payment, guest, age and anti-addiction work is handed to IAPService, GuestService, GetAgeService
 * and AASService, each built with this instance as a back reference. Two static flags hold a login
 * requested before init succeeds, and the init success callback replays it. Activity results are
 * routed by request code to login parsing, guest binding or IAP.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.common.network.AccessNetworkManager;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.AntiAddictionCallback;
import com.huawei.hms.jos.AppParams;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.jos.JosAppsClient;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.PlayersClient;
import com.huawei.hms.jos.games.buoy.BuoyClient;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;
import com.huawei.hms.utils.ResourceLoaderUtil;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.SkuDetailsInfo;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login state lives in the base property store under keys such as UIN, SESSION and NT_ERROR_CODE.
 * Every login, logout and failure path rewrites these keys or calls resetCommonProp before
 * reporting through loginDone or logoutDone.
 */
public class Sdkhuawei extends SdkBase {

    private static final String TAG = "UniSDK_huawei";
    /**
     * Request code for the account sign-in activity that silentSignIn opens after a failed silent
     * sign-in. sdkOnActivityResult matches it and parses the account result from the returned
     * intent.
     */
    private static final int LOGIN_REQUESTCODE = 930;
    /**
     * Request code for the sign-in activity that guestBind opens. Its result goes to
     * guestService.onBindResult, and any request code other than these two goes to iapService.
     */
    private static final int GUESTBIND_REQUESTCODE = 929;
    /**
     * Returned by getUniSDKVersion, while CST_SDK_VERSION is what getSDKVersion reports.
     */
    public static final String UNI_SDK_VERSION = "6.8.0.300(8)";
    public static final String CST_SDK_VERSION = "6.8.0.300";
    private static final String CST_CHANNEL = "huawei";

    /**
     * Compared with the ApiException status in sdkOnActivityResult. A match sets NT_ERROR_CODE to
     * 1 and reports loginDone(1) instead of loginDone(10).
     */
    private static final int SIGN_IN_CANCELLED = 2012;

    /**
     * Stored by HuaweiSDKUtil.saveLoginSuccessType and read back in init and login. The game type
     * is saved after getGamePlayer succeeds. A stored guest type sends the next login through
     * guestService.huaweiGuestLogin.
     */
    public static final String LOGIN_TYPE_GAME = "game";
    public static final String LOGIN_TYPE_GUEST = "guest";

    /**
     * Static, so every instance shares it. It is set true only in the init success callback and is
     * never cleared in this class. login returns early while it is false.
     */
    public static boolean isInitSuc = false;
    /**
     * Set by login when init has not succeeded yet. The init success callback clears it and then
     * calls SdkMgr ntLogin a single time.
     */
    public static boolean isNtLoginBeforeInitSuc = false;

    /**
     * The constructor creates iapService, guestService and aasService, so they exist from the
     * start. getAgeService exists only once init or login finds HW_GET_AGE_SERVICE equal to "1".
     */
    IAPService iapService;
    GuestService guestService;
    GetAgeService getAgeService;
    AASService aasService;
    /**
     * Created in the init success callback and null until then. For that reason sdkOnPause and
     * sdkOnResume check it before hiding or showing the float window.
     */
    private BuoyClient buoyClient;
    /**
     * Assigned in init right after the init task is requested, and lazily in getGamePlayer if it
     * is still null. checkCurrentPlayer skips its check while this is null.
     */
    private PlayersClient playersClient;
    /**
     * Assigned by silentSignIn in both its success and failure paths. Outside guest mode, logout
     * only signs out and reports logoutDone when this is non-null.
     */
    private HuaweiIdAuthService huaweiIdAuthService;
    /**
     * Filled asynchronously by obtainAppId. Readers may still find it empty and then just skip
     * using it, as getJfQueryOrderlMap does for cid.
     */
    private String app_id;

    /**
     * Builds the three services with this instance as their callback target. GetAgeService is
     * deferred because it depends on a property read in init and login.
     */
    public Sdkhuawei(Context cxt) {
        super(cxt);
        iapService = new IAPService(cxt, this);
        guestService = new GuestService(cxt, this);
        aasService = new AASService(cxt, this);
    }

    /**
     * Called from sdkOnResume. When a UIN is stored and a players client exists, it asks for the
     * current game player. If the returned player id is non-empty and differs from the stored UIN,
     * login props are cleared and logoutDone(0) is reported. An empty player id or a failure
     * leaves the login untouched.
     */
    private void checkCurrentPlayer(){
        String currentUin = getPropStr("UIN");
        if (!TextUtils.isEmpty(currentUin) && playersClient != null) {
            playersClient.getGamePlayer(true).addOnSuccessListener(new OnSuccessListener<Player>() {
                @Override
                public void onSuccess(Player player) {
                    UniSdkUtils.d(TAG, "checkCurrentPlayer Success" );
                    String newUin = player.getPlayerId();
                    // Reads UIN again at callback time, rather than using currentUin, so the
                    // comparison sees the latest stored value.
                    if (!TextUtils.isEmpty(newUin) && !newUin.equals(getPropStr("UIN"))) {
                        resetCommonProp();
                        logoutDone(0);
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    HuaweiSDKUtil.printException("getGamePlayer", e);
                }
            });
        }
    }

    /**
     * Reads app_id from the agconnect-services.json asset on a new thread, and only while app_id
     * is still empty. Callers continue without waiting, so the first caller may not see the value.
     * For example, a file holding client.app_id "X" sets app_id to "X". Any read or parse error is
     * only printed, and app_id stays empty.
     */
    private void obtainAppId() {
        if (TextUtils.isEmpty(app_id)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    StringBuilder stringBuilder = new StringBuilder();
                    try {
                        AssetManager assetManager = myCtx.getAssets();
                        BufferedReader bf = new BufferedReader(new InputStreamReader(
                                assetManager.open("agconnect-services.json"), "utf-8"));
                        String line;
                        // Lines are joined without separators before parsing. This is enough for
                        // JSON, where line breaks are only whitespace.
                        while ((line = bf.readLine()) != null) {
                            stringBuilder.append(line);
                        }

                        JSONObject jsonObject = new JSONObject(stringBuilder.toString());
                        if (jsonObject.has("client")) {
                            JSONObject clientObj = jsonObject.optJSONObject("client");
                            if (clientObj != null && clientObj.has("app_id")) {
                                app_id = clientObj.getString("app_id");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Asks AppUpdateClient to check for a newer version. When the callback intent carries an
     * ApkUpgradeInfo under updatesdk_update_info, it shows the update dialog with the
     * compulsoryUpdateCancel extra as the force flag, which defaults to false. A null intent, a
     * missing AppGallery app and store errors are only logged.
     */
    private void update() {
        final AppUpdateClient client = JosApps.getAppUpdateClient(myCtx);
        client.checkAppUpdate(myCtx, new
                CheckUpdateCallBack() {
                    @Override
                    public void onUpdateInfo(Intent intent) {
                        UniSdkUtils.d(TAG, "onUpdateInfo");
                        if (intent != null) {
                            boolean forceUpdate = intent.getBooleanExtra(
                                    "compulsoryUpdateCancel", false);
                            Serializable info = intent.getSerializableExtra("updatesdk_update_info");
                            if (info instanceof ApkUpgradeInfo) {
                                ApkUpgradeInfo upgradeInfo = (ApkUpgradeInfo) info;
                                client.showUpdateDialog(myCtx, upgradeInfo, forceUpdate);
                            }
                        }
                    }

                    @Override
                    public void onMarketInstallInfo(Intent intent) {
                        UniSdkUtils.d(TAG, "AppGallery is not installed");
                    }

                    @Override
                    public void onMarketStoreError(int i) {
                        UniSdkUtils.d(TAG, "checkupdate failed, onMarketStoreError, status: " + i);
                    }

                    @Override
                    public void onUpdateStoreError(int i) {
                        UniSdkUtils.d(TAG, "checkupdate failed, onUpdateStoreError, status: " + i);
                    }
                });
    }

    /**
     * Guest accounts cannot pay. For a guest, the order is not checked and a guestNotAllow extend
     * callback marked from checkOrder is sent instead. Otherwise it writes the pay log, hands the
     * order to iapService.isEnvReady, and records a Check_start client log. It also refreshes
     * app_id in the background for the later order query map.
     */
    @Override
    public void checkOrder(final OrderInfo orderInfo) {
        UniSdkUtils.d(TAG, "begin checkOrder ... ");
        obtainAppId();
        if (guestService != null && guestService.isGuestLogin()) {
            JSONObject extInfo = new JSONObject();
            try {
                extInfo.put("methodId", "guestNotAllow");
                extInfo.put("from", "checkOrder");
                extendFuncCall(extInfo.toString());
            } catch (Exception e) {
                // do nothing
            }
        } else {
            iapService.savePayClientLog("hw_checkOrder", "hw_checkOrder", "hw_checkOrder", null, 0, orderInfo);
            iapService.isEnvReady(orderInfo);
            JSONObject extraJson = new JSONObject();
            try { extraJson.putOpt("step", "Check_start");
                extraJson.putOpt("func", "Iap.getIapClient(activity).isEnvReady()");
            } catch (JSONException e) { UniSdkUtils.d(TAG, "extraJson:" + e.getMessage()); }
            saveClientLog(orderInfo, extraJson.toString());
        }
    }

    /**
     * Only price type 0 orders go to consumeOwnedPurchase. Every other price type just gets the
     * hw_consume pay log and no consume call.
     */
    @Override
    protected void consume(OrderInfo orderInfo) {
        UniSdkUtils.d(TAG, "consume : " + orderInfo.toString());
        iapService.savePayClientLog("hw_consume", "hw_consume", "hw_consume", null, 0, orderInfo);
        int priceType = iapService.getPriceType(orderInfo);
        if (priceType == 0) {
            iapService.consumeOwnedPurchase(orderInfo);
        }
    }

    /**
     * Overrides the base upload with an empty body, so this channel sends no user info here.
     */
    @Override
    public void upLoadUserInfo() {
        return;
    }

    /**
     * Lets iapService.exit run first, writes the exit_start client log, then calls the base exit.
     */
    @Override
    public void exit() {
        UniSdkUtils.d(TAG, "exit ... ");
        iapService.exit();
        JSONObject extraJson = new JSONObject();
        try {
            extraJson.putOpt("step", "exit_start");
            extraJson.putOpt("func", "exit");
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
        }
        saveClientLog(null, extraJson.toString());
        super.exit();
    }

    /**
     * Dispatches a JSON request by methodId. A non-empty channel other than huawei, compared
     * case-insensitively, makes it return without a reply. An empty channel is accepted, but
     * unknown methodIds and exceptions then produce no reply. Each guest operation replies with
     * respCode 0 as soon as it is started, not after it completes.
     */
    @Override
    public void extendFunc(String jsonStr) {
        UniSdkUtils.d(TAG, "extendFunc ,json : " + jsonStr);
        JSONObject extInfo = new JSONObject();
        String methodId;
        String channel = "";
        try {
            extInfo = new JSONObject(jsonStr);
            methodId = extInfo.optString("methodId");
            channel = extInfo.optString("channel");
            // For example, channel "HUAWEI" passes this check, while "other" returns here
            // silently.
            if (!TextUtils.isEmpty(channel) && !getChannel().equalsIgnoreCase(channel)) {
                return;
            }
            if ("getPlayerDuration".equalsIgnoreCase(methodId)) {
                // A success reply is sent only when unisdkChannelAAS is true. Otherwise
                // getPlayerDuration is ignored without a reply.
                if (extInfo.optBoolean("unisdkChannelAAS")) {
                    JSONObject tempInfo = new JSONObject();
                    try {
                        tempInfo.put("methodId", "getPlayerDuration");
                        tempInfo.put("channel", getChannel());
                        tempInfo.put("respCode", 0);
                        tempInfo.put("respMsg", "success");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    extendFuncCall(tempInfo.toString());
                }
            } else if ("guestLogin".equals(methodId)) {
                if (guestService != null) {
                    guestService.huaweiGuestLogin();
                    JSONObject tempInfo = new JSONObject();
                    try {
                        tempInfo.put("methodId", "guestLogin");
                        tempInfo.put("channel", getChannel());
                        tempInfo.put("respCode", 0);
                        tempInfo.put("respMsg", "success");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    extendFuncCall(tempInfo.toString());
                }
            } else if ("guestBind".equals(methodId)) {
                if (guestService != null) {
                    guestBind();
                    JSONObject tempInfo = new JSONObject();
                    try {
                        tempInfo.put("methodId", "guestBind");
                        tempInfo.put("channel", getChannel());
                        tempInfo.put("respCode", 0);
                        tempInfo.put("respMsg", "success");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    extendFuncCall(tempInfo.toString());
                }
            } else if ("guestBindAfterJF".equals(methodId)) {
                if (guestService != null) {
                    guestService.guestBindAfterJF(extInfo);
                    JSONObject tempInfo = new JSONObject();
                    try {
                        tempInfo.put("methodId", "guestBindAfterJF");
                        tempInfo.put("channel", getChannel());
                        tempInfo.put("respCode", 0);
                        tempInfo.put("respMsg", "success");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    extendFuncCall(tempInfo.toString());
                }
            } else if ("guestBind_tttt".equals(methodId)) {
                // guestBind_tttt returns its result as a string directly, so it runs on a worker
                // thread instead of the caller's. That JSON is passed to SdkMgr.ntExtendFunc with
                // methodId replaced by guestBindAfterJF. No reply is sent from this branch itself.
                if (guestService != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String res = guestService.guestBind_tttt();
                            UniSdkUtils.d(TAG, "guestBind_tttt res :::: " + res);
                            try {
                                JSONObject tttt_json = new JSONObject(res);
                                tttt_json.put("methodId", "guestBindAfterJF");
                                SdkMgr.getInst().ntExtendFunc(tttt_json.toString());
                            } catch (Exception e) { e.printStackTrace();}
                        }
                    }).start();
                }
            } else if ("querySkuDetails".equalsIgnoreCase(methodId)) {
                // skus is split on | when it contains one, otherwise on ;, otherwise it is taken
                // as a single id. For example, "a|b;c" gives [a, b;c], because | wins. split also
                // drops trailing empty parts, so "a|" gives [a]. An empty skus sends no query and
                // no reply.
                List<String> productIdsList = new ArrayList<String>();
                String skus = extInfo.optString("skus");
                if (!TextUtils.isEmpty(skus)) {
                    if (skus.contains("|")) {
                        for (String string : skus.split("\\|"))
                            productIdsList.add(string);
                    } else if (skus.contains(";")) {
                        for (String string : skus.split(";"))
                            productIdsList.add(string);
                    } else {
                        productIdsList.add(skus);
                    }
                    int priceType = extInfo.optInt("priceType", 0);
                    // Passes true as the last argument here, while querySkuDetails passes false
                    // for the same service call.
                    iapService.obtainProductInfo(priceType, productIdsList, true);
                }
            } else if ("getUserPlayState".equalsIgnoreCase(methodId)) {
                UniSdkUtils.d(TAG, "call getUserPlayState!");
                playersClient.getUserPlayState().addOnSuccessListener(new OnSuccessListener<Integer>() {
                    @Override
                    public void onSuccess(Integer code) {
                        // A code of 1 is logged as playable and any other code as forbidden. The
                        // raw code is returned under result either way.
                        if (1 == code) {
                            UniSdkUtils.d(TAG, "user playable.");
                        } else {
                            UniSdkUtils.d(TAG, "forbidden play.");
                        }
                        JSONObject tempInfo = new JSONObject();
                        try {
                            tempInfo.put("methodId", "getUserPlayState");
                            tempInfo.put("result", code);
                            tempInfo.put("channel", getChannel());
                            tempInfo.put("respCode", 0);
                            tempInfo.put("respMsg", "success");
                            extendFuncCall(tempInfo.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Only ApiException failures are answered, and their status goes under
                        // code instead of result, still with respCode 0. Other exceptions produce
                        // no reply.
                        if (e instanceof ApiException) {
                            try {
                                int returnCode = ((ApiException) e).getStatusCode();
                                UniSdkUtils.d(TAG, "statusCode: " + returnCode);
                                JSONObject tempInfo = new JSONObject();
                                tempInfo.put("methodId", "getUserPlayState");
                                tempInfo.put("code", returnCode);
                                tempInfo.put("channel", getChannel());
                                tempInfo.put("respCode", 0);
                                tempInfo.put("respMsg", "success");
                                extendFuncCall(tempInfo.toString());
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                    }
                });
            } else if (!TextUtils.isEmpty(channel)) {
                // methodId not handled by this channel, report failure
                extInfo.put("respCode", 1);
                // An unknown methodId is answered only when the request named a channel. The reply
                // echoes the request with respCode 1.
                extInfo.put("respMsg", "methodId not exist");
                extendFuncCall(extInfo.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The generic error reply uses respCode 10000 and is also sent only when a channel was
            // named. If the input JSON fails to parse, channel is still empty, so no reply goes
            // out.
            if (!TextUtils.isEmpty(channel)) {
                try {
                    extInfo.put("respCode", 10000);
                    extInfo.put("respMsg", "\u672a\u77e5\u9519\u8bef");
                    extendFuncCall(extInfo.toString());
                } catch (JSONException e1) {
                }
            }
        }
    }

    @Override
    public String getChannel() {
        return CST_CHANNEL;
    }

    /**
     * Last step of both account sign-in paths: after silent sign-in or the sign-in activity
     * succeeds, it turns the current game player into login state. On failure it maps the status
     * to NT_ERROR_CODE, logs it, clears props and calls loginDone(10).
     */
    public void getGamePlayer(){
        if (playersClient == null) {
            playersClient = Games.getPlayersClient((Activity) myCtx);
        }
        // If no players client can be obtained, login fails here with NT_ERROR_CODE 10 and
        // loginDone(10), and the client is not used.
        if (playersClient == null) {
            saveLoginClientLog(null, "getGamePlayer", "onFailure", "playersClient null", 0, 10);
            resetCommonProp();
            setPropStr("NT_ERROR_CODE", "10");
            loginDone(10);
        } else {
            playersClient.getGamePlayer(true).addOnSuccessListener(new OnSuccessListener<Player>() {
                @Override
                public void onSuccess(Player player) {
                    UniSdkUtils.d(TAG, "getPlayerInfo Success");
                    String accessToken = player.getAccessToken();
                    String openid = player.getOpenId();
                    String token = player.getPlayerSign();
                    String uin = player.getPlayerId();
                    String ts = player.getSignTs();
                    String playerLevel = String.valueOf(player.getLevel());//玩家等级
                    UniSdkUtils.d(TAG, "accessToken:" + (TextUtils.isEmpty(accessToken) ? "" : "***"));
                    UniSdkUtils.d(TAG, "openid:" + openid);
                    UniSdkUtils.d(TAG, "token:" + (TextUtils.isEmpty(token) ? "" : "***"));
                    UniSdkUtils.d(TAG, "uid:" + uin);
                    UniSdkUtils.d(TAG, "ts:" + ts);
                    UniSdkUtils.d(TAG, "playerLevel:" + playerLevel);
                    JSONObject sdkInfo = new JSONObject();
                    try {
                        sdkInfo.put("openid", openid);
                        sdkInfo.put("accessToken", accessToken);
                        // With an empty player id, UIN and SESSION fall back to openid and
                        // accessToken, and sdk_info gets transtition_version 2. Otherwise they use
                        // the player id and player sign, with version 1.
                        if (TextUtils.isEmpty(uin)) {
                            setPropStr("UIN", openid);
                            setPropStr("SESSION", accessToken);
                            sdkInfo.put("transtition_version", 2);
                        } else {
                            setPropStr("UIN", uin);
                            setPropStr("SESSION", token);
                            sdkInfo.put("transtition_version", 1);
                        }
                        UniSdkUtils.d(TAG, "sdkInfo: transtition_version=" + sdkInfo.optInt("transtition_version"));
                    } catch (JSONException e) {
                        // If building sdkInfo throws, UIN and SESSION still take the player id and
                        // sign, so the rest of the login data is still set.
                        setPropStr("UIN", uin);
                        setPropStr("SESSION", token);
                        e.printStackTrace();
                    }
                    setPropStr("TIMESTAMP", ts);
                    setPropStr("EXTRA_DATA", playerLevel);
                    setPropStr("HW_DISPLAY_NAME", player.getDisplayName());
                    setPropStr("USR_NAME", player.getDisplayName());
                    // The sign timestamp goes into the JF auth map and pay_version 2 into the pay
                    // map. Both calls pass isForce false.
                    setJFSauth("timestamp", ts, false);
                    setJFPayMap("pay_version", "2", false);
                    // With HW_GET_CHANNEL_INFO set to "1", the track JSON is stored as
                    // CHANNEL_INFO, each of its keys is copied into the pay map, and the same
                    // object plus playerLevel and sdk_info becomes extra_data. Otherwise
                    // extra_data holds only playerLevel and sdk_info.
                    if ("1".equals(getPropStr("HW_GET_CHANNEL_INFO"))) {
                        JSONObject trackJson = GetTrackIdUtil.getTrackId(myCtx, myCtx.getPackageName());
                        UniSdkUtils.d(TAG, "trackJson:" + trackJson.toString());
                        setPropStr("CHANNEL_INFO", trackJson.toString());
                        Iterator<String> it = trackJson.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            String value = trackJson.optString(key);
                            setJFPayMap(key, value, false);
                        }
                        try {
                            trackJson.put("playerLevel", playerLevel);
                            trackJson.put("sdk_info", sdkInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        setJFSauth("extra_data", trackJson.toString(), false);
                    } else {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("playerLevel", playerLevel);
                            jsonObject.put("sdk_info", sdkInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        setJFSauth("extra_data", jsonObject.toString(), false);
                    }
                    // Login is marked before guest state is cleared and AAS extra info is
                    // requested. Unlike the failure path, this success path makes no loginDone
                    // call in this method.
                    setLoginStat(1);
                    if (guestService != null) {
                        guestService.cancelGuestState();
                    }

                    aasService.getPlayerExtraInfo();
                    // Records game as the last successful login type. init reads it into
                    // FEATURE_HAS_HUAWEI_LOGIN.
                    HuaweiSDKUtil.saveLoginSuccessType(myCtx, LOGIN_TYPE_GAME);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    HuaweiSDKUtil.printException("getGamePlayer", e);
                    int statusCode = HuaweiSDKUtil.getApiStatusCode(e);
                    // Status 7018 maps to NT_ERROR_CODE 6, 7025 to 21, and anything else to 10.
                    // The code passed to loginDone stays 10 in all three cases.
                    if (7018 == statusCode) {
                        setPropStr("NT_ERROR_CODE", "6");
                    } else if (7025 == statusCode) {
                        setPropStr("NT_ERROR_CODE", "21");
                    } else {
                        setPropStr("NT_ERROR_CODE", "10");
                    }
                    saveLoginClientLog(null, "getGamePlayer",
                            "onFailure", HuaweiSDKUtil.getApiMsg(e), statusCode,
                            getPropInt("NT_ERROR_CODE", 10));
                    resetCommonProp();
                    loginDone(10);
                }
            });
        }
    }

    /**
     * Adds client_cny from iapService to the base pay map only when HW_CHECK_CURRENCY is "1" and
     * iapService exists.
     */
    @Override
    public Map<String, String> getJfPaylMap(OrderInfo oi) {
        Map<String, String> sdkPayMap = super.getJfPaylMap(oi);
        if ("1".equals(getPropStr("HW_CHECK_CURRENCY"))) {
            if (iapService != null) {
                sdkPayMap.put("client_cny", iapService.getclientCnyByOrder(oi));
            }
        }
        return sdkPayMap;
    }

    /**
     * Starts an app_id read but uses only whatever is already present. So the first call after
     * start may omit cid. A null map from iapService is returned as is.
     */
    @Override
    public Map<String, String> getJfQueryOrderlMap(OrderInfo oi) {
        obtainAppId();
        Map<String, String> sdkQueryMap = iapService.getJfQueryOrderlMap(oi);
        if (sdkQueryMap != null && !TextUtils.isEmpty(app_id)) {
            sdkQueryMap.put("cid", app_id);
        }
        return sdkQueryMap;
    }

    /**
     * Returns the literal not_login when there is no login, whereas getLoginUid returns an empty
     * string in that case.
     */
    @Override
    public String getLoginSession() {
        return hasLogin() ? getPropStr("SESSION") : "not_login";
    }

    @Override
    public String getLoginUid() {
        return hasLogin() ? getPropStr("UIN") : "";
    }

    @Override
    public String getSDKVersion() {
        return CST_SDK_VERSION;
    }

    @Override
    protected String getUniSDKVersion() {
        return UNI_SDK_VERSION;
    }

    /**
     * Only guests may bind. For a non-guest it reports loginDone(-230) and stops. Otherwise it
     * opens the game sign-in activity with GUESTBIND_REQUESTCODE, and sdkOnActivityResult hands
     * the result to guestService.onBindResult. With no guestService nothing happens.
     */
    @Override
    public void guestBind() {
        UniSdkUtils.d(TAG, "guestBind");
        if (guestService != null) {
            if (!guestService.isGuestLogin()) {
                UniSdkUtils.d(TAG, "not guest");
                loginDone(-230);
                return;
            }

            HuaweiIdAuthParams huaweiIdAuthParams = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME).createParams();
            HuaweiIdAuthService bindservice = HuaweiIdAuthManager.getService(myCtx, huaweiIdAuthParams);
            Intent bindIntent = bindservice.getSignInIntent();
            HookManager.startActivityForResult((Activity)myCtx, bindIntent, GUESTBIND_REQUESTCODE);
        }
    }

    /**
     * Sets features, starts the app_id read, initialises AGConnect if needed, and requests
     * JosAppsClient.init. That task completes later, but the players client, AAS setup, IAP init
     * and the update check run straight after the request without waiting for it. The listener
     * receives finishInit(0) on success, and finishInit(1) or a repeated init on failure.
     */
    @Override
    public void init(OnFinishInitListener initListner) {
        UniSdkUtils.d(TAG, "begin init ... ");
        setFeature("FEATURE_HAS_LOGOUT", true);
        setFeature("FEATURE_NEED_UNITED_LOGIN", true);
        obtainAppId();
        // AGConnect is initialised only when no instance exists yet. This way the repeated init
        // calls below do not initialise it again.
        if (null == AGConnectInstance.getInstance()) {
            AGConnectInstance.initialize(myCtx.getApplicationContext());
        }
        AccessNetworkManager.getInstance().setAccessNetwork(true);
        ResourceLoaderUtil.setmContext(myCtx);
        String loginType = HuaweiSDKUtil.getLoginSuccessType(myCtx);
        UniSdkUtils.d(TAG, "LoginSuccessType : " + loginType);
        // FEATURE_HAS_HUAWEI_LOGIN is 1 when the stored last login type is game or guest, and 0
        // for anything else, including none.
        if (LOGIN_TYPE_GAME.equals(loginType) || LOGIN_TYPE_GUEST.equals(loginType)) {
            setPropInt("FEATURE_HAS_HUAWEI_LOGIN", 1);
        } else {
            setPropInt("FEATURE_HAS_HUAWEI_LOGIN", 0);
        }
        // GetAgeService is created here only when HW_GET_AGE_SERVICE is "1". login also creates it
        // if it is still missing by then.
        if ("1".equals(getPropStr("HW_GET_AGE_SERVICE"))) {
            getAgeService = new GetAgeService(myCtx, this);
        }
       AccountAuthParams authParams = AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME;
        JosAppsClient appsClient = JosApps.getJosAppsClient((Activity) myCtx);
        Task<Void> initTask = appsClient.init(
            new AppParams(authParams, new AntiAddictionCallback() {
                @Override
                public void onExit() {
                    UniSdkUtils.d(TAG, "AntiAddictionCallback onExit!");
                    iapService.exit();
                    exitDone();
                }
            }));
        initTask.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // 初始化成功
                UniSdkUtils.d(TAG, "init success");
                JSONObject extraJson = new JSONObject();
                try { extraJson.putOpt("func", "initTask.addOnSuccessListener");
                    extraJson.putOpt("step", "onInitDone");
                } catch (JSONException e) { UniSdkUtils.d(TAG, "extraJson:" + e.getMessage()); }
                saveClientLog(null, extraJson.toString());
                // The buoy is created and shown only after init succeeds. sdkOnPause and
                // sdkOnResume toggle it from then on.
                buoyClient = Games.getBuoyClient((Activity) myCtx);
                buoyClient.showFloatWindow();
                // isInitSuc must be true before the queued login is replayed, because login
                // returns early while it is false. The queue flag is cleared first, so the replay
                // happens once.
                isInitSuc = true;
                if (isNtLoginBeforeInitSuc) {
                    isNtLoginBeforeInitSuc = false;
                    SdkMgr.getInst().ntLogin();
                }
                initListner.finishInit(0);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ApiException) {
                    int returnCode = ((ApiException) e).getStatusCode();
                    UniSdkUtils.d(TAG, "statusCode:" + returnCode);
                    SdkMgr.getInst().setPropInt("HUAWEI_STATUSCODE", returnCode);
                    // Status 7400 or 7401 shows a message, reports finishInit(1), then closes the
                    // activity together with the activities below it in its task.
                    if (7401 == returnCode || 7400 == returnCode) {
                        UniSdkUtils.d(TAG, "has reject the protocol");
                        Toast.makeText(myCtx, "\u672a\u540c\u610f\u534e\u4e3a\u9690\u79c1\u534f\u8bae\uff0c\u8bf7\u9000\u51fa\u6e38\u620f\u3002", Toast.LENGTH_LONG).show();
                        initListner.finishInit(1);
                        try {
                            // 拒绝协议后退出游戏
                            ((Activity) myCtx).finishAffinity();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                    } else if (7002 == returnCode) {
                        // Status 7002 shows a message and reports finishInit(1), but the activity
                        // is left open.
                        Log.i(TAG, "Network error");
                        Toast.makeText(myCtx, "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u4e0b\u7f51\u7edc\u518d\u91cd\u542f\u6e38\u620f\u3002", Toast.LENGTH_LONG).show();
                        initListner.finishInit(1);
                    } else if (-10 == returnCode
                            || 907135003 == returnCode
                            || 907135002 == returnCode) {
                        // Codes -10, 907135003 and 907135002 call init again with the same
                        // listener. finishInit is not called for this attempt, so the listener
                        // waits for the repeated one.
                        UniSdkUtils.d(TAG, "init error and reinit");
                        //授权失败则重新初始化
                        init(initListner);
                    } else {
                        initListner.finishInit(1);
                    }
                    // The failure log is written after the branch for every ApiException code. A
                    // failure that is not an ApiException neither logs nor calls finishInit.
                    JSONObject extraJson = new JSONObject();
                    try {
                        extraJson.putOpt("step", "onInitDone");
                        extraJson.putOpt("func", "onFailure");
                        extraJson.putOpt("raw_code", returnCode);
                        extraJson.putOpt("raw_msg", "init failed");
                    } catch (JSONException e1) {
                        UniSdkUtils.d(TAG, "extraJson:" + e1.getMessage());
                    }
                    saveClientLog(null, extraJson.toString());
                    UniSdkUtils.d(TAG, "init onFailure");
                }
            }
        });
        //初始化游戏服务,用于登录等游戏能力
        playersClient = Games.getPlayersClient((Activity) myCtx);
        // The players client is handed to aasService before the init task has finished.
        // setGameTrialProcess, iapService.init and the update check also start immediately.
        aasService.setPlayersClient(playersClient);
        aasService.setGameTrialProcess();
        iapService.init();
        update();
    }

    /**
     * Returns true when sdkInstMap has no channel_aas instance, and false when one is registered.
     */
    public boolean isAasV2() {
        SdkBase instance = (SdkBase)sdkInstMap.get("channel_aas");
        return instance == null;
    }

    /**
     * Before init succeeds, it only queues the login through isNtLoginBeforeInitSuc and returns,
     * and the init callback replays it through ntLogin. A current guest, or a saved guest login
     * type, goes through guestService.huaweiGuestLogin. Otherwise it resets AAS info and starts
     * silentSignIn, which ends in getGamePlayer or the sign-in activity.
     */
    @Override
    public void login() {
        UniSdkUtils.d(TAG, "begin login ... ");
        // Clears any error code left from an earlier attempt, so each failure path sets its own.
        setPropStr("NT_ERROR_CODE", "");
        if (!isInitSuc) {
            isNtLoginBeforeInitSuc = true;
            UniSdkUtils.d(TAG, "Initialization is not complete yet");
            JSONObject extraJson = new JSONObject();
            try { extraJson.putOpt("step", "login_start");
                extraJson.putOpt("func", "NtLoginBeforeInitSuc");
            } catch (JSONException e) { UniSdkUtils.d(TAG, "extraJson:" + e.getMessage()); }
            saveClientLog(null, extraJson.toString());
            return;
        }
        if (guestService != null && (guestService.isGuestLogin() || LOGIN_TYPE_GUEST.equals(HuaweiSDKUtil.getLoginSuccessType(myCtx)))) {
            guestService.huaweiGuestLogin();
            return;
        }
        aasService.resetAASInfo();
        if ("1".equals(getPropStr("HW_GET_AGE_SERVICE")) && getAgeService == null) {
            getAgeService = new GetAgeService(myCtx, this);
        }
        silentSignIn();
        JSONObject extraJson = new JSONObject();
        try { extraJson.putOpt("step", "login_start");
            extraJson.putOpt("func", "HuaweiIdAuthManager.getService(myCtx, huaweiIdAuthParams).silentSignIn");
        } catch (JSONException e) { UniSdkUtils.d(TAG, "extraJson:" + e.getMessage()); }
        saveClientLog(null, extraJson.toString());
    }

    /**
     * Guests log out through guestService. Otherwise it signs out the stored HuaweiIdAuthService.
     * On completion, success or not, it sends a unisdkChannelAASRoleQuit extend call with step
     * logoutDone, resets AAS and login props, and reports logoutDone(0). If neither applies,
     * nothing is reported.
     */
    @Override
    public void logout() {
        UniSdkUtils.d(TAG, "call logout submitPlayerEvent GAMEEND");
        JSONObject extraJson = new JSONObject();
        try { extraJson.putOpt("func", "logout");
            extraJson.putOpt("step", "logout_start");
        } catch (JSONException e) { UniSdkUtils.d(TAG, "extraJson:" + e.getMessage()); }
        saveClientLog(null, extraJson.toString());
        if (guestService != null && guestService.isGuestLogin()) {
            guestService.logout();
        } else if (huaweiIdAuthService != null) {
            Task<Void> signOutTask = huaweiIdAuthService.signOut();
            signOutTask.addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    UniSdkUtils.d(TAG, "signOut complete");
                    try {
                        JSONObject gameBody = new JSONObject();
                        gameBody.put("methodId", "unisdkChannelAASRoleQuit");
                        gameBody.put("code", 0);
                        gameBody.put("step", "logoutDone");
                        ntExtendFunc(gameBody.toString());
                    } catch (JSONException e) {
                        UniSdkUtils.d(TAG, "unisdkChannelAASRoleQuit JSONException:" + e.getMessage());
                    }
                    UniSdkUtils.d(TAG, "unisdkChannelAASRoleQuit done");
                    aasService.resetAASInfo();
                    resetCommonProp();
                    logoutDone(0);
                }
            });
        }
    }

    @Override
    public void openManager() {
        // do nothing
    }

    /**
     * Unless HW_CHECK_CURRENCY is "1", the base order check runs. Otherwise the huawei entry of
     * sdkPids, falling back to the order's productId when empty, goes to iapService.ntCheckOrder
     * with the order.
     */
    @Override
    public void ntCheckOrder(final OrderInfo orderInfo) {
        UniSdkUtils.d(TAG, "begin ntCheckOrder ... ");
        if (!"1".equals(getPropStr("HW_CHECK_CURRENCY"))) {
            super.ntCheckOrder(orderInfo);
        } else {
            UniSdkUtils.d(TAG, "start check currency");
            String channelPid = (String) orderInfo.getSdkPids().get(getChannel());
            if (TextUtils.isEmpty(channelPid)) {
                channelPid = orderInfo.getProductId();
            }
            if (iapService != null) {
                iapService.ntCheckOrder(orderInfo, channelPid);
            }
        }
    }

    /**
     * Requests owned purchases for price types 0, 1 and 2, one call each.
     */
    @Override
    protected void queryInventory() {
        UniSdkUtils.d(TAG, "queryInventory .. ");
        iapService.savePayClientLog("hw_queryInventory", "hw_queryInventory", "hw_queryInventory", null, 0, null);
        iapService.obtainOwnedPurchases(0);
        iapService.obtainOwnedPurchases(1);
        iapService.obtainOwnedPurchases(2);
    }

    /**
     * itemType is parsed as the price type. A non-numeric or null value makes parseInt throw, and
     * the price type then stays 0.
     */
    @Override
    public void querySkuDetails(String itemType, List<String> skuIds) {
        UniSdkUtils.d(TAG, "querySkuDetails,itemType = " + itemType);
        int priceType = 0;
        try {
            priceType = Integer.parseInt(itemType);
        } catch (Exception e) {
            // do nothing
        }
        if (iapService != null) {
            iapService.obtainProductInfo(priceType, skuIds, false);
        }
    }

    @Override
    public void querySkuDetailsDone(List<SkuDetailsInfo> skuDetailsInfoList) {
        super.querySkuDetailsDone(skuDetailsInfoList);
    }

    /**
     * Builds a loginDone-step client log. opt defaults to hw_login_error when empty. func, hw_step
     * and raw_msg are added only when non-empty, raw_code only when non-zero, and unisdk_code
     * always. For example, (null, "getGamePlayer", "onFailure", "x", 0, 10) logs opt
     * hw_login_error, func getGamePlayer, hw_step onFailure, raw_msg x and unisdk_code 10, with no
     * raw_code.
     */
    public void saveLoginClientLog(String opt, String methodName, String status,
                                   String extraMgs, int extraCode, int nt_error_code) {
        JSONObject extraJson = new JSONObject();
        try {
            String callFrom = "loginDone";
            extraJson.put("step", callFrom);
            if (TextUtils.isEmpty(opt)) {
                opt = "hw_login_error";
            }
            extraJson.putOpt("opt", opt);
            if (!TextUtils.isEmpty(methodName)) {
                extraJson.putOpt("func", methodName);
            }
            if (!TextUtils.isEmpty(status)) {
                extraJson.putOpt("hw_step", status);
            }
            if (!TextUtils.isEmpty(extraMgs)) {
                extraJson.putOpt("raw_msg", extraMgs);
            }
            if (extraCode != 0) {
                extraJson.putOpt("raw_code", extraCode);
            }
            extraJson.putOpt("unisdk_code", nt_error_code);
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
        }
        saveClientLog(null, extraJson.toString());
    }

    /**
     * Routes activity results by request code. A login result is parsed as an account, and on
     * success getGamePlayer finishes the login. A guest-bind result goes to guestService. Any
     * other code goes to iapService when it exists. Exceptions thrown while routing are only
     * printed.
     */
    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        UniSdkUtils.d(TAG, "sdkOnActivityResult : requestCode = " + requestCode);
        try {
            if (requestCode == LOGIN_REQUESTCODE) {
                Task<AuthHuaweiId> authHuaweiIdTask = HuaweiIdAuthManager.parseAuthResultFromIntent(data);
                authHuaweiIdTask.addOnSuccessListener(new OnSuccessListener<AuthHuaweiId>() {
                    @Override
                    public void onSuccess(AuthHuaweiId authHuaweiId) {
                        UniSdkUtils.d(TAG, "sign in success.");
                        getGamePlayer();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        HuaweiSDKUtil.printException("parseAuthResultFromIntent", e);
                        int statusCode = HuaweiSDKUtil.getApiStatusCode(e);
                        // Status 2012 sets NT_ERROR_CODE 1, 7021 sets 21, 7400 sets 20, and any
                        // other status sets 10.
                        if (SIGN_IN_CANCELLED == statusCode) {
                            setPropStr("NT_ERROR_CODE", "1");
                        } else if (7021 == statusCode) {
                            setPropStr("NT_ERROR_CODE", "21");
                        } else if (7400 == statusCode) {
                            setPropStr("NT_ERROR_CODE", "20");
                        } else {
                            setPropStr("NT_ERROR_CODE", "10");
                        }
                        saveLoginClientLog(null, "parseAuthResultFromIntent",
                                "onFailure", HuaweiSDKUtil.getApiMsg(e), statusCode,
                                getPropInt("NT_ERROR_CODE", 10));
                        resetCommonProp();
                        // loginDone only tells a cancel (1) from every other failure (10). If the
                        // exception is not an ApiException, the cast throws and the catch reports
                        // loginDone(10).
                        try {
                            // 1: login cancelled, 10: login error
                            if (((ApiException)e).getStatusCode() == SIGN_IN_CANCELLED) {
                                loginDone(1);
                            } else {
                                loginDone(10);
                            }
                        } catch (Exception ex) {
                            loginDone(10);
                        }
                    }
                });
            } else if (requestCode == GUESTBIND_REQUESTCODE) {
                if (guestService != null) {
                    guestService.onBindResult(data);
                }
            } else if(iapService != null){
                 iapService.sdkOnActivityResult(requestCode, resultCode, data);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Hides the floating buoy while the activity is paused, once init has created it.
     */
    @Override
    public void sdkOnPause() {
        UniSdkUtils.d(TAG, "sdkOnPause");
        if (buoyClient != null) {
            buoyClient.hideFloatWindow();
        }
    }

    /**
     * Shows the buoy again and checks whether the signed-in player has changed since login. The
     * check can end in logoutDone(0).
     */
    @Override
    public void sdkOnResume() {
        UniSdkUtils.d(TAG, "sdkOnResume");
        if (buoyClient != null) {
            buoyClient.showFloatWindow();
        }
        checkCurrentPlayer();
    }

    @Override
    public void sdkOnStop() {
        UniSdkUtils.d(TAG, "sdkOnStop");
    }

    /**
     * Public pass-through to the base setJFPayMap, callable from code outside this class.
     */
    public void setJFPayMap2(String key, String val, boolean isForce)
    {
        super.setJFPayMap(key, val, isForce);
    }

    /**
     * Public pass-through to the base setJFSauth, callable from code outside this class.
     */
    public void setJFSauth2(String key, String val, boolean isForce)
    {
        super.setJFSauth(key, val, isForce);
    }

    /**
     * 静默登录
     */
    public void silentSignIn() {
        // Tries a silent account sign-in with the default game params, or with id-only params when
        // HUAWEI_NO_AUTHORIZE is "1". On success it builds huaweiIdAuthService, which logout later
        // needs, and moves on to getGamePlayer. An ApiException failure builds the same service
        // and opens the sign-in activity with LOGIN_REQUESTCODE, whose result sdkOnActivityResult
        // handles.
        AccountAuthParams authParams = AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME;
        AccountAuthParams authParamsHelper = new AccountAuthParamsHelper().setId().createParams();
        UniSdkUtils.d(TAG, "HUAWEI_NO_AUTHORIZE:" + getPropStr("HUAWEI_NO_AUTHORIZE"));
        if ("1".equals(getPropStr("HUAWEI_NO_AUTHORIZE"))) {
            UniSdkUtils.d(TAG, "set HUAWEI_NO_AUTHORIZE!");
            authParams = authParamsHelper;
        }
        AccountAuthService service = AccountAuthManager.getService(myCtx, authParams);
        Task<AuthAccount> task = service.silentSignIn();
        task.addOnSuccessListener(new OnSuccessListener<AuthAccount>() {
            @Override
            public void onSuccess(AuthAccount authHuaweiId) {
                // 接口调用成功，下一步获取用户的帐号信息
                UniSdkUtils.d(TAG, "Authentication succeeded.");
                UniSdkUtils.d(TAG, "display:" + authHuaweiId.getDisplayName());
                HuaweiIdAuthParams huaweiIdAuthParams;
                // The HuaweiIdAuthParams come from GetAgeService when it exists, otherwise from
                // the default game params.
                if (getAgeService != null) {
                    huaweiIdAuthParams = getAgeService.getHuaweiIdAuthParams();
                } else {
                    huaweiIdAuthParams = new HuaweiIdAuthParamsHelper(
                            HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME).createParams();
                }
                huaweiIdAuthService = HuaweiIdAuthManager.getService((Activity)myCtx, huaweiIdAuthParams);

                Intent data = huaweiIdAuthService.getSignInIntent();
                data.putExtra("intent.extra.isfullscreen", true);
                // The account itself is not read further here. The login data all comes from the
                // game player fetched next.
                getGamePlayer();
            }
        });
        // A failure that is not an ApiException ends the login here, with no sign-in activity and
        // no loginDone call.
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // 接口调用失败
                if (e instanceof ApiException) {
                    UniSdkUtils.d(TAG, "signIn failed:" + ((ApiException) e).getStatusCode());
                    UniSdkUtils.d(TAG, "start getSignInIntent");
                    AccountAuthParams authParams = AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME;
                    AccountAuthParams authParamsHelper = new AccountAuthParamsHelper().setId().createParams();
                    UniSdkUtils.d(TAG, "HUAWEI_NO_AUTHORIZE:" + getPropStr("HUAWEI_NO_AUTHORIZE"));
                    if ("1".equals(getPropStr("HUAWEI_NO_AUTHORIZE"))) {
                        UniSdkUtils.d(TAG, "set HUAWEI_NO_AUTHORIZE!");
                        authParams = authParamsHelper;
                    }
                    HuaweiIdAuthParams huaweiIdAuthParams;
                    if (getAgeService != null) {
                        huaweiIdAuthParams = getAgeService.getHuaweiIdAuthParams();
                    } else {
                        huaweiIdAuthParams = new HuaweiIdAuthParamsHelper(
                                HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME).createParams();
                    }
                    huaweiIdAuthService = HuaweiIdAuthManager.getService((Activity) myCtx, huaweiIdAuthParams);
                    HookManager.startActivityForResult((Activity)myCtx, huaweiIdAuthService.getSignInIntent(), LOGIN_REQUESTCODE);
                }
            }
        });

    }

    /**
     * Gives outside callers access to the base ntCheckOrder, which this class's override bypasses
     * when HW_CHECK_CURRENCY is "1".
     */
    public void superCheckOrder(final OrderInfo orderInfo) {
        super.ntCheckOrder(orderInfo);
    }
}
