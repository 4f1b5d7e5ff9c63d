/*
 * Creates a NotificationProxy that holds a builder and a view wrapper for one listener; the caller
 * posts and updates it later. On API 26 and above it first registers a low-importance channel,
 * which the builder there requires. Each notification gets a delete intent that broadcasts
 * ACTION_NOTIFICATION_DEL with the listener's name to this app, so NotificationDeleteReceiver can
 * stop that refresh.
 */
package com.netease.sdk.notificationkit.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.netease.sdk.notificationkit.utils.NotificationUtils;
import com.netease.sdk.notificationkit.view.CustomView;
import com.netease.sdk.notificationkit.view.DefaultView;
import com.netease.sdk.notificationkit.view.NotificationViewImp;

/**
 * Builds the notification of one listener: the custom layout with pause and continue buttons, or
 * the default template without.
 */
public class NotificationFactory {
    private static final String CHANNEL_ID = "netease_notificationkit";

    public static NotificationProxy createNotification(Context context, String listenerName, boolean withButtons) {
        NotificationProxy proxy = new NotificationProxy();
        proxy.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel that already exists changes nothing, so this runs on every call;
            // IMPORTANCE_LOW shows the notification without sound.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_LOW);
            proxy.notificationManager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent delete = new Intent("ACTION_NOTIFICATION_DEL");
        // setPackage limits the broadcast to this app.
        delete.setPackage(context.getPackageName());
        delete.putExtra("Plugin_Name", listenerName);
        // OnlyAlertOnce keeps repeated progress updates from alerting again. The request code is
        // the listener name's hash made non-negative, so each listener gets its own PendingIntent,
        // and FLAG_UPDATE_CURRENT refreshes its extra when the same listener is built again.
        builder.setOnlyAlertOnce(true)
                .setDeleteIntent(PendingIntent.getBroadcast(context, Math.abs(listenerName.hashCode()), delete,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        NotificationViewImp view = withButtons ? new CustomView(builder) : new DefaultView(builder);
        // Only CustomView gets the action buttons and custom content; DefaultView gets just the
        // small icon below.
        if (withButtons) {
            view.addAction(context, listenerName);
            view.setContent();
        }
        // A notification needs a small icon to post; the app's icon is used.
        view.setSmallIcon(NotificationUtils.getAppIconResId(context));
        proxy.builder = builder;
        proxy.notificationViewImp = view;
        return proxy;
    }
}
