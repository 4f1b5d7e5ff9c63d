/*
 * Switches the app's launcher icon in response to lifecycle events and to JSON requests. The
 * constructor stores the identity of the creating context in ActivityLifecycleTracker's static
 * fields, and init starts foreground and background tracking on the application, which requires
 * myCtx to be an Activity. exit performs an EXIT switch before the base exit runs. extendFunc
 * passes requests tagged with this channel to a LaunchIconCallHandler that is created once, on
 * first use.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.switchlaunchicon.ActivityExitInfo;
import com.netease.ntunisdk.switchlaunchicon.ActivityLifecycleTracker;
import com.netease.ntunisdk.switchlaunchicon.LaunchIconCallHandler;
import com.netease.ntunisdk.switchlaunchicon.LaunchIconSwitcher;
import com.netease.ntunisdk.switchlaunchicon.SliLog;

import org.json.JSONObject;

public class SdkSwitchLaunchIcon extends SdkBase {
    private static final String TAG = SdkSwitchLaunchIcon.class.getSimpleName();

    public static final String VERSION = "1.0.3";

    public static final String CHANNEL = "switch_launch_icon";

    /**
     * Volatile so the double-checked creation in extendFunc publishes a fully constructed handler
     * to other threads.
     */
    private volatile LaunchIconCallHandler extendFuncHandler;

    public SdkSwitchLaunchIcon(Context ctx) {
        super(ctx);

        // Any Throwable here is only logged, so the constructor still sets the channel features
        // below.
        try {
            ActivityLifecycleTracker.ctxActivityHashCode = ctx.hashCode();
            ActivityLifecycleTracker.ctxActivityName = ctx.getClass().getName();

            if (UniSdkUtils.isDebug) {
                SliLog.logDebug(TAG, "<init>", "ctxActivityHashCode: ", ActivityLifecycleTracker.ctxActivityHashCode);
                SliLog.logDebug(TAG, "<init>", "ctxActivityName: ", ActivityLifecycleTracker.ctxActivityName);
                SliLog.logDebug(TAG, "<init>", "brand: ", Build.BRAND);
            }
        } catch (Throwable t) {
            SliLog.logError(TAG, "<init>", t);
        }

        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature("INNER_MODE_NO_PAY", true);
    }

    @Override
    public void init(OnFinishInitListener callback) {
        // Tracks foreground and background, so BACKGROUND and EXIT switches fire.
        new ActivityLifecycleTracker().listenForegroundStatus(((Activity) myCtx).getApplication());
        if (null != callback) callback.finishInit(0);
    }

    @Override
    public String getSDKVersion() {
        return VERSION;
    }

    @Override
    public String getUniSDKVersion() {
        return getSDKVersion();
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public void login() {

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
    public void logout() {

    }

    @Override
    public void openManager() {

    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public void checkOrder(OrderInfo oInfo) {

    }

    @Override
    public void exit() {
        // The icon is switched before the base exit runs.
        LaunchIconSwitcher.switchIcon(myCtx, ActivityExitInfo.ExitReason.EXIT);
        super.exit();
    }

    @Override
    public void extendFunc(String json) {
        try {
            JSONObject jsonObj = new JSONObject(json);

            // The channel must match exactly, including case; requests for any other channel are
            // ignored.
            if (CHANNEL.equals(jsonObj.optString("channel"))) {
                if (extendFuncHandler == null) {
                    // Locks on the class object, so the lock is shared by all instances while each
                    // instance still creates its own handler once.
                    synchronized (SdkSwitchLaunchIcon.class) {
                        if (extendFuncHandler == null) {
                            extendFuncHandler = new LaunchIconCallHandler(myCtx, SdkSwitchLaunchIcon.this);
                        }
                    }
                }
                extendFuncHandler.handleCall(jsonObj);
            }
        } catch (Exception e) {
            // Parse and handler errors are only logged; the caller receives no error reply.
            SliLog.logError(TAG, "extendFunc", e);
        }
    }
}
