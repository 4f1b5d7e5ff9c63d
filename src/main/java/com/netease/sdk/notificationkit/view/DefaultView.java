/*
 * Maps each view hook straight onto the standard Notification.Builder calls, so the system
 * template draws the title, text, progress bar and icon without a custom layout.
 */
package com.netease.sdk.notificationkit.view;

import android.app.Notification;

/**
 * 默认通知栏view.
 */

public class DefaultView extends NotificationViewBase {

    public DefaultView(Notification.Builder builder) {
        super(builder);
    }

    @Override
    public void setContentText(String conTxt) {
        this.builder.setContentText(conTxt);
    }

    @Override
    public void setContentTitle(String conTitl) {
        this.builder.setContentTitle(conTitl);
    }

    @Override
    public void setProgressBar(int progress) {
        // Progress is out of a fixed maximum of 100, shown as a determinate bar.
        this.builder.setProgress(100, progress, false);
    }

    @Override
    public void setSmallIcon(int iconRes) {
        this.builder.setSmallIcon(iconRes);
    }
}
