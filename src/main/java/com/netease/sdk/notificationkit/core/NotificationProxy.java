/*
 * Bundles what NotificationTask needs on each refresh: it writes through the view, builds with the
 * builder and posts through the manager.
 */
package com.netease.sdk.notificationkit.core;

import android.app.Notification;
import android.app.NotificationManager;

import com.netease.sdk.notificationkit.view.NotificationViewImp;

/**
 * One shown notification: its view, its builder and the manager that posts it.
 */
public class NotificationProxy {
    public NotificationViewImp notificationViewImp;
    public NotificationManager notificationManager;
    public Notification.Builder builder;
}
