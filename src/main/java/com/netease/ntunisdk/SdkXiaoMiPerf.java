/*
 * Forwards every request to the MiPerf singleton. init sets debug logging from the DEBUG_MODE
 * property, points uniCallback at extendFuncCall and creates the net booster. Both extendFunc
 * overloads pass the JSON, the callback and any extra arguments to handleFuncJson. uniCallback is
 * null until init runs. The login, payment and user methods do nothing.
 */
package com.netease.ntunisdk;

import android.content.Context;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.xmperlib.LibJsonCallbackListener;
import com.netease.ntunisdk.xmperlib.LogUtil;
import com.netease.ntunisdk.xmperlib.MiPerf;

public class SdkXiaoMiPerf extends SdkBase {
    private final static String TAG = "SdkXiaoMiPerf";

    private final static String CHANNEL = "xiaomi_performance";

    private LibJsonCallbackListener uniCallback;

    public SdkXiaoMiPerf(Context context) {
        super(context);
        setFeature("INNER_MODE_NO_PAY", true);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature("xiaomi_performance", true);
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    protected String getUniSDKVersion() {
        // The library version gains a suffix, so a library version of "3.0" is reported as
        // "3.0(2)".
        return getSDKVersion() + "(2)";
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
        return MiPerf.getInstance().getSdkVersion();
    }

    @Override
    public void init(OnFinishInitListener listener) {
        // Debug logging is on only when DEBUG_MODE equals 1; a missing property counts as 0.
        LogUtil.setIsDebug(getPropInt("DEBUG_MODE", 0) == 1);
        // Library results are passed through unchanged as this channel's extendFuncCall replies.
        uniCallback = this::extendFuncCall;
        MiPerf.getInstance().createNetBooster(myCtx);
        if (null != listener) {
            //回调初始化成功
            listener.finishInit(0);
        }
    }

    @Override
    public void login() {

    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public void checkOrder(OrderInfo info) {

    }

    @Override
    public void logout() {

    }

    @Override
    public void openManager() {

    }

    @Override
    public void extendFunc(String param) {
        MiPerf.getInstance().handleFuncJson(param, uniCallback);
    }

    //如果extendFunc使用带有多余参数是这个
    @Override
    public void extendFunc(String param, Object... paramArray) {
        MiPerf.getInstance().handleFuncJson(param, uniCallback, paramArray);
    }

}
