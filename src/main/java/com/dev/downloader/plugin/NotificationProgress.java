/*
 * Feeds download progress into a notification-bar listener. check initialises the notification kit
 * with the shared context. The first update builds a NotificationConfig from the constructor's id
 * and time and registers a listener whose onReceiveData returns pgObject. Later updates only
 * rewrite bytes and size in that object. finish sets code to 1 and unregisters, so pgObject is the
 * state shared between the download side and the listener.
 */
package com.dev.downloader.plugin;

import android.content.Context;

import com.dev.downloader.constant.PluginState;
import com.dev.downloader.utils.ContextRef;
import com.dev.downloader.utils.LogUtil;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.sdk.notificationkit.NotificationConfig;
import com.netease.sdk.notificationkit.NotificationKitManager;
import com.netease.sdk.notificationkit.NotificationListener;

import org.json.JSONObject;

public class NotificationProgress extends Plugin {

    private final String id;
    private final long time;

    /**
     * A single mutable object handed to the listener by reference, so each put here is visible on
     * the listener's next onReceiveData. code is 0 while running and 1 after finish.
     */
    private final JSONObject pgObject = new JSONObject();

    /**
     * Stays null until the first update, so finish does nothing if no progress was ever reported.
     */
    private Object config;

    public NotificationProgress(String id, long time) {
        this.id = id;
        this.time = time;
    }

    @Override
    protected void check() {
        try {
            // An exception from getting the context or from initialising the kit is caught below
            // and marks the plugin NotReady.
            Context context = ContextRef.getInstance(null).get();

            NotificationKitManager.getInstance().initNotification(context);

            state = PluginState.Ready;
        } catch (Throwable e) {
            LogUtil.i("NotificationProgress", "check: " + e);
            state = PluginState.NotReady;
        }
    }

    public void finish() {
        try {
            if (null != config) {
                // code changes to 1 before the listener is removed, as the last value the object
                // holds.
                pgObject.putOpt("code", 1);
                NotificationKitManager notificationKitManager = NotificationKitManager.getInstance();
                notificationKitManager.unregisterNotificationBarListener((NotificationConfig) config);
            }
        } catch (Throwable e) {
            LogUtil.i("NotificationProgress", "finish: " + e);
        }
    }

    public void update(long bytesMin, long bytesMax) {
        try {
            if (null == config) {
                // Built only once per instance, so the id, time and title are fixed at the first
                // progress report.
                config = new NotificationConfig(1, time, id);
                // the title a wbDownload call gave (SdkWebviewOrbit keeps it as this prop)
                if (null != SdkMgr.getInst()) {
                    ((NotificationConfig) config).setProgressTitle(SdkMgr.getInst().getPropStr("NOTIFICATION_PROGRESS_TITLE", ""));
                }
                NotificationKitManager notificationKitManager = NotificationKitManager.getInstance();
                notificationKitManager.registerNotificationBarListener((NotificationConfig) config, new NotificationListener() {
                    @Override
                    public JSONObject onReceiveData() {
                        LogUtil.i("NotificationProgress", "onReceiveData");
                        return pgObject;
                    }

                    @Override
                    public void onSendData(JSONObject jsonObject) {
                        LogUtil.i("NotificationProgress", "onSendData: " + jsonObject);
                    }
                });
                // code 0 is written only at registration, marking the progress as running.
                pgObject.putOpt("code", 0);
            }
            // For example, update(512, 2048) leaves bytes=512 and size=2048 for the listener to
            // read. Each call overwrites the previous pair.
            pgObject.putOpt("bytes", bytesMin);
            pgObject.putOpt("size", bytesMax);
        } catch (Throwable e) {
            LogUtil.i("NotificationProgress", "update: " + e);
        }
    }
}
