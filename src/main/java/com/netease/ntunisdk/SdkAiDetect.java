/*
 * Connects game-side extendFunc requests to the GLIdentifySdk identification check and reports
 * each outcome back through SdkMgr. init registers four method ids with ExtendFunc, and
 * initializes the identify SDK only when JF_GAMEID is set. extendFunc parses the JSON request and
 * dispatches by methodId. Each path builds an IdentifyData and runs startIdentify; on its result,
 * refreshJfStatus first posts to refresh_realname_status, then the game gets an aiDetectRefresh
 * message and REQUIRE_AI_DETECT is cleared on a pass. The login, game-login-success and
 * check-order paths also send a fromAiDetect JSON to ntExtendFunc. preGlsToken and preGlsCbTime
 * are shared by the login paths to skip repeat checks of one token.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.gl.glidentify.GLIdentifySdk;
import com.netease.gl.glidentify.bean.IdentifyData;
import com.netease.gl.glidentify.constant.BusinessType;
import com.netease.gl.glidentify.constant.Source;
import com.netease.gl.glidentify.utils.GLIdentifyProfile;
import com.netease.gl.glidentify.video.utils.DLog;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.function.ExtendFunc;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as a secondary channel plugin: the SdkBase login, pay and account overrides below do
 * nothing, and all real work runs through extendFunc.
 */
public class SdkAiDetect extends SdkBase {
    /**
     * Returned by both getSDKVersion and getUniSDKVersion, and logged by init.
     */
    private static final String VER = "1.4.5(1)";																									// sdk版本
    private static final String TAG = "SdkAiDetect";
    /**
     * Returned by getChannel. The startIdentify dispatch in extendFunc compares the request's
     * channel with the literal "aidetect", not with this constant.
     */
    private static final String CHANNEL = "ngaidetect";

    /**
     * Each method id below is registered with ExtendFunc in init and matched case-insensitively in
     * the extendFunc overloads.
     */
    private static final String METHOD_START_IDENTIFY = "startIdentify";                                        // startIdentify

    /**
     * Only the overload that receives an OrderInfo argument accepts this id; the single-argument
     * overload logs an error for it.
     */
    private static final String METHOD_START_4CO = "aiDetect4CheckOrder";
    private static final String METHOD_START_4GLS = "aiDetect4GameLoginSuc";
    private static final String METHOD_START_4L = "aiDetect4Login";

    /**
     * Default repeat-check window in milliseconds: 300000 ms is 5 minutes. The GLS_TIME_INTERVAL
     * property overrides it on each aiDetect4GameLoginSuc call.
     */
    private static final long GLS_TIME_INTERVAL = 300000;

    /**
     * Reads the "scene" field of the AI_GLDT_ALL JSON property. Both 0 and 2 make isOnlyLogin and
     * isOnlyPay return false, so login and pay checks both run with the unrestricted business
     * types.
     */
    private static class Scene {
        public static final int LOGIN_AND_PAY_2 = 2;
        public static final int ONLY_PAY = 1;
        public static final int LOGIN_AND_PAY_0 = 0;
        public static final int ONLY_LOGIN = 3;

        /**
         * Re-reads the property on every call, so a changed AI_GLDT_ALL takes effect on the next
         * check without a restart.
         */
        public static int getCurrentScene() {
            int scene;
            String aiGldtAll = SdkMgr.getInst().getPropStr("AI_GLDT_ALL");
            try {
                // A missing "scene" key yields 0, and an unparsable property is caught below and
                // also yields 0. For example, {"scene":3} gives ONLY_LOGIN, and {"scene":1} gives
                // ONLY_PAY.
                scene = new JSONObject(aiGldtAll).optInt("scene", SdkAiDetect.Scene.LOGIN_AND_PAY_0);
            } catch (Exception e) {
                e.printStackTrace();
                scene = SdkAiDetect.Scene.LOGIN_AND_PAY_0;
            }
            return scene;
        }

        /**
         * True only for scene 3. The login paths then use LOGIN_LIMIT, and aiDetect4CheckOrder
         * answers at once without running a check.
         */
        public static boolean isOnlyLogin() {
            return SdkAiDetect.Scene.ONLY_LOGIN == SdkAiDetect.Scene.getCurrentScene();
        }

        /**
         * True only for scene 1. aiDetect4CheckOrder then uses PAY_LIMIT, and the two login paths
         * answer at once with ret -1 and pass false.
         */
        public static boolean isOnlyPay() {
            return SdkAiDetect.Scene.ONLY_PAY == SdkAiDetect.Scene.getCurrentScene();
        }
    }

    /**
     * The three features mark this plugin as a second channel with no payment and with the detect
     * mode enabled, for the base framework to read.
     */
    public SdkAiDetect(Context ctx) {
        super(ctx);
        this.setFeature("INNER_MODE_SECOND_CHANNEL", true);
        this.setFeature("INNER_MODE_NO_PAY", true);
        this.setFeature("INNER_MODE_AI_DETECT", true);
    }

    /**
     * Used by refreshJfStatus to report whether the server returned code 200. The identify
     * callbacks invoke it but ignore its value.
     */
    interface Callback {
        void done(boolean bSuc);
    }

    /**
     * Can be set through setDebugMode, but init overwrites it from the DEBUG_MODE property.
     */
    private boolean debugMode = false;

    @Override
    public void setDebugMode(boolean isOpen) {
        this.debugMode = isOpen;
    }

    // 当初始化SDK的时候做的操作，比如：初始化自己的支付内存管理等等，或者需要初始化第三方SDK
    @Override
    public void init(OnFinishInitListener listener) {
        UniSdkUtils.i(TAG, "init, version:" + getSDKVersion());
        // Any earlier setDebugMode value is replaced here; only DEBUG_MODE equal to 1 turns it on.
        debugMode = SdkMgr.getInst().getPropInt("DEBUG_MODE", 0) == 1;
        String AppKey = SdkMgr.getInst().getPropStr("JF_GAMEID");
        // The registration calls are guarded with Throwable so that a base library lacking
        // ExtendFunc does not abort init. Init still goes on to the AppKey check.
        try {
            ExtendFunc.register(METHOD_START_4CO, this);
            ExtendFunc.register(METHOD_START_4GLS, this);
            ExtendFunc.register(METHOD_START_4L, this);
            ExtendFunc.register(METHOD_START_IDENTIFY, this);
        } catch (Throwable e) {
            UniSdkUtils.w(TAG, "your ntunisdk base version should upgrade to 1.6.3 or later");
            UniSdkUtils.w(TAG, e.getMessage() + "");
        }

        UniSdkUtils.i(TAG, "AppKey :" + AppKey);
        // Without JF_GAMEID, init reports code 1 and GLIdentifySdk.init is never called, though
        // any handlers registered above stay registered.
        if (TextUtils.isEmpty(AppKey)) {
            listener.finishInit(1);
        } else {
            // Identify SDK logging is turned on when either this plugin's debug flag or the global
            // UniSdkUtils debug flag is set.
            if (debugMode || UniSdkUtils.isDebug) {
                DLog.enableLog();
            }

            GLIdentifySdk.init(myCtx);  //初始化sdk
            listener.finishInit(0);
        }
    }

    // 登陆
    @Override
    public void login() {
    }

    // 退出
    @Override
    public void logout() {
    }

    // 打开用户中心
    @Override
    public void openManager() {
    }

    // 支付
    @Override
    public void checkOrder(OrderInfo oInfo) {
    }

    // 游戏角色登陆成功上传角色信息给联运服
    @Override
    public void upLoadUserInfo() {
    }

    /**
     * Token and time of the most recent login-type check. Both aiDetect4Login and
     * aiDetect4GameLoginSuc write them, and aiDetect4GameLoginSuc reads them to drop duplicates.
     */
    private String preGlsToken = "";
    private long preGlsCbTime = 0;

    /**
     * Dispatches string-only requests. The check-order id is rejected here because it needs an
     * OrderInfo. startIdentify additionally requires channel "aidetect". Unknown ids and
     * unparsable JSON only produce log output.
     */
    @Override
    public void extendFunc(String parameters) {
        UniSdkUtils.i(TAG, "extendFunc: " + parameters);
        JSONObject objMsg = null;
        try {
            objMsg = new JSONObject(parameters);
            String methodId = objMsg.optString("methodId");
            String channel = objMsg.optString("channel");
            if (METHOD_START_4L.equalsIgnoreCase(methodId)) {
                aiDetect4Login(objMsg);
            } else if (METHOD_START_4GLS.equalsIgnoreCase(methodId)) {
                aiDetect4GameLoginSuc(objMsg);
            } else if (METHOD_START_4CO.equalsIgnoreCase(methodId)) {
                UniSdkUtils.e(TAG, "call the error method");
            } else if (METHOD_START_IDENTIFY.equalsIgnoreCase(methodId)&& TextUtils.equals(channel, "aidetect")) {
                aiDetect4ExtendFunc(objMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            UniSdkUtils.i(TAG, "extendFunc: " + parameters + ",failed");
        }
    }

    /**
     * Overload for requests that carry objects. Only the check-order id is served here; the login
     * ids are rejected because they belong to the single-argument overload.
     */
    @Override
    public void extendFunc(String parameters, Object... args) {
        UniSdkUtils.i(TAG, "extendFunc2: " + parameters);
        JSONObject objMsg;
        try {
            objMsg = new JSONObject(parameters);
            String methodId = objMsg.optString("methodId");
            if (METHOD_START_4GLS.equalsIgnoreCase(methodId) || METHOD_START_4L.equalsIgnoreCase(methodId)) {
                UniSdkUtils.e(TAG, "call the error method");
            } else if (METHOD_START_4CO.equalsIgnoreCase(methodId) && null != args && 1 <= args.length && args[0] instanceof OrderInfo) {
                aiDetect4CheckOrder(objMsg, (OrderInfo) args[0], objMsg.optBoolean("autoRegProduct"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs a login-type identify check, unless the scene is pay-only. The result then flows
     * through refreshJfStatus, callback2Game and aiDetect4LoginCb.
     */
    private void aiDetect4Login(JSONObject objMsg) {
        try {
            String token = objMsg.optString("token");
            // The account and appKey fall back to the FULL_UIN and JF_GAMEID properties only when
            // the request omits those keys. A missing timestamp becomes 0.
            String account = objMsg.optString("account", SdkMgr.getInst().getPropStr("FULL_UIN"));
            String appKey = objMsg.optString("appKey", SdkMgr.getInst().getPropStr("JF_GAMEID"));
            long timestamp = objMsg.optLong("timestamp");
            // Only the "extra" object nested inside "all" is forwarded as the identify ext;
            // without "all", ext is null.
            JSONObject extra = objMsg.optJSONObject("all");
            // Echoed back unchanged in the callback JSON, so the caller can match the answer to
            // its request; it defaults to 0.
            final int loginDoneCode = objMsg.optInt("loginDoneCode", 0);

            if (SdkAiDetect.Scene.isOnlyPay()) {
                UniSdkUtils.d(TAG, "only pay, aiDetect4Login ignore");
                // A skipped check reports ret -1 and pass false. No identify call or status
                // refresh happens, and the shared token state is left unchanged.
                this.aiDetect4LoginCb(-1, false, loginDoneCode);
                return;
            }

            // Recorded before the check starts. For example, a login at time t followed by
            // aiDetect4GameLoginSuc with the same token at t+60000 ms is skipped under the default
            // window, because 60000 < 300000.
            preGlsToken = token;
            preGlsCbTime = System.currentTimeMillis();

            final BusinessType type = SdkAiDetect.Scene.isOnlyLogin() ? BusinessType.LOGIN_LIMIT : BusinessType.LOGIN;
            UniSdkUtils.d(TAG, "aiDetect4Login, businessType = " + type);
            IdentifyData mData = new IdentifyData.Builder()
                    .setToken(token)
                    .setAppKey(appKey)
                    .setChannel(SdkMgr.getInst().getChannel())
                    .setBusinessType(type)
                    .setSource(Source.UNI_SDK)
                    .setAccount(account)
                    .setTimestamp(timestamp)
                    .setExt(null != extra ? extra.optJSONObject("extra") : null)
                    .build();
            GLIdentifySdk.startIdentify(myCtx, mData, new GLIdentifyProfile.IdentifyResultExtCallBack() {
                @Override
                public void onResult(final int ret, final boolean pass, String rst) {
                    UniSdkUtils.i(TAG, "onResult: " + ret + ", " + pass + ", " + rst);
                    // The realname status refresh runs first, and the game is notified only once
                    // it completes. The success flag of the refresh does not change what follows.
                    refreshJfStatus(new Callback() {
                        @Override
                        public void done(boolean refreshBSuc) {
                            try {
                                callback2Game("ntLogin");
                                if (pass) {
                                    // A failed check leaves REQUIRE_AI_DETECT as it was; only a
                                    // pass sets it to 0.
                                    SdkMgr.getInst().setPropInt("REQUIRE_AI_DETECT", 0);
                                }
                                aiDetect4LoginCb(ret, pass, loginDoneCode);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the fromAiDetect result straight to ntExtendFunc on the calling thread, with no delay
     * and no order object, and then logs the same JSON.
     */
    private void aiDetect4LoginCb(int ret, boolean pass, int loginDoneCode) {
        try {
            JSONObject callbackJson = new JSONObject();
            callbackJson.putOpt("methodId", "fromAiDetect");
            callbackJson.putOpt("src", "aiDetect4Login");
            callbackJson.putOpt("step", "aiDetect4Login");
            callbackJson.putOpt("ret", ret);
            callbackJson.putOpt("pass", pass);
            callbackJson.putOpt("loginDoneCode", loginDoneCode);

            SdkMgr.getInst().ntExtendFunc(callbackJson.toString());
            this.saveClientLog(null, callbackJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pay-side check. Like the login paths, it refreshes status and notifies the game, but its
     * result is delivered with the OrderInfo through a delayed main-thread post.
     */
    private void aiDetect4CheckOrder(JSONObject objMsg, final OrderInfo oi, boolean autoRegProduct) {
        if (SdkAiDetect.Scene.isOnlyLogin()) {
            UniSdkUtils.d(TAG, "only login, aiDetect4CheckOrder ignore");
            // In the only-login scene, the -1 and false result still goes through the delayed
            // handler and carries the order back.
            aiDetect4CheckOrderCb(-1, false, autoRegProduct, oi);
            return;
        }

        try {
            String token = objMsg.optString("token");
            String account = objMsg.optString("account", SdkMgr.getInst().getPropStr("FULL_UIN"));
            String appKey = objMsg.optString("appKey", SdkMgr.getInst().getPropStr("JF_GAMEID"));
            long timestamp = objMsg.optLong("timestamp");
            JSONObject extra = objMsg.optJSONObject("all");
            // PAY_LIMIT is used only in the pay-only scene; scenes 0 and 2 use PAY.
            final BusinessType type = SdkAiDetect.Scene.isOnlyPay() ? BusinessType.PAY_LIMIT : BusinessType.PAY;
            UniSdkUtils.d(TAG, "aiDetect4CheckOrder, businessType = " + type);
            IdentifyData mData = new IdentifyData.Builder()
                    .setToken(token)
                    .setAppKey(appKey)
                    .setChannel(SdkMgr.getInst().getChannel())
                    .setBusinessType(type)
                    .setSource(Source.UNI_SDK)
                    .setAccount(account)
                    .setTimestamp(timestamp)
                    .setExt(null != extra ? extra.optJSONObject("extra") : null)
                    .build();
            GLIdentifySdk.startIdentify(myCtx, mData, new GLIdentifyProfile.IdentifyResultExtCallBack() {
                @Override
                public void onResult(final int ret, final boolean pass, String rst) {
                    UniSdkUtils.i(TAG, "onResult: " + ret + ", " + pass + ", " + rst);
                    refreshJfStatus(new Callback() {
                        @Override
                        public void done(boolean refreshBSuc) {
                            try {
                                // The stage name tells the game which flow caused the refresh
                                // notice.
                                callback2Game("ntCheckOrder");
                                if (pass) {
                                    SdkMgr.getInst().setPropInt("REQUIRE_AI_DETECT", 0);
                                }
                                aiDetect4CheckOrderCb(ret, pass, autoRegProduct, oi);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created lazily on the main looper and reused for every check-order result, so the delayed
     * callbacks always run on the UI thread.
     */
    private Handler coDelayHandler;

    // netease渠道延迟200ms回调
    private void aiDetect4CheckOrderCb(int ret, boolean pass, boolean autoRegProduct, final OrderInfo oi) {
        try {
            final JSONObject callbackJson = new JSONObject();
            callbackJson.putOpt("methodId", "fromAiDetect");
            callbackJson.putOpt("src", "aiDetect4CheckOrder");
            callbackJson.putOpt("step", "aiDetect4CheckOrder");
            callbackJson.putOpt("ret", ret);
            callbackJson.putOpt("pass", pass);
            callbackJson.putOpt("autoRegProduct", autoRegProduct);

            if (null == coDelayHandler) {
                coDelayHandler = new Handler(Looper.getMainLooper());
            }
            coDelayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SdkMgr.getInst().ntExtendFunc(callbackJson.toString(), oi);
                }
            }, getCoDelayMil());

            this.saveClientLog(oi, callbackJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The delay is 200 ms when the SdkMgr channel equals the channel string checked here, ignoring
     * case, and 0 otherwise. Even a 0 delay is queued on the main looper rather than run inline.
     */
    private long getCoDelayMil() {
        long ret = 0;
        if ("netease".equalsIgnoreCase(SdkMgr.getInst().getChannel())) {
            ret = 200;
        }
        return ret;
    }

    /**
     * Login-success check with duplicate suppression: a call that repeats the last token within
     * the interval answers -1 and false without a new identify request.
     */
    private void aiDetect4GameLoginSuc(JSONObject objMsg) {
        if (SdkAiDetect.Scene.isOnlyPay()) {
            UniSdkUtils.d(TAG, "only pay, aiDetect4GameLoginSuc ignore");
            this.aiDetect4GameLoginSucCb(-1, false);
            return;
        }

        try {
            String token = objMsg.optString("token");
            String account = objMsg.optString("account", SdkMgr.getInst().getPropStr("FULL_UIN"));
            String appKey = objMsg.optString("appKey", SdkMgr.getInst().getPropStr("JF_GAMEID"));
            long timestamp = objMsg.optLong("timestamp");
            JSONObject extra = objMsg.optJSONObject("all");
            long timeInterval = GLS_TIME_INTERVAL;
            try {
                // The property is read as a string and parsed. A non-numeric value keeps the
                // 300000 ms default, and "60000" shortens the window to one minute.
                timeInterval = Long.parseLong(SdkMgr.getInst().getPropStr("GLS_TIME_INTERVAL", String.valueOf(GLS_TIME_INTERVAL)));
            } catch (Exception e) {
            }
            // Both conditions must hold to skip. For example, the same token checked 400000 ms ago
            // is run again under the default window, and a different token always runs.
            if (TextUtils.equals(preGlsToken, token) && (System.currentTimeMillis() - preGlsCbTime) < timeInterval) { // 该token在间隔内已检测过
                UniSdkUtils.i(TAG, "ntGameLoginSuccess for this token did ngaidetect recently");
                this.aiDetect4GameLoginSucCb(-1, false);
                return;
            }

            // Updated before the asynchronous check, so a second call with the same token that
            // arrives while this one is pending is already skipped.
            preGlsToken = token;
            preGlsCbTime = System.currentTimeMillis();

            final BusinessType type = SdkAiDetect.Scene.isOnlyLogin() ? BusinessType.LOGIN_LIMIT : BusinessType.LOGIN;
            UniSdkUtils.d(TAG, "aiDetect4GameLoginSuc, businessType = " + type);
            IdentifyData mData = new IdentifyData.Builder()
                    .setToken(token)
                    .setAppKey(appKey)
                    .setChannel(SdkMgr.getInst().getChannel())
                    .setBusinessType(type)
                    .setSource(Source.UNI_SDK)
                    .setAccount(account)
                    .setTimestamp(timestamp)
                    .setExt(null != extra ? extra.optJSONObject("extra") : null)
                    .build();
            GLIdentifySdk.startIdentify(myCtx, mData, new GLIdentifyProfile.IdentifyResultExtCallBack() {
                @Override
                public void onResult(final int ret, final boolean pass, String rst) {

                    UniSdkUtils.i(TAG, "onResult: " + ret + ", " + pass + ", " + rst);
                    // Restarting the time when the result arrives measures the window from the end
                    // of the check, not from its start.
                    preGlsCbTime = System.currentTimeMillis();
                    refreshJfStatus(new Callback() {
                        @Override
                        public void done(boolean refreshBSuc) {
                            try {
                                callback2Game("ntGameLoginSuccess");
                                if (pass) {
                                    SdkMgr.getInst().setPropInt("REQUIRE_AI_DETECT", 0);
                                }
                                aiDetect4GameLoginSucCb(ret, pass);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same message shape as the login callback, without loginDoneCode, and sent synchronously on
     * the calling thread.
     */
    private void aiDetect4GameLoginSucCb(int ret, boolean pass) {
        try {
            JSONObject callbackJson = new JSONObject();
            callbackJson.putOpt("methodId", "fromAiDetect");
            callbackJson.putOpt("src", "aiDetect4GameLoginSuc");
            callbackJson.putOpt("step", "aiDetect4GameLoginSuc");
            callbackJson.putOpt("ret", ret);
            callbackJson.putOpt("pass", pass);
            SdkMgr.getInst().ntExtendFunc(callbackJson.toString());
            this.saveClientLog(null, callbackJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Variant driven by a Base64 login JSON. It always uses the LOGIN type, whatever the scene.
     * Input errors are reported as startIdentifyFail, and a result produces only the
     * aiDetectRefresh notice.
     */
    private void aiDetect4ExtendFunc(JSONObject objMsg) {
        try {
            String loginJsonB64 = objMsg.optString("loginJsonB64");
            if (TextUtils.isEmpty(loginJsonB64)) {
                aiDetect4ExtendFuncFail("loginJsonB64 invalid");
                return;
            }
            try{
            // If decoding throws, the original string is kept and parsed as JSON unchanged.
            loginJsonB64 = new String(Base64.decode(loginJsonB64,Base64.DEFAULT));
            }catch (Exception e){
                e.printStackTrace();
            }
            // A parse failure here is caught by the outer handler, which reports the exception
            // message through aiDetect4ExtendFuncFail.
            JSONObject loginJson = new JSONObject(loginJsonB64);
            // The account comes from "username", falling back to the FULL_UIN property.
            String account = loginJson.optString("username", SdkMgr.getInst().getPropStr("FULL_UIN"));
            JSONObject dashen = loginJson.optJSONObject("dashen");
            if (null == dashen) {
                aiDetect4ExtendFuncFail("no dashen object");
                return;
            }

            // The token and timestamp come from the dashen object. A timestamp that is not numeric
            // is logged and sent as 0.
            String token = dashen.optString("black_adult_sign");
            long timestamp = 0;
            try {
                timestamp = Long.parseLong(dashen.optString("timestamp", "0"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            String appKey = SdkMgr.getInst().getPropStr("JF_GAMEID");
            final BusinessType type = BusinessType.LOGIN;
            UniSdkUtils.d(TAG, "aiDetect4ExtendFunc, businessType = " + type);
            IdentifyData mData = new IdentifyData.Builder()
                    .setToken(token)
                    .setAppKey(appKey)
                    .setChannel(SdkMgr.getInst().getChannel())
                    .setBusinessType(type)
                    .setSource(Source.UNI_SDK)
                    .setAccount(account)
                    .setTimestamp(timestamp)
                    .setExt(dashen.optJSONObject("extra"))
                    .build();
            GLIdentifySdk.startIdentify(myCtx, mData, new GLIdentifyProfile.IdentifyResultExtCallBack() {
                @Override
                public void onResult(final int ret, final boolean pass, String rst) {

                    UniSdkUtils.i(TAG, "onResult: " + ret + ", " + pass + ", " + rst);
                    // This path updates only the time, not preGlsToken. A later
                    // aiDetect4GameLoginSuc with the previously stored token can therefore be
                    // suppressed for a new window.
                    preGlsCbTime = System.currentTimeMillis();
                    refreshJfStatus(new Callback() {
                        @Override
                        public void done(boolean refreshBSuc) {
                            try {
                                // Apart from the REQUIRE_AI_DETECT update, this notice is the only
                                // feedback of this path: no fromAiDetect message is sent.
                                callback2Game("ntExtendFunc");
                                if (pass) {
                                    SdkMgr.getInst().setPropInt("REQUIRE_AI_DETECT", 0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }, 0);
        } catch (Exception e) {
            aiDetect4ExtendFuncFail(e.getMessage());
        }
    }

    /**
     * Requires myCtx to be an Activity. The message is posted to the UI thread and sent through
     * extendFuncCall, so it reaches the game later than the caller returns.
     */
    private void callback2Game(final String stageName) {
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject Json = new JSONObject();
                    Json.putOpt("methodId", "aiDetectRefresh");
                    Json.putOpt("stage", stageName);
                    extendFuncCall(Json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Used only by aiDetect4ExtendFunc, for an empty loginJsonB64, a missing dashen object or any
     * exception; it posts errorMessage to the game on the UI thread.
     */
    private void aiDetect4ExtendFuncFail(final String errorMessage) {
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject Json = new JSONObject();
                    Json.putOpt("methodId", "startIdentifyFail");
                    Json.putOpt("errorMessage", errorMessage);
                    extendFuncCall(Json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks the server to refresh the real-name status and reports through callback whether it
     * answered code 200. The request is queued asynchronously on the UniSDK HTTP queue.
     */
    private void refreshJfStatus(final Callback callback) {
        String jfGas3Url = SdkMgr.getInst().getPropStr("UNISDK_JF_GAS3_URL");
        String jfLogKey = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
        // When either property is missing, the callback fires synchronously with false and no
        // request is made, so the identify flows still continue to notify the game.
        if (TextUtils.isEmpty(jfGas3Url) || TextUtils.isEmpty(jfLogKey)) {
            UniSdkUtils.e(TAG, "invalid gas3Url or jf log key");
            if (null != callback) {
                callback.done(false);
            }
            return;
        }

        // Joins the path with exactly one slash: a base of "abc" or "abc/" both yield
        // "abc/refresh_realname_status".
        String url = jfGas3Url + (jfGas3Url.endsWith("/") ? "refresh_realname_status" : "/refresh_realname_status");

        try {
            final JSONObject bodyJson = new JSONObject();
            bodyJson.putOpt("gameid", SdkMgr.getInst().getPropStr("JF_GAMEID"));
            bodyJson.putOpt("sdkuid", SdkMgr.getInst().getPropStr("UIN"));
            bodyJson.putOpt("login_channel", SdkMgr.getInst().getChannel());
            bodyJson.putOpt("client_login_sn", SdkMgr.getInst().getPropStr("CLIENT_LOGIN_SN"));

            String bodyStr = bodyJson.toString();
            // The body is signed by signedPost using the JF_LOG_KEY value, and that key is
            // required by the check above.
            HTTPQueue.QueueItem item = signedPost(url, bodyStr, jfLogKey);
            item.leftRetry = 0;
            item.transParam = "refreshJfStatus";
            item.callback = new HTTPCallback() {
                @Override
                public boolean processResult(String sRet, String rawJson) {
                    UniSdkUtils.i(TAG, "processResult: " + sRet + "\n" + rawJson);
                    JSONObject logJson = new JSONObject();
                    int code = -1;
                    try {
                        logJson.putOpt("step", "refresh_realname_status");
                        logJson.putOpt("request", bodyJson);
                        logJson.putOpt("response", sRet);

                        // A non-JSON reply or a missing code leaves code at -1. The finally block
                        // then calls done(false), so the callback runs once whether or not parsing
                        // succeeds.
                        JSONObject res = new JSONObject(sRet);
                        code = res.optInt("code", -1);
                        // On a successful parse the raw string entry is replaced with the parsed
                        // object, so the log holds structured JSON; otherwise it keeps the raw
                        // text.
                        logJson.putOpt("response", res);
                    } catch (Exception e) {
                    } finally {
                        if (null != callback) {
                            callback.done(code == 200);
                        }
                    }

                    // Each response is logged with the request body, whatever its code.
                    saveClientLog(null, logJson.toString());
                    return false;
                }
            };

            HTTPQueue.getInstance("UniSDK").addItem(item);
        } catch (Exception e) {
        }
    }

    // 获取渠道
    @Override
    public String getChannel() {
        return CHANNEL;
    }

    // 获取用户
    @Override
    public String getLoginUid() {
        // Returns null because this plugin keeps no login of its own; the uid and session belong
        // to the primary channel.
        return null;
    }

    // 获取session
    @Override
    public String getLoginSession() {
        return null;
    }

    // 获取SDK版本号
    @Override
    public String getSDKVersion() {
        return VER;
    }

    // 获取UNISDK版本号
    @Override
    protected String getUniSDKVersion() {
        // Reports the same version string as getSDKVersion.
        return VER;
    }
}
