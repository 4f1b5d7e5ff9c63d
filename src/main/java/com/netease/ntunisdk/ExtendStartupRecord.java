/*
 * Measures how long the app takes to start and to return from background, and publishes the result
 * as integer properties through SdkMgr. onAttachBaseContext must run first: it stamps the start
 * time, opens the preferences, reads the first-launch flag, creates the pending map and registers
 * a process-wide lifecycle observer. The observer's ON_START and ON_RESUME events drive
 * onLifecycleStart and onLifecycleResume, and onRestart stamps a second candidate start time.
 * Values produced while no SdkMgr instance exists are held in unsetMap and written out by the next
 * successful setPropInt or by rewrite.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.netease.ntunisdk.base.SdkMgr;

import java.util.HashMap;
import java.util.Map;

public class ExtendStartupRecord {
    private static final String TAG = "ExtendStartupRecord";
    private static final String KEY_IS_FIRST = "IS_FIRST";
    private static final String KEY_FIRST_MS = "FIRST_MS";
    private static final String APP_TIME_INTERVAL_FIRST_LAUNCH_MS = "APP_TIME_INTERVAL_FIRST_LAUNCH_MS";
    private static final String APP_TIME_INTERVAL_CURRENT_LAUNCH_MS = "APP_TIME_INTERVAL_CURRENT_LAUNCH_MS";
    private static final String APP_TIME_INTERVAL_BG_TO_FG_MS = "APP_TIME_INTERVAL_BG_TO_FG_MS";

    private static SharedPreferences sharedPreferences;

    /**
     * Nonzero only between onAttachBaseContext and the first resume; onLifecycleResume zeroes it
     * so later resumes are measured as background returns.
     */
    private static long time1;
    private static long time2_1;
    private static long time2_2;
    private static boolean isFirst;
    private static HashMap<String, Integer> unsetMap;

    static void onAttachBaseContext(Context context) {
        time1 = System.currentTimeMillis();
        Log.i(TAG, "onAttachBaseContext, " + time1);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new ExtAppObserver());
        sharedPreferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // The flag is read before being written false, so only the first run after install sees
        // true; apply writes asynchronously.
        isFirst = sharedPreferences.getBoolean(KEY_IS_FIRST, true);
        sharedPreferences.edit().putBoolean(KEY_IS_FIRST, false).apply();

        unsetMap = new HashMap<>();
        Log.i(TAG, "onAttachBaseContext-end, " + (System.currentTimeMillis() - time1));
    }

    static void onLifecycleResume() {
        final long now = System.currentTimeMillis();
        Log.i(TAG, "onLifecycleResume, " + now);
        if (0 < time1) {
            // Clamped to at least 1 so a zero gap is still reported; e.g. attach at 1000 and
            // resume at 1850 gives 850.
            final long ms = Math.max(1L, now - time1);
            time1 = 0;
            if (isFirst) {
                Log.i(TAG, ms + " | 0");
                sharedPreferences.edit().putLong(KEY_FIRST_MS, ms).apply();
                setPropInt(APP_TIME_INTERVAL_FIRST_LAUNCH_MS, (int) ms);
            } else {
                Log.i(TAG, ms + " | 1");
                // Falls back to 0 when no first-launch duration was ever stored.
                final long ms_temp = sharedPreferences.getLong(KEY_FIRST_MS, 0);
                setPropInt(APP_TIME_INTERVAL_FIRST_LAUNCH_MS, (int) ms_temp);
            }
            setPropInt(APP_TIME_INTERVAL_CURRENT_LAUNCH_MS, (int) ms);
        } else if (0 < time2_1 || 0 < time2_2) {
            // Uses the restart stamp when it is positive and not later than the start stamp,
            // otherwise the start stamp; e.g. restart 5000, start 5020, resume 5100 gives 100.
            final long ms = Math.max(1L, now - ((0 >= time2_1 || time2_1 > time2_2) ? time2_2 : time2_1));
            // Both stamps are cleared so a resume with no new start or restart reports nothing.
            time2_1 = time2_2 = 0;
            Log.i(TAG, ms + " | 2");
            setPropInt(APP_TIME_INTERVAL_BG_TO_FG_MS, (int) ms);
        }
    }

    static void onLifecycleStart() {
        time2_2 = System.currentTimeMillis();
        Log.i(TAG, "onLifecycleStart, " + time2_2);
    }

    static void onRestart() {
        time2_1 = System.currentTimeMillis();
        Log.i(TAG, "onRestart, " + time2_1);
    }

    /**
     * Registered on the process lifecycle, so events describe the app as a whole; only ON_START
     * and ON_RESUME forward to the timing methods, the rest are empty.
     */
    private static class ExtAppObserver implements LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
        private void onAny() {
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        private void onCreate() {
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        private void onDestroy() {
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        private void onPause() {
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        private void onResume() {
            Log.i(TAG, "ON_RESUME, " + System.currentTimeMillis());
            ExtendStartupRecord.onLifecycleResume();
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        private void onStart() {
            Log.i(TAG, "ON_START, " + System.currentTimeMillis());
            ExtendStartupRecord.onLifecycleStart();
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        private void onStop() {
        }
    }

    /**
     * Flushes buffered values to SdkMgr and empties the buffer; does nothing before
     * onAttachBaseContext or when nothing is pending.
     */
    static void rewrite() {
        if (null == unsetMap || unsetMap.isEmpty()) {
            return;
        }
        for (Map.Entry<String, Integer> entry : unsetMap.entrySet()) {
            SdkMgr.getInst().setPropInt(entry.getKey(), entry.getValue());
        }
        unsetMap.clear();
    }

    /**
     * Writes the new value first, then replays any backlog; while SdkMgr has no instance the value
     * is buffered, and a repeated key replaces the earlier buffered value.
     */
    static void setPropInt(final String key, final int value) {
        if (null != SdkMgr.getInst()) {
            SdkMgr.getInst().setPropInt(key, value);
            if (null != unsetMap && !unsetMap.isEmpty()) {
                for (Map.Entry<String, Integer> entry : unsetMap.entrySet()) {
                    SdkMgr.getInst().setPropInt(entry.getKey(), entry.getValue());
                }
                unsetMap.clear();
            }
        } else {
            Log.e(TAG, "null == SdkMgr.getInst()");
            unsetMap.put(key, value);
        }
    }
}
