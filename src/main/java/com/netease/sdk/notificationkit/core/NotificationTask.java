/*
 * Polls the listener on a background Timer, rewrites the notification's view, then rebuilds and
 * reposts it under an id derived from the listener name. The constructor starts the periodic
 * timer. initiativeFlushNotification stops it, refreshes at once and schedules one delayed last
 * refresh on the second timer. Both timers and direct callers go through the synchronized flush,
 * which also keeps the previous byte count for the speed text.
 */
package com.netease.sdk.notificationkit.core;

import android.content.Context;

import com.netease.sdk.notificationkit.NotificationConfig;
import com.netease.sdk.notificationkit.NotificationListener;
import com.netease.sdk.notificationkit.utils.NotificationLogger;
import com.netease.sdk.notificationkit.utils.NotificationUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Refreshes one notification every freshInterval ms from the listener's data {code, bytes, size}:
 * code 0 shows progress and speed, code 1 the finished state. After an unregister the single timer
 * makes one last refresh.
 */
public class NotificationTask {
    private final NotificationConfig config;
    private final NotificationListener listener;
    private final NotificationProxy proxy;
    /**
     * Daemon timers, so their threads never keep the process alive. A cancelled Timer can't be
     * rescheduled, so the last refresh needs the separate singleTimer.
     */
    private final Timer timer = new Timer(true);
    private final Timer singleTimer = new Timer(true);
    private final long interval;
    private final String listenerName;
    /**
     * -1 means there is no earlier sample yet, so the first progress refresh shows no speed.
     */
    private long lastBytes = -1;

    public NotificationTask(NotificationConfig config, NotificationListener listener, NotificationProxy proxy, Context context) {
        this.config = config;
        this.listener = listener;
        this.proxy = proxy;
        this.listenerName = config.getListenerName();
        // A freshInterval of 0 or less falls back to 1000 ms. The periodic refresh starts one
        // interval after construction, and only when both a proxy and a listener are present.
        this.interval = config.getFreshInterval() > 0 ? config.getFreshInterval() : 1000;
        if (proxy != null && listener != null) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    flush();
                }
            }, interval, interval);
        }
    }

    public Timer getTimer() {
        return timer;
    }

    public Timer getSingleTimer() {
        return singleTimer;
    }

    public void initiativeFlushNotification(Context context) {
        // Stops the periodic refresh first, then refreshes synchronously on the caller's thread
        // before the delayed last refresh.
        timer.cancel();
        flush();
        if (proxy != null && listener != null) {
            singleTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    flush();
                }
            }, interval);
        }
    }

    /**
     * synchronized because both timer threads and the caller of initiativeFlushNotification can
     * run it at the same time, and lastBytes must advance in order.
     */
    private synchronized void flush() {
        if (proxy == null || listener == null) {
            return;
        }
        try {
            JSONObject data = listener.onReceiveData();
            if (data == null) {
                return;
            }
            long bytes = data.optLong("bytes");
            long size = data.optLong("size");
            // Computed in long before the cast: 2500 bytes of a size of 10000 gives 25. A missing
            // or zero size gives 0.
            int progress = size > 0 ? (int) (bytes * 100 / size) : 0;
            // Only code 1 is the finished state; any other code, including a missing one, takes
            // the progress branch.
            if (data.optInt("code") == 1) {
                proxy.notificationViewImp.setContentTitle(config.getFinishTitle());
                proxy.notificationViewImp.setContentText(config.getFinishContentText());
                proxy.notificationViewImp.setProgressBar(100);
                proxy.notificationViewImp.setButtonFinishState();
            } else {
                String text = config.getProgressContentText() + " " + NotificationUtils.getInternetTransformSize(bytes)
                        + "/" + NotificationUtils.getInternetTransformSize(size);
                // Speed needs speedModel 1 and an earlier sample. lastBytes is only updated here,
                // so finished refreshes leave it unchanged.
                if (config.getSpeedModel() == 1 && lastBytes >= 0) {
                    text += " " + NotificationUtils.getInternetSpeed(lastBytes, bytes, interval) + "/s";
                }
                lastBytes = bytes;
                proxy.notificationViewImp.setContentTitle(config.getProgressTitle());
                // trim drops the leading space when the progress text is empty.
                proxy.notificationViewImp.setContentText(text.trim());
                proxy.notificationViewImp.setProgressBar(progress);
            }
            proxy.notificationViewImp.clear();
            // The same listener name always gives the same id, so each refresh replaces the
            // earlier notification instead of adding another.
            proxy.notificationManager.notify(Math.abs(listenerName.hashCode()), proxy.builder.build());
        } catch (Exception e) {
            NotificationLogger.e("flush notification: " + e.getMessage());
        }
    }
}
