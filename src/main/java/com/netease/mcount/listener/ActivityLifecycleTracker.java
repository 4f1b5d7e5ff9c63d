/*
 * Keeps the views of each matching foreground activity hooked for event tracking. The constructor
 * registers the event listener with the ViewEventHooker singleton under this appKey and libTag. On
 * resume, an activity whose tracker helper carries the same keys and is not ignored gets a global
 * layout listener on its decor view. That listener hands the whole tree to
 * ViewEventHooker.hookView on every layout pass. On pause the listener is taken off again using
 * the copy kept in layoutListeners, and the other lifecycle callbacks do nothing.
 */
package com.netease.mcount.listener;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import com.netease.mcount.device.MCountUtils;
import com.netease.mcount.tracker.TrackerManager;

import java.util.HashMap;

/**
 * Activity生命周期监听器，用于注册/移除Activity视图层级的监听
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Keyed by activity so the exact listener added in registerLayoutListener can be removed on
     * pause; an entry exists only between a matching resume and the next pause.
     */
    private HashMap<Activity, ViewTreeObserver.OnGlobalLayoutListener> layoutListeners;
    private String appKey;
    private String libTag;

    public ActivityLifecycleTracker(String appKey, String libTag, ViewEventListener viewEventsTriggeredListener) {
        this.appKey = appKey;
        this.libTag = libTag;
        layoutListeners = new HashMap<>();
        // Hooking depends on this registration: ViewEventHooker.hookView looks the handler up by
        // the same appKey and libTag and returns early when none is found.
        ViewEventHooker.getInstance().registerHandler(appKey, libTag, viewEventsTriggeredListener);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // An activity is tracked only when a helper exists, its appKey and libTag equal this
        // tracker's, and it is not ignored, so trackers with different keys each hook only their
        // own activities.
        ITrackerHelper helper = TrackerManager.getInstance().getHelper((Context) activity);
        if (helper != null) {
            if (appKey != null && appKey.equals(helper.getAppKey())) {
                if (libTag != null && libTag.equals(helper.getLibTag())) {
                    if (!helper.isIgnored()) {
                        MCountUtils.logDebug(appKey, libTag, "onResume: pageName = " + helper.getTrackName(activity));

                        registerLayoutListener(activity);
                    }
                }
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        unregisterLayoutListener(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * 移除Activity的ViewTree的GlobalLayout监听器
     */
    private void unregisterLayoutListener(Activity activity) {
        // Removing from the map first means a second pause, or a pause of an activity that was
        // never registered, finds null and does nothing.
        ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = layoutListeners.remove(activity);
        if (globalLayoutListener != null) {
            try {
                Window window = activity.getWindow();
                final View decor = window.getDecorView();
                ViewTreeObserver treeObserver = decor.getViewTreeObserver();
                // removeOnGlobalLayoutListener exists from API 16; older releases only offer
                // removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= 16) {
                    treeObserver.removeOnGlobalLayoutListener(globalLayoutListener);
                } else {
                    treeObserver.removeGlobalOnLayoutListener(globalLayoutListener);
                }
            } catch (Exception e) {
                MCountUtils.logException(e);
            }
        }
    }

    /**
     * 为Activity的ViewTree设置一个GlobalLayout监听器
     */
    private void registerLayoutListener(Activity activity) {
        final Window window = activity.getWindow();
        final View decor = window.getDecorView();
        ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every global layout pass of the window, so views added or shown after
                // resume get hooked too; the hooker skips views that already carry its proxies.
                ViewEventHooker.getInstance().hookView(appKey, libTag, decor);
            }
        };
        layoutListeners.put(activity, globalLayoutListener);
        decor.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

}
