/*
 * Receives the count broadcasts sent by non-main processes and copies them into
 * ActivityLifecycleTracker's static sub-process fields. Intents whose method extra is not
 * sub_p_activities are ignored. Each count extra is optional: a missing one reads as -1 and is
 * skipped, so one intent can update one count without resetting the other.
 */
package com.netease.ntunisdk.switchlaunchicon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * @Description 事件广播接收器，用于监听子进程的Activity回调
 */

public class EventReceiver extends BroadcastReceiver {
    public static final String TAG = EventReceiver.class.getSimpleName();

    public static final String METHOD_EXTRA = "method";

    public static final String SUB_PROCESS_METHOD = "sub_p_activities";
    public static final String ACTIVITY_COUNT_EXTRA = "ACTIVITY_COUNT";
    public static final String FRONT_ACTIVITY_COUNT_EXTRA = "FRONT_ACTIVITY_COUNT";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            SliLog.logDebug(TAG, "onReceive", "intent: ", intent);

            String method = intent.getStringExtra(METHOD_EXTRA);
            // The constant sits on the left, so a missing method extra, read as null, simply fails
            // the match.
            if (!SUB_PROCESS_METHOD.equals(method)) {
                return;
            }

            // Example: a broadcast carrying only ACTIVITY_COUNT 2 stores 2 here, while the front
            // count reads -1 below and is left unchanged.
            int activityCount = intent.getIntExtra(ACTIVITY_COUNT_EXTRA, -1);
            SliLog.logDebug(TAG, "onReceive", "activityCount: ", activityCount);
            if (activityCount != -1) {
                ActivityLifecycleTracker.setSubProcessActivityCount(activityCount);
            }

            int frontActivityCount = intent.getIntExtra(FRONT_ACTIVITY_COUNT_EXTRA, -1);
            SliLog.logDebug(TAG, "onReceive", "frontActivityCount: ", frontActivityCount);
            if (frontActivityCount != -1) {
                ActivityLifecycleTracker.setSubProcessFrontCount(frontActivityCount);
            }
        } catch (Throwable t) {
            SliLog.logError(TAG, "onReceive", t);
        }
    }

}
