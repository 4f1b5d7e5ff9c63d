/*
 * Process-wide holder that shows a guide view after a delay, or hides it. The caller sets
 * activity, guideView and delaySeconds before start. A java.util.Timer fires on its own thread,
 * and every visibility change is posted to the activity's UI thread. shownLabel records that the
 * guide is due, so leaving a web page can bring it back.
 */
package com.netease.mobile.link;

import android.app.Activity;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public final class NonForceGuideTimer {

    public Timer timer;
    public int delaySeconds;
    public Activity activity;
    public View guideView;
    public boolean onWebPage;
    public boolean shownLabel;

    /**
     * Double-checked locking: the volatile field makes the instance built inside the lock visible
     * to threads that read it without the lock.
     */
    public static volatile NonForceGuideTimer instance;

    public static NonForceGuideTimer getInstance() {
        if (instance == null) {
            synchronized (NonForceGuideTimer.class) {
                if (instance == null) {
                    instance = new NonForceGuideTimer();
                }
            }
        }
        return instance;
    }

    public void setGuideVisibility(final int visibility) {
        // Nothing is posted when the activity is gone; isActivityAlive also drops the stored
        // activity and view in that case.
        if (isActivityAlive()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (guideView != null) {
                        guideView.setVisibility(visibility);
                        if (visibility == View.VISIBLE) {
                            shownLabel = true;
                        }
                    }
                }
            });
        }
    }

    public void setOnWebPage(boolean onWebPage) {
        Logger2.debug("MobileLink", "NonForceGuideTimer setOnWebPage " + onWebPage);
        // This acts only on a real change while a guide view exists. For example, after the guide
        // was shown, setOnWebPage(true) hides it and setOnWebPage(false) shows it again.
        if (guideView != null && this.onWebPage != onWebPage) {
            this.onWebPage = onWebPage;
            // 引导已显示过时，随Web页面切换隐藏或显示
            if (shownLabel) {
                setGuideVisibility(onWebPage ? View.GONE : View.VISIBLE);
            }
        }
    }

    public boolean isActivityAlive() {
        // A finishing or invalid activity clears both references, so later calls find no view and
        // do nothing.
        if (UiUtils.isActivityInvalid(activity)) {
            Logger2.debug("MobileLink", "NonForceGuideTimer mActivity is finishing, reset.");
            activity = null;
            guideView = null;
            return false;
        }
        return true;
    }

    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void start() {
        synchronized (this) {
            Logger2.debug("MobileLink", "NonForceGuideTimer start");
            // Any earlier countdown is cancelled first, so calling start twice leaves only one
            // pending task.
            cancelTimer();
            if (isActivityAlive()) {
                // With a delay of zero or less, the guide is shown at once with no timer.
                if (delaySeconds <= 0L) {
                    setGuideVisibility(View.VISIBLE);
                } else {
                    timer = new Timer();
                    TimerTask taskInstance = new TimerTask() {
                        @Override
                        public void run() {
                            // If the delay ends while a web page is open, the guide is only marked
                            // as due; setOnWebPage(false) shows it later.
                            if (onWebPage) {
                                Logger2.debug("MobileLink", "NonForceGuideTimer current is OnWebPage, just set a label");
                                shownLabel = true;
                            } else {
                                setGuideVisibility(View.VISIBLE);
                            }
                            cancelTimer();
                        }
                    };
                    // Seconds are turned into milliseconds; for example, a delaySeconds of 5
                    // schedules the task after 5000 ms.
                    timer.schedule(taskInstance, delaySeconds * 1000L);
                }
            }
        }
    }

    public void stop() {
        synchronized (this) {
            Logger2.debug("MobileLink", "NonForceGuideTimer stop");
            // stop makes the view INVISIBLE and resets both flags, so a later setOnWebPage cannot
            // show the guide again until the next start.
            setGuideVisibility(View.INVISIBLE);
            cancelTimer();
            onWebPage = false;
            shownLabel = false;
        }
    }
}
