/*
 * Runs as a foreground service that keeps a notification posted and loops the raw audio resource
 * orbit for as long as it lives. onCreate builds the notification through DaemonUtil's channel and
 * text helpers, and tapping the notification opens ComebackActivity. onDestroy releases the player
 * and removes the notification. DaemonUtil starts and stops this service, and it accepts no
 * binding.
 */
package com.netease.ntunisdk.kas;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

public class DaemonService extends Service {

    private MediaPlayer mMediaPlayer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not sticky, so if the system kills the process the service is not recreated until
        // DaemonUtil starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // 前台服务; 注意`展示信息`应符合规范!!!
        if (Build.VERSION.SDK_INT >= 18) {
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= 26) {
                // From API 26 the builder needs a channel id; the helper creates the channel at
                // most once and returns its id.
                builder = new Notification.Builder(this, DaemonUtil.createNotificationChannel(this));
            } else {
                builder = new Notification.Builder(this);
            }
            builder.setOngoing(true)
                    .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, ComebackActivity.class), PendingIntent.FLAG_IMMUTABLE))
                    .setPriority(Notification.PRIORITY_MIN)
                    .setContentTitle(DaemonUtil.getTextWithAppName(this, "unikas_title"))
                    .setContentText(DaemonUtil.getText(this, "unikas_message"));

            // 使用和应用相同的`ICON`
            builder.setSmallIcon(getApplicationInfo().icon);

            if (Build.VERSION.SDK_INT >= 21) {
                builder.setCategory(Notification.CATEGORY_SERVICE);
            }

            // DaemonUtil launches this service with startForegroundService on API 26 and later,
            // which requires this startForeground call soon after creation.
            startForeground(DaemonUtil.NOTICE_ID, builder.build());
        } else {
            startForeground(DaemonUtil.NOTICE_ID, new Notification());
        }

        // 循环播放 raw 资源 `orbit`
        mMediaPlayer = MediaPlayer.create(getApplicationContext(),
                getResources().getIdentifier("orbit", "raw", getPackageName()));
        mMediaPlayer.setLooping(true);
        mMediaPlayer.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A guard here, so that onDestroy does not dereference a null player.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
        }

        // 取消前台服务
        if (Build.VERSION.SDK_INT >= 18) {
            // Passing true also removes the notification; the cancel then clears the same id from
            // the notification manager.
            stopForeground(true);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(DaemonUtil.NOTICE_ID);
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
}
