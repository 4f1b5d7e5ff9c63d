/*
 * Counts live and started activities in each process and, when an activity is stopped or
 * destroyed, decides whether to switch the launcher icon. listenForegroundStatus must run first:
 * it stores the application and the process flag and registers the lifecycle callbacks that drive
 * the per-instance atomic counters. The main process writes its counts straight into static
 * fields. Other processes broadcast theirs to EventReceiver, which stores them as the sub-process
 * counts. Only the main process acts on the combined counts. No started activity anywhere triggers
 * a BACKGROUND switch. No live activity anywhere, plus a destroyed activity matching
 * ctxActivityName and ctxActivityHashCode, triggers an EXIT switch.
 */
package com.netease.ntunisdk.switchlaunchicon;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * @Description Activity生命周期监听
 */
public class ActivityLifecycleTracker {

    private static final String TAG = "a";

    /**
     * Raised in onActivityCreated and lowered in checkActivityDestroyed, so it holds this
     * process's created-but-not-destroyed activities.
     */
    private final AtomicInteger activityCount = new AtomicInteger(0);
    /**
     * Raised on start and lowered on stop; it holds this process's activities that are currently
     * started.
     */
    private final AtomicInteger frontActivityCount = new AtomicInteger(0);
    private Application application;
    /**
     * Stays false, and no callbacks are registered, when ProcessUtil cannot tell whether this is
     * the main process.
     */
    private boolean isMainProcess;

    /**
     * These static helpers forward to the private instance methods and counters; the lifecycle
     * callbacks go through them.
     */
    public static void onActivityStopped2(ActivityLifecycleTracker activityLifecycleTracker, Activity activity) {
        activityLifecycleTracker.checkActivityStopped(activity);
    }

    public static void onActivityDestroyed2(ActivityLifecycleTracker activityLifecycleTracker, Activity activity) {
        activityLifecycleTracker.checkActivityDestroyed(activity);
    }

    public static AtomicInteger getActivityCount(ActivityLifecycleTracker activityLifecycleTracker) {
        return activityLifecycleTracker.activityCount;
    }

    public static AtomicInteger getFrontActivityCount(ActivityLifecycleTracker activityLifecycleTracker) {
        return activityLifecycleTracker.frontActivityCount;
    }

    public static void dispatchActivityCount(ActivityLifecycleTracker activityLifecycleTracker, int activityCount) {
        activityLifecycleTracker.notifyMainProcessActivityCount(activityCount);
    }

    public static void dispatchFrontActivityCount(ActivityLifecycleTracker activityLifecycleTracker, int frontActivityCount) {
        activityLifecycleTracker.notifyMainProcessFrontCount(frontActivityCount);
    }

    /**
     * Identify the one activity whose destruction, with no activities left in any process,
     * triggers the EXIT switch. Both must be non-null before checkActivityDestroyed compares them.
     */
    public static String ctxActivityName;
    public static Integer ctxActivityHashCode;

    /**
     * True only when the name is neither null nor empty.
     */
    public static boolean hasCtxActivityName() {
        return !TextUtils.isEmpty(ctxActivityName);
    }

    /**
     * Reads both front counts under LOCK, so a concurrent setter cannot land halfway through the
     * check.
     */
    public static boolean hasFrontActivities() {
        synchronized (LOCK) {
            return mainProcessFrontActivityCount > 0 || subProcessFrontActivityCount > 0;
        }
    }

    public static boolean noMainOrSubActivities() {
        synchronized (LOCK) {
            return mainProcessActivityCount == 0 && subProcessActivityCount == 0;
        }
    }

    /**
     * Guards the four static counts below; every setter and combined check takes it.
     */
    private static final Object LOCK = new Object();

    private static int mainProcessActivityCount = 0;
    private static int mainProcessFrontActivityCount = 0;
    /**
     * One pair of values covers all non-main processes, and each received broadcast replaces it.
     */
    private static int subProcessActivityCount = 0;
    private static int subProcessFrontActivityCount = 0;

    /**
     * 通知主进程 Activity 数量
     *
     * @param activityCount Activity 数量
     */
    private void notifyMainProcessActivityCount(int activityCount) {
        // In the main process the count goes straight into the static field. Otherwise it is
        // broadcast to EventReceiver with only ACTIVITY_COUNT set, so the receiver reads the
        // missing front extra as -1 and leaves that value alone.
        try {
            if (isMainProcess) {
                setMainProcessActivityCount(activityCount);
            } else {
                // The intent names EventReceiver by class, so it reaches only that receiver in
                // this application.
                final Intent intent = new Intent(application, EventReceiver.class);
                intent.putExtra("method", "sub_p_activities");
                intent.putExtra("ACTIVITY_COUNT", activityCount);
                application.sendBroadcast(intent);
                Log.d(TAG, "Sli/notifyMainProcessActivityCount -> activityCount: " + activityCount);
            }
        } catch (Throwable t) {
            Log.e(TAG, "Sli/notifyMainProcessActivityCount -> t: " + t);
        }
    }

    /**
     * 通知主进程 Front Activity 数量
     *
     * @param frontActivityCount Front Activity 数量
     */
    private void notifyMainProcessFrontCount(int frontActivityCount) {
        // Mirrors notifyMainProcessActivityCount but sends only FRONT_ACTIVITY_COUNT, leaving the
        // sub-process activity count untouched on the receiving side.
        try {
            if (isMainProcess) {
                setMainProcessFrontCount(frontActivityCount);
            } else {
                final Intent intent = new Intent(application, EventReceiver.class);
                intent.putExtra("method", "sub_p_activities");
                intent.putExtra("FRONT_ACTIVITY_COUNT", frontActivityCount);
                application.sendBroadcast(intent);
                Log.d(TAG, "Sli/notifyMainProcessFrontCount -> frontActivityCount: " + frontActivityCount);
            }
        } catch (Throwable t) {
            Log.e(TAG, "Sli/notifyMainProcessFrontCount -> t: " + t);
        }
    }

    /**
     * 设置主进程Activity数量
     *
     * @param count Activity 数量
     */
    public static void setMainProcessActivityCount(int count) {
        // Overwrites rather than adds, so callers must pass the full current count.
        synchronized (LOCK) {
            mainProcessActivityCount = count;
        }
    }

    /**
     * 设置主进程Front Activity 数量
     *
     * @param count Front Activity 数量
     */
    public static void setMainProcessFrontCount(int count) {
        synchronized (LOCK) {
            mainProcessFrontActivityCount = count;
        }
    }

    /**
     * 设置子进程Activity 数量
     *
     * @param count Activity 数量
     */
    public static void setSubProcessActivityCount(int count) {
        synchronized (LOCK) {
            subProcessActivityCount = count;
        }
    }

    /**
     * 设置子进程Front Activity 数量
     *
     * @param count Front Activity 数量
     */
    public static void setSubProcessFrontCount(int count) {
        synchronized (LOCK) {
            subProcessFrontActivityCount = count;
        }
    }

    /**
     * 监听前后台状态
     *
     * @param app 应用程序
     */
    public void listenForegroundStatus(Application app) {
        // Must run once per process before any counting happens. Any failure is logged and
        // swallowed, which leaves the tracker unregistered.
        try {
            SliLog.logDebug(TAG, "listenForegroundStatus");
            this.application = app;

            // Runs before the process check, so LaunchIconSwitcher gets the context even when
            // detection later fails.
            LaunchIconSwitcher.setAppContext(app);

            final Boolean isMainProcess = ProcessUtil.isMainProcess(app);
            // A null answer means the process role is unknown; returning here skips registration,
            // so this process never reports counts.
            if (isMainProcess == null) {
                return;
            }
            this.isMainProcess = isMainProcess;
            Log.d(TAG, "Sli/listenForegroundStatus -> isMainProcess: " + this.isMainProcess);

            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // incrementAndGet returns the new value, so the first created activity reports
                    // 1.
                    dispatchActivityCount(ActivityLifecycleTracker.this, getActivityCount(ActivityLifecycleTracker.this).incrementAndGet());
                }

                public void onActivityStarted(Activity activity) {
                    dispatchFrontActivityCount(ActivityLifecycleTracker.this, getFrontActivityCount(ActivityLifecycleTracker.this).incrementAndGet());
                }

                // Resume and pause are ignored; foreground state is judged only by start and stop.
                public void onActivityResumed(@SuppressWarnings("unused") Activity activity) {
                }

                public void onActivityPaused(@SuppressWarnings("unused") Activity activity) {
                }

                public void onActivityStopped(Activity activity) {
                    onActivityStopped2(ActivityLifecycleTracker.this, activity);
                }

                public void onActivitySaveInstanceState(@SuppressWarnings("unused") Activity activity, @SuppressWarnings("unused") Bundle outState) {
                }

                public void onActivityDestroyed(Activity activity) {
                    onActivityDestroyed2(ActivityLifecycleTracker.this, activity);
                }
            });
        } catch (Throwable t) {
            SliLog.logError(TAG, "listenForegroundStatus", t);
        }
    }

    /**
     * Decrements and reports first, so in the main process the static main front count is already
     * current when hasFrontActivities reads it.
     */
    private void checkActivityStopped(Activity activity) {
        try {
            // Front Activity不存在的情况，说明不在前台
            notifyMainProcessFrontCount(getFrontActivityCount(ActivityLifecycleTracker.this).decrementAndGet());
            // Non-main processes only report their counts; the icon decision happens solely in the
            // main process.
            if (!isMainProcess) {
                return;
            }

            // These local copies are read without LOCK and serve only the debug log lines.
            final int mainProcessFrontActivityCount = ActivityLifecycleTracker.mainProcessFrontActivityCount;
            SliLog.logDebug(TAG, "checkActivityStopped", "mainProcessFrontActivityCount: ", mainProcessFrontActivityCount);

            final int subProcessFrontActivityCount = ActivityLifecycleTracker.subProcessFrontActivityCount;
            SliLog.logDebug(TAG, "checkActivityStopped", "subProcessFrontActivityCount: ", subProcessFrontActivityCount);

            // Example: main front count drops from 1 to 0 while the sub-process count is 0, so no
            // front activity remains and the icon switches with reason BACKGROUND.
            if (!hasFrontActivities()) {
                LaunchIconSwitcher.switchIcon(activity, ActivityExitInfo.ExitReason.BACKGROUND);
            }
        } catch (Throwable t) {
            SliLog.logError(TAG, "checkActivityStopped", t);
        }
    }

    private void checkActivityDestroyed(Activity activity) {
        try {
            SliLog.logDebug(TAG, "checkActivityDestroyed");
            // 当前Activity已经要销毁了，减1.
            final int activityCount = getActivityCount(ActivityLifecycleTracker.this).decrementAndGet();
            notifyMainProcessActivityCount(activityCount);
            if (!isMainProcess) {
                return;
            }
            final int mainProcessActivityCount = ActivityLifecycleTracker.mainProcessActivityCount;
            SliLog.logDebug(TAG, "checkActivityDestroyed", "mainProcessActivityCount: ", mainProcessActivityCount);

            final int subProcessActivityCount = ActivityLifecycleTracker.subProcessActivityCount;
            SliLog.logDebug(TAG, "checkActivityDestroyed", "subProcessActivityCount: ", subProcessActivityCount);

            // Requires both the main and the sub-process live counts to be zero, so an activity
            // left open in another process blocks the EXIT switch.
            if (noMainOrSubActivities()) {
                if (ActivityLifecycleTracker.ctxActivityName != null && ActivityLifecycleTracker.ctxActivityHashCode != null) {
                    final String activityName = activity.getClass().getName();
                    final int activityHashCode = activity.hashCode();
                    SliLog.logDebug(TAG, "checkActivityDestroyed", "activityName: ", activityName);
                    SliLog.logDebug(TAG, "checkActivityDestroyed", "activityHashCode: ", activityHashCode);
                    // Matches both class name and hashCode, so another instance of the same
                    // activity class does not trigger EXIT.
                    if (ActivityLifecycleTracker.ctxActivityName.equals(activityName) && ActivityLifecycleTracker.ctxActivityHashCode.intValue() == activityHashCode) {
                        LaunchIconSwitcher.switchIcon(activity, ActivityExitInfo.ExitReason.EXIT);
                    }
                } else {
                    SliLog.logDebug(TAG, "checkActivityDestroyed", "ctxActivityName or ctxActivityHashCode is null");
                }
            }
        } catch (Throwable t) {
            SliLog.logError(TAG, "checkActivityDestroyed", t);
        }
    }

    public ActivityLifecycleTracker() {
    }
}
