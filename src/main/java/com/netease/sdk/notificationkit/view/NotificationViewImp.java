/*
 * NotificationTask calls these on each refresh to set title, text, progress or the finished state,
 * then clear, before it rebuilds the notification. Implementations may leave the button and layout
 * calls empty.
 */
package com.netease.sdk.notificationkit.view;

import android.content.Context;

/**
 * What a progress notification's view offers: the default template or the custom layout with
 * buttons.
 */
public interface NotificationViewImp {
    void addAction(Context context, String listenerName);

    void clear();

    void setButtonFinishState();

    void setContent();

    void setContentText(String conTxt);

    void setContentTitle(String conTitl);

    void setProgressBar(int progress);

    void setSmallIcon(int iconRes);

    void setViewVisibility(int viewId, int val);
}
