/*
 * Runs a repeating upload timer per appKey and channel pair on one scheduler thread that all pairs
 * share. startAlarm schedules runUpload at once and then every uploadInterval milliseconds. Each
 * run cancels the timer when the cache is empty, and otherwise uploads and calls scheduleAlarm,
 * which does nothing while a task is already held. The timer therefore runs until a run finds no
 * cached events, and a later startAlarm starts it again. alarmTask is read and changed under the
 * instance's own lock.
 */
package com.netease.mcount.tracker;

import android.content.Context;

import com.netease.mcount.device.MCountUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class UploadAlarm {

    /**
     * A single thread serves every instance, so uploads for different pairs run one after another,
     * never at the same time.
     */
    private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    private static final Map<String, UploadAlarm> instances = new ConcurrentHashMap<>();

    /**
     * Non-null while a timer is scheduled; startAlarm and scheduleAlarm schedule only when it is
     * null.
     */
    private volatile Future<?> alarmTask = null;

    private final String appKey;
    private final String channel;

    private UploadAlarm(String appKey, String channel) {
        this.appKey = appKey;
        this.channel = channel;
    }

    public static UploadAlarm getInstance(String appKey, String channel) {
        String key = MCountUtils.joinWithUnderscore(appKey, channel);
        if (!instances.containsKey(key)) {
            synchronized (instances) {
                if (!instances.containsKey(key)) {
                    UploadAlarm t = new UploadAlarm(appKey, channel);
                    instances.put(key, t);
                }
            }
        }
        return instances.get(key);
    }

    /**
     * Unlike startAlarm, the first run here waits a full alarmInterval. It only schedules when no
     * task is held, so the call from inside a running timer leaves that timer as it is.
     */
    private void scheduleAlarm(final Context context, final long alarmInterval) {
        synchronized (this) {
            if (alarmTask == null) {
                MCountUtils.logDebug(appKey, channel, "setAlarmTask is called! ");
                try {
                    alarmTask = scheduler.scheduleAtFixedRate(new Runnable() {
                        @Override
                        public void run() {
                            runUpload(context);
                        }
                    }, alarmInterval, alarmInterval, TimeUnit.MILLISECONDS);
                } catch (Throwable e) {
                    MCountUtils.logException(e);
                }
            }
        }
    }

    private void runUpload(Context context) {
        //上传事件记录
        boolean wifiOnly = ConfigManager.getInstance(appKey, channel).getConfig(context).uploadOnlyWifi;
        // Read on every run, but only a newly scheduled task would use it; a running timer keeps
        // the period it was created with.
        long alarmInterval = ConfigManager.getInstance(appKey, channel).getConfig(context).uploadInterval;
        if (LogUploader.isCacheEmpty(context, appKey, channel)) {
            // 删除定时器上传
            UploadAlarm.getInstance(appKey, channel).cancelAlarm(context);
        } else {
            LogUploader.uploadLogs(context, appKey, channel, wifiOnly);
            UploadAlarm.getInstance(appKey, channel).scheduleAlarm(context, alarmInterval);
        }
    }

    public void startAlarm(final Context context) {
        synchronized (this) {
            if (alarmTask == null) {
                MCountUtils.logDebug(appKey, channel, "startAlarmTask is called! ");
                try {
                    // A period of zero or below makes scheduleAtFixedRate throw
                    // IllegalArgumentException, which is caught and logged, leaving alarmTask
                    // null.
                    final long alarmInterval = ConfigManager.getInstance(appKey, channel).getConfig(context).uploadInterval;
                    alarmTask = scheduler.scheduleAtFixedRate(new Runnable() {
                        @Override
                        public void run() {
                            runUpload(context);
                        }
                    }, 0, alarmInterval, TimeUnit.MILLISECONDS);
                } catch (Throwable e) {
                    MCountUtils.logException(e);
                }
            }
        }
    }

    public void cancelAlarm(Context context) {
        synchronized (this) {
            MCountUtils.logDebug(appKey, channel, "cancelAlarmTask is called! ");
            try {
                if (alarmTask != null) {
                    // cancel(true) may interrupt an upload in progress. Setting the field to null
                    // lets a later startAlarm schedule a new timer.
                    alarmTask.cancel(true);
                    alarmTask = null;
                }
            } catch (Throwable e) {
                MCountUtils.logException(e);
            }
        }
    }
}
