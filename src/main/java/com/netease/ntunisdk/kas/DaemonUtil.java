/*
 * Starts DaemonService once the app has had no started activity for a second, and stops it when an
 * activity starts again. init stores a weak reference to the given context, creates a main-thread
 * handler and the lifecycle callback, asks for notification permission when given an Activity, and
 * creates the channel. enable then registers the callback with the Application, and disable
 * unregisters it and stops the service. All state is static and shared, and the callbacks and the
 * delayed check run on the main thread. init must come first, because enable and disable do
 * nothing before it.
 */
package com.netease.ntunisdk.kas;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;

public class DaemonUtil {

    private static final String TAG = DaemonUtil.class.getSimpleName();
    /**
     * Weak, so holding it does not keep the context alive; once it is cleared, enable and disable
     * return without doing anything.
     */
    private static WeakReference<Context> ctxRef;
    private static Handler mainHandler;
    private static KasLc lc;
    private static final String CHANNEL_ID = "orbit-kas";
    private static NotificationChannel channel;

    /**
     * Used both as the notification id and as the permission request code, and fixed for a given
     * class name.
     */
    public static final int NOTICE_ID = Math.abs(TAG.hashCode());
    /**
     * Started minus stopped activities, beginning at 1, so it reaches 0 only after one more stop
     * than starts; for example start gives 2, stop gives 1, and a second stop gives 0.
     */
    private static int layerCnt = 1;
    /**
     * Set when the delayed check starts the service, so that the next activity start stops it
     * once.
     */
    private static boolean didCallService = false;
    /**
     * Set once the activity held by ctxRef is destroyed and never cleared, so no later delayed
     * check starts the service.
     */
    private static boolean destroyed = false;
    private static boolean enable = false;

    static void enable() {
        if (!inited() || enable) {
            return;
        }
        if (ctxRef.get() == null) {
            return;
        }

        Log.i(TAG, "enable");
        registerLc(ctxRef.get());
        enable = true;
    }

    static String createNotificationChannel(Context context) {
        // Below API 26 nothing is created, but the id is still returned.
        if (channel == null) {
            if (Build.VERSION.SDK_INT >= 26) {
                // Importance NONE keeps notifications on this channel from being shown.
                channel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_NONE);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            }
        }

        return CHANNEL_ID;
    }

    static int getResId(Context context, String id, String type) {
        int ret;
        Resources res = context.getResources();
        ret = res.getIdentifier(id, type, context.getPackageName());
        return ret;
    }

    static String getText(Context context, String tag) {
        int resId = getResId(context, tag, "string");
        // getIdentifier returns 0 for a missing name, which yields an empty string instead of an
        // exception.
        if (resId <= 0) return "";
        return context.getString(resId);
    }

    static String getTextWithAppName(Context context, String tag) {
        String appName;
        int resId = getResId(context, "app_name", "string");
        if (resId <= 0) appName = "";
        else appName = context.getString(resId);

        String ret;
        resId = getResId(context, tag, "string");
        if (resId <= 0) ret = "";
        else ret = context.getString(resId, appName);

        return ret;
    }

    // Interface

    public static void disable() {
        if (!inited() || !enable) {
            return;
        }
        if (ctxRef.get() == null) {
            return;
        }

        Log.i(TAG, "disable");
        unregisterLc(ctxRef.get());
        stop(ctxRef.get());
        enable = false;
    }

    public static void init(Context context) {
        // Only the first call stores the context and builds the shared objects. Later calls go
        // straight to enable, so after disable a new init re-enables with the first context.
        if (ctxRef == null) {
            Log.i(TAG, "init: " + context);
            ctxRef = new WeakReference<>(context);
            mainHandler = new Handler(Looper.getMainLooper());
            lc = new KasLc();

            // Only an Activity context triggers the request; an Application context gets no
            // prompt.
            if (Build.VERSION.SDK_INT >= 23 && context instanceof Activity) {
                ((Activity) context).requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, NOTICE_ID);
            }

            createNotificationChannel(context);
        }

        enable();
    }

    public static boolean inited() {
        return ctxRef != null;
    }

    private static void registerLc(Context context) {
        // A context that is neither an Application nor an Activity registers nothing, though
        // enable still sets its flag.
        if (context instanceof Application) {
            ((Application)context).registerActivityLifecycleCallbacks(lc);
        } else if (context instanceof Activity) {
            ((Activity)context).getApplication().registerActivityLifecycleCallbacks(lc);
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, DaemonService.class);
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void stop(Context context) {
        Intent intent = new Intent(context, DaemonService.class);
        context.stopService(intent);
    }

    private static void unregisterLc(Context context) {
        if (context instanceof Application) {
            ((Application)context).unregisterActivityLifecycleCallbacks(lc);
        } else if (context instanceof Activity) {
            ((Activity)context).getApplication().unregisterActivityLifecycleCallbacks(lc);
        }
    }

    private final static class KasLc implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Any activity coming to the foreground ends the background period, so a service
            // started by the delayed check is stopped here.
            layerCnt += 1;
            Log.i(TAG, "onActivityStarted(" + layerCnt + "), " + activity);
            if (didCallService) {
                Log.i(TAG, "to stop service");
                stop(activity);
                didCallService = false;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            layerCnt -= 1;
            Log.i(TAG, "onActivityStopped(" + layerCnt + "), " + activity);
            // The start is deferred 1000 ms and the count is checked again, so an app that returns
            // to the foreground within that second does not start the service.
            if (layerCnt <= 0) {
                // 延迟 1 秒后再启动服务
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed) {
                            // 再次确认没有可见的Activity、客户端仍在后台
                            if (layerCnt <= 0) {
                                Log.i(TAG, "to start service(" + layerCnt + ")");
                                start(activity);
                                didCallService = true;
                            }
                        }
                    }
                }, 100 * 10);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Log.i(TAG, "onActivityDestroyed: " + activity);
            // Only the destruction of the activity passed to init stops the service and blocks
            // later starts; other activities are only logged.
            if (ctxRef != null && ctxRef.get() == activity) {
                DaemonUtil.stop(activity);
                destroyed = true;
            }
        }
    }
}
