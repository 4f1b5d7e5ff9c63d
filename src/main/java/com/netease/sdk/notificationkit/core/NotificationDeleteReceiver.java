/*
 * Handles the delete intent that NotificationFactory attaches, mapping it back to its listener
 * name and cancelling that listener's task in NotificationKitManager.
 */
package com.netease.sdk.notificationkit.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.sdk.notificationkit.NotificationKitManager;
import com.netease.sdk.notificationkit.utils.NotificationLogger;

/**
 * The user removed a progress notification: its refresh stops, so it is not posted again.
 */
public class NotificationDeleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the ACTION_NOTIFICATION_DEL action is acted on; any other intent does nothing.
        if ("ACTION_NOTIFICATION_DEL".equals(intent.getAction())) {
            // Plugin_Name carries the listener name set when the notification was built; a missing
            // name is passed on as null.
            String pluginName = intent.getStringExtra("Plugin_Name");
            NotificationLogger.d("ACTION_NOTIFICATION_DEL, plugin_name:" + pluginName);
            NotificationKitManager.getInstance().cancelNotificationTask(pluginName);
        }
    }
}
