/*
 * Two-method callback through which the notification resumes or pauses a download.
 */
package com.netease.sdk.notificationkit;

/**
 * Receives the notification's continue and pause button taps.
 */
public interface NotificationOnClickImp {
    void continueDonwload();

    void pauseDownload();
}
