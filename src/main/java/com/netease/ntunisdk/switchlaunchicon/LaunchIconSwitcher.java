/*
 * Holds process-wide state for a pending icon switch: the application context, and the
 * delayedMission that replySwitchIcon parks for exit or background. switchIcon runs the parked
 * mission only when called with a timing the mission includes. It uses the passed context's
 * application context, that context itself, or the stored one, and clears the mission after
 * switching.
 */
package com.netease.ntunisdk.switchlaunchicon;

import android.content.Context;

import com.netease.ntunisdk.base.UniSdkUtils;

public class LaunchIconSwitcher {
    public static final String tag = "f";
    /**
     * Set through setAppContext, which stores the application context of whatever context it
     * receives.
     */
    public static Context appContext;
    /**
     * A null value means nothing is pending. It is cleared after the first matching switch, so a
     * mission runs at most once.
     */
    public static ActivityExitInfo delayedMission;

    public static Context getAppContext() {
        synchronized (LaunchIconSwitcher.class) {
            return appContext;
        }
    }

    public static void setAppContext(Context ctx) {
        synchronized (LaunchIconSwitcher.class) {
            appContext = ctx.getApplicationContext();
            SliLog.logDebug(tag, "setAppContext", "appContext: ", appContext);
        }
    }

    /**
     * No context is passed, so switchIcon falls back to the stored appContext.
     */
    public static void switchIconOnTiming(ActivityExitInfo.ExitReason executionTiming) {
        switchIcon(null, executionTiming);
    }

    /**
     * 延迟切换任务的执行时机包含 executionTiming 时
     * 执行相应的图标切换并清除该任务
     */
    public static void switchIcon(Context ctxOfHooking, ActivityExitInfo.ExitReason executionTiming) {
        try {
            if (UniSdkUtils.isDebug) {
                SliLog.logDebug(tag, "switchIcon", "thread: ", Thread.currentThread().getName());
                SliLog.logDebug(tag, "switchIcon", "context: ", ctxOfHooking);
            }
            if (delayedMission == null) {
                SliLog.logWarn(tag, "switchIcon", "delaySwitchMission is null");
                return;
            }

            // Precedence runs from the hooked context's application context to that context
            // itself, then the stored appContext. With none of them, it returns and leaves the
            // mission in place.
            Context theContext;
            if (ctxOfHooking == null) {
                theContext = getAppContext();
                if (theContext == null) {
                    SliLog.logWarn(tag, "switchIcon", "appContext is null");
                }
            } else {
                Context app = ctxOfHooking.getApplicationContext();
                if (app == null) {
                    SliLog.logWarn(tag, "switchIcon", "app of context is null");
                    theContext = ctxOfHooking;
                } else {
                    theContext = app;
                }
            }
            if (theContext == null) {
                SliLog.logWarn(tag, "switchIcon", "theContext is null");
                return;
            }
            SliLog.logDebug(tag, "switchIcon", "theContext: ", theContext);

            String res = "execute not yet";

            SliLog.logDebug(tag, "switchIcon", "executionTiming: ", executionTiming);
            SliLog.logDebug(tag, "switchIcon", "mission executionTiming: ", delayedMission.exitReasons);
            // A timing missing from the mission's reasons keeps the mission for a later call; e.g.
            // BACKGROUND on an EXIT-only mission does nothing and res stays "execute not yet".
            if (executionTiming == ActivityExitInfo.ExitReason.EXIT) {
                if (delayedMission.exitReasons.contains(ActivityExitInfo.ExitReason.EXIT)) {
                    res = LaunchIconUtil.switchIconAndExit(
                        theContext,
                        delayedMission.name,
                        false,
                        LaunchIconUtil.getCurrentLaunchIconInfo(theContext)
                    );
                    // Cleared once switchIconAndExit returns, whether or not it reported an error.
                    delayedMission = null;
                }
            } else if (executionTiming == ActivityExitInfo.ExitReason.BACKGROUND) {
                if (delayedMission.exitReasons.contains(ActivityExitInfo.ExitReason.BACKGROUND)) {
                    res = LaunchIconUtil.switchIconAndExit(
                        theContext,
                        delayedMission.name,
                        false,
                        LaunchIconUtil.getCurrentLaunchIconInfo(theContext)
                    );
                    delayedMission = null;
                }
            }
            SliLog.logDebug(tag, "switchIcon", "switchResult: ", res);
        } catch (Throwable e) {
            SliLog.logError(tag, "switchIcon", e);
        }
    }
}
