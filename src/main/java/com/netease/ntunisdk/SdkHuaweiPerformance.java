/*
 * Connects the game to Huawei's GameManager performance service as a secondary, payment-free
 * channel. init registers the package with GameManager and keeps the result in mRegisterResult,
 * forced to false on devices whose brand is not "huawei" or when the brand check throws. That flag
 * gates updateGameInfo and is what isPerformanceValid reports. Replies and phone-info pushes are
 * sent through extendFuncCall as JSON carrying methodId and tag "huawei_performance". mGameManager
 * is set only in init, so extendFunc needs init to have run; before init, requests fail in the
 * caught exception path.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.os.Build;

import com.huawei.game.gamekit.GameManager;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONObject;

/**
 * 功能描述：华为性能专用通道
 * <p>
 * extendFunc 支持的 methodId：getPhoneInfo、updateGameInfo、isPerformanceValid。
 * 手机信息更新时通过 onPhoneInfoUpdated 以 methodId "onPhoneInfoUpdated" 回调给游戏。
 * </p>
 */
public class SdkHuaweiPerformance extends SdkBase implements GameManager.GameCallBack {
    private static final String TAG = "SdkHuaweiPerformance";

    private static final String SDK_VERSION = "20191216";
    private static final String CHANNEL = "huawei_performance";

    private GameManager mGameManager = null;

    /**
     * True only after a successful registration on a Huawei-branded device.
     */
    private boolean mRegisterResult = false;

    public SdkHuaweiPerformance(Context ctx) {
        super(ctx);
        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
        setPropInt("INNER_MODE_NO_PAY", 1);
    }

    @Override
    public void init(OnFinishInitListener listener) {
        mGameManager = GameManager.getGameManager();
        // This instance is registered as the callback, so GameManager delivers phone-info updates
        // to onPhoneInfoUpdated.
        mRegisterResult = mGameManager.registerGame(myCtx.getPackageName(), this);
        UniSdkUtils.i(TAG, "init result: " + mRegisterResult);

        try {
            String brand = Build.BRAND;
            // Lowercasing here changes only the log line; the comparison below ignores case
            // anyway.
            brand = brand.toLowerCase();
            UniSdkUtils.i(TAG, "init -> device's brand: " + brand);


            if (mRegisterResult) {
                // only Huawei device can use the registered result
                if (!"huawei".equalsIgnoreCase(brand)) {
                    mRegisterResult = false;
                    UniSdkUtils.i(TAG,"init -> " + "non-Huawei device");
                }
            }
        } catch (Exception e) {
            // A failure reading or handling the brand also disables the performance features.
            mRegisterResult = false;
            if (UniSdkUtils.isDebug) {
                e.printStackTrace();
            }
            UniSdkUtils.e(TAG, "init -> e: " + e);
        }

        // Reports 0 even when registration failed; callers find out through isPerformanceValid.
        if (listener != null) {
            listener.finishInit(0);
        }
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
    public String getLoginUid() {
        return null;
    }

    @Override
    public String getLoginSession() {
        return null;
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    protected String getUniSDKVersion() {
        return getSDKVersion() + "(1)";
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {

    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public void extendFunc(String method) {
        UniSdkUtils.d(TAG, "extendFunc : " + method);
        try {
            JSONObject joParams = new JSONObject(method);
            String methodId = joParams.optString("methodId");
            if ("getPhoneInfo".equals(methodId)) {
                // getPhoneInfo is not gated by mRegisterResult. The returned string must parse as
                // a JSON object, or the exception handler below logs it and no reply is sent.
                final String ret = mGameManager.getPhoneInfo();
                UniSdkUtils.i(TAG, "getPhoneInfo return: " + ret);
                JSONObject jo = new JSONObject(ret);
                jo.putOpt("methodId", methodId);
                jo.putOpt("tag", CHANNEL);
                extendFuncCall(jo.toString());
            } else if ("updateGameInfo".equals(methodId)) {
                if (!mRegisterResult) {
                    UniSdkUtils.e(TAG, "register game fail.");
                } else {
                    // methodId is removed so that GameManager receives only the game's own fields.
                    joParams.remove("methodId");
                    mGameManager.updateGameAppInfo(joParams.toString());
                }
            } else if ("isPerformanceValid".equalsIgnoreCase(methodId)) {
                // The request is echoed back with "result" set to the registration flag, for
                // example
                // {"methodId":"isPerformanceValid","result":false,"tag":"huawei_performance"}.
                joParams.putOpt("result", mRegisterResult);
                joParams.putOpt("tag", CHANNEL);
                extendFuncCall(joParams.toString());
            }
        } catch (Exception e1) {
            UniSdkUtils.e(TAG, "extendFunc Exception : " + e1.getMessage());
        }
    }

    @Override
    public void onPhoneInfoUpdated(String jsonStr) {
        UniSdkUtils.i(TAG, "onPhoneInfoUpdated:" + jsonStr);
        try {
            JSONObject jo = new JSONObject(jsonStr);
            // The pushed JSON is tagged with methodId "onPhoneInfoUpdated" so the game can tell it
            // apart from replies to its own requests.
            jo.putOpt("methodId", "onPhoneInfoUpdated");
            jo.putOpt("tag", CHANNEL);
            extendFuncCall(jo.toString());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void ntSetFloatBtnVisible(boolean visible) {
        super.ntSetFloatBtnVisible(visible);
    }
}
