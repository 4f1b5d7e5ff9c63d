/*
 * Subclasses reach the builder through the protected field and still have to supply
 * setContentText, setContentTitle, setProgressBar and setSmallIcon, which stay abstract here.
 */
package com.netease.sdk.notificationkit.view;

import android.app.Notification;
import android.content.Context;

/**
 * Holds the builder. The button and layout calls do nothing unless a view has buttons.
 */
public abstract class NotificationViewBase implements NotificationViewImp {
    protected Notification.Builder builder;

    public NotificationViewBase(Notification.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void addAction(Context context, String listenerName) {
    }

    @Override
    public void clear() {
    }

    @Override
    public void setButtonFinishState() {
    }

    @Override
    public void setContent() {
    }

    @Override
    public void setViewVisibility(int viewId, int val) {
    }
}
