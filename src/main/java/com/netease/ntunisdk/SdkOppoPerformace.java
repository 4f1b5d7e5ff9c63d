/*
 * Forwards performance hints from the game to the HyperBoost client through extendFunc, as a
 * secondary channel with payment disabled. login stores fixed placeholder UIN and SESSION values
 * and LOGIN_STAT 1, then calls loginDone(0). extendFunc dispatches on methodId. For most hint
 * methods it picks the app or game variant from gameOrApp, and any other gameOrApp value does
 * nothing. Each call fetches the client through HyperBoostUnit.getHyperBoostClient with the plugin
 * context instead of keeping it in a field. Only registerNotifier sends anything back to the game.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.util.Log;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.oplus.ocs.base.common.ConnectionResult;
import com.oplus.ocs.base.common.api.OnConnectionFailedListener;
import com.oplus.ocs.base.common.api.OnConnectionSucceedListener;
import com.oplus.ocs.hyperboost.HyperBoostCallback;
import com.oplus.ocs.hyperboost.HyperBoostUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * oppo performance
 */
public class SdkOppoPerformace extends SdkBase {
    private static final String TAG = "SdkOppoPerformace";
    private static final String SDK_VERSION = "1.0.2";
    private SdkBase base;

    public SdkOppoPerformace(Context ctx) {
        super(ctx);
        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
        setPropInt("INNER_MODE_NO_PAY", 1);
    }

    @Override
    protected String getUniSDKVersion() {
        // Unlike SdkOnePass, both version getters return the bare "1.0.2".
        return SDK_VERSION;
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    public void init(OnFinishInitListener listener) {
        // Sharing is turned off at init, and share() below is empty.
        setFeature("FEATURE_HAS_SHARE", false);
        UniSdkUtils.d(TAG, "init...");
        // Success is reported at once; HyperBoost listeners are attached only later, from
        // extendFunc.
        listener.finishInit(0);
    }

    @Override
    public void upLoadUserInfo() {
    }

    @Override
    public void login() {
        this.setPropStr("UIN", "oppo_performance");
        this.setPropStr("SESSION", "oppo_performance");

        // All three props are set before loginDone(0), so they are already in place when the login
        // result is reported.
        this.setPropInt("LOGIN_STAT", 1);
        this.loginDone(0);
    }

    @Override
    public void logout() {

    }

    @Override
    public String getLoginUid() {
        // After login this is always the placeholder "oppo_performance"; before login it is an
        // empty string.
        return this.hasLogin() ? this.getPropStr("UIN") : "";
    }

    @Override
    public String getLoginSession() {
        return this.hasLogin() ? this.getPropStr("SESSION") : "not_login";
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {

    }

    @Override
    public String getChannel() {
        return "oppo_performance";
    }

    @Override
    public void extendFunc(String jsonParam) {
        UniSdkUtils.d(TAG, "extendFunc : " + jsonParam);
        try {
            JSONObject jsonObject = new JSONObject(jsonParam);
            String methodId = jsonObject.optString("methodId");
            // Both method ids only attach connection listeners. registerClient runs later, from
            // the success callback. A failure is logged with its error code and message.
            if ("systemStatus".equals(methodId) || "updateGameInfo".equals(methodId)) {
                UniSdkUtils.d(TAG, "addOnConnectionSucceedListener");
                HyperBoostUnit.getHyperBoostClient(this.myCtx).addOnConnectionSucceedListener(new OnConnectionSucceedListener() {
                    @Override
                    public void onConnectionSucceed() {
                        UniSdkUtils.d(TAG, "registerClient");
                        HyperBoostUnit.getHyperBoostClient(SdkOppoPerformace.this.myCtx).registerClient();
                    }
                });
                HyperBoostUnit.getHyperBoostClient(this.myCtx).addOnConnectionFailedListener(new OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        UniSdkUtils.d(TAG, "registerClient failed:" + connectionResult.getErrorCode() + "/" + connectionResult.getErrorMessage());
                        connectionResult.getErrorCode();
                    }
                });
            } else if ("appBootCompleted".equals(methodId)) {
                // gameOrApp must be exactly "app" or "game", matched case-sensitively. Any other
                // value, including a missing key, is ignored with no reply.
                String gameOrApp = jsonObject.optString("gameOrApp");
                if ("app".equals(gameOrApp)) {
                    HyperBoostUnit.getHyperBoostClient(this.myCtx).appBootCompleted();
                } else if ("game".equals(gameOrApp)) {
                    HyperBoostUnit.getHyperBoostClient(this.myCtx).gameBootCompleted();
                }
            } else if ("appActionLoading".equals(methodId)) {
                // optInt gives 0 for a missing or non-numeric field. A request carrying only
                // methodId and gameOrApp "game" therefore calls gameActionLoading(0, 0).
                int loadTime = jsonObject.optInt("loadTime");
                int level = jsonObject.optInt("level");
                String gameOrApp = jsonObject.optString("gameOrApp");
                if ("app".equals(gameOrApp)) {
                    HyperBoostUnit.getHyperBoostClient(this.myCtx).appActionLoading(loadTime, level);
                } else if ("game".equals(gameOrApp)) {
                    HyperBoostUnit.getHyperBoostClient(this.myCtx).gameActionLoading(loadTime, level);
                }
            } else if ("appActionBurst".equals(methodId)) {
                int burstTime = jsonObject.optInt("burstTime");
                int level = jsonObject.optInt("level");
                String gameOrApp = jsonObject.optString("gameOrApp");
                if ("app".equals(gameOrApp)) {
                    HyperBoostUnit.getHyperBoostClient(this.myCtx).appActionBurst(burstTime, level);
                } else if ("game".equals(gameOrApp)) {
                    HyperBoostUnit.getHyperBoostClient(this.myCtx).gameActionBurst(burstTime, level);
                }
            } else if ("appActionDdr".equals(methodId)) {
                // The Ddr and Gpu branches reuse the burstTime key for their first argument, the
                // same as appActionBurst.
                int burstTime = jsonObject.optInt("burstTime");
                int level = jsonObject.optInt("level");
                String gameOrApp = jsonObject.optString("gameOrApp");
                if ("app".equals(gameOrApp)) {
                    HyperBoostUnit.getHyperBoostClient(this.myCtx).appActionDdr(burstTime, level);
                } else if ("game".equals(gameOrApp)) {
                    HyperBoostUnit.getHyperBoostClient(this.myCtx).gameActionDdr(burstTime, level);
                }
            } else if ("appActionGpu".equals(methodId)) {
                int burstTime = jsonObject.optInt("burstTime");
                int level = jsonObject.optInt("level");
                String gameOrApp = jsonObject.optString("gameOrApp");
                if ("app".equals(gameOrApp)) {
                    HyperBoostUnit.getHyperBoostClient(this.myCtx).appActionGpu(burstTime, level);
                } else if ("game".equals(gameOrApp)) {
                    HyperBoostUnit.getHyperBoostClient(this.myCtx).gameActionGpu(burstTime, level);
                }
            } else if ("appActionEnd".equals(methodId)) {
                // Sends the end notice to the variant chosen by gameOrApp; it takes no duration or
                // level.
                String gameOrApp = jsonObject.optString("gameOrApp");
                if ("app".equals(gameOrApp)) {
                    HyperBoostUnit.getHyperBoostClient(this.myCtx).appActionEnd();
                } else if ("game".equals(gameOrApp)) {
                    HyperBoostUnit.getHyperBoostClient(this.myCtx).gameActionEnd();
                }
            } else if ("appActionBind".equals(methodId)) {
                int tid = jsonObject.optInt("tid");
                // optBoolean gives false when isBind is absent, so such a request is passed on
                // with isBind false.
                boolean isBind = jsonObject.optBoolean("isBind");
                String gameOrApp = jsonObject.optString("gameOrApp");
                if ("app".equals(gameOrApp)) {
                    HyperBoostUnit.getHyperBoostClient(this.myCtx).appActionBind(tid, isBind);
                } else if ("game".equals(gameOrApp)) {
                    HyperBoostUnit.getHyperBoostClient(this.myCtx).gameActionBind(tid, isBind);
                }
            } else if ("registerNotifier".equals(methodId)) {
                // Each system callback result is wrapped as a JSON object with methodId
                // "registerNotifier" and the raw result string, then pushed to the game through
                // extendFuncCall.
                HyperBoostUnit.getHyperBoostClient(this.myCtx).registerNotifier(new HyperBoostCallback() {
                    @Override
                    public void systemCallBack(String result) {
                        // 将系统回调结果返回给游戏
                        Log.d("TAG", "Result" + result);
                        JSONObject backJson = new JSONObject();
                        try {
                            backJson.put("methodId", "registerNotifier");
                            backJson.put("result", result);
                            SdkOppoPerformace.this.extendFuncCall(backJson.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Any exception, a JSON parse error included, is only logged. Unlike SdkOnePass, no
            // error reply is sent to the caller.
            UniSdkUtils.e(TAG, "extendFunc Exception : " + e.getMessage());
        }
    }

    @Override
    public void openManager() {

    }

    /**
     * Does nothing, matching FEATURE_HAS_SHARE being set to false in init.
     */
    @Override
    public void share(ShareInfo info) {
    }
}
