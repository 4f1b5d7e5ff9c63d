package com.netease.cc.screen_record.codec.screencapture;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

/**
 * Stand-in for the CC screen recorder's capture service (the GL screen-recording pipeline is not
 * rebuilt): the foreground service of type mediaProjection that a screen capture must run in, with
 * the notification the game's builder makes.
 */
public class ScreenCaptureService extends Service {
    public interface NotificationBuilder {
        Notification Build(Context context, Notification.Builder builder);
    }

    private static final String CHANNEL = "screen_capture";
    private static final int NOTIFICATION_ID = 0x5cc;
    static volatile NotificationBuilder sBuilder;

    public static void setNotificationBuilder(NotificationBuilder builder) {
        sBuilder = builder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_LOW));
        Notification.Builder builder = new Notification.Builder(this, CHANNEL)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()));
        NotificationBuilder custom = sBuilder;
        Notification notification = custom != null ? custom.Build(this, builder) : builder.build();
        startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
