/*
 * Exposes the Honor performance features as a secondary, payment-free channel named
 * "honor_performance". extendFunc requests first go through the base class and are then passed to
 * an ExtendFuncHandler bound to this instance. init only switches HpLog debugging from the
 * DEBUG_MODE prop and reports success.
 */
package com.netease.ntunisdk;

import android.content.Context;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.honorperformance.ExtendFuncHandler;
import com.netease.ntunisdk.honorperformance.utils.HpLog;

/**
 * Honor Performance.
 */
public class SdkHonorPerformance extends SdkBase {
    private static final String TAG = "SdkHonorPerformance";

    private static final String VER = "1.0.0.302";

    private static final String CHANNEL = "honor_performance";

    private final ExtendFuncHandler extendFuncHandler;

    public SdkHonorPerformance(Context ctx) {
        super(ctx);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature("INNER_MODE_NO_PAY", true);

        // The handler is built in the constructor, so it already exists if extendFunc is called
        // before init.
        extendFuncHandler = new ExtendFuncHandler(this);
    }

    @Override
    public void init(OnFinishInitListener listener) {
        // Any non-zero DEBUG_MODE turns on HpLog debug output; the default 0 keeps it off.
        final boolean debug = getPropInt("DEBUG_MODE", 0) != 0;
        HpLog.setIsDebug(debug);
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
        return VER;
    }

    @Override
    protected String getUniSDKVersion() {
        return getSDKVersion();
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
        // The base class sees the request first, then the same raw string goes to the handler.
        super.extendFunc(method);
        // hand the request on to the Honor performance handler

        extendFuncHandler.extendFunc(method);
    }

}
