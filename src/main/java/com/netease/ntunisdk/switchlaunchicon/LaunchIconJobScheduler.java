/*
 * Schedules, runs and cancels a deferred launcher icon switch with Android's JobScheduler.
 * postDelayMission cancels any earlier job, then schedules one with a fixed id and a minimum
 * latency on DelaySwitchJobService, carrying the icon name and expected trigger time in its extras
 * and mirroring both into private SharedPreferences. Given a job's parameters,
 * scheduleDelayedSwitch waits three seconds on the main looper. The switch proceeds only if that
 * wait ran less than 300 ms late and isSwitchTime holds; switchIconIfNeeded then validates the
 * alias and switches. cancelMission and a completed switch both clear the saved prefs.
 */
package com.netease.ntunisdk.switchlaunchicon;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.text.TextUtils;

import java.util.Locale;

public class LaunchIconJobScheduler {
    private static final String tag = "com.netease.ntunisdk.switchlaunchicon.u";
    /**
     * One fixed id is used to schedule and to cancel, so this class keeps at most one delayed
     * switch job scheduled.
     */
    private static final int jobId = 114514;
    private static final String prefsName = "uni_switch_launch_icon_sp";
    private static final String iconNameKey = "icon_name";
    private static final String triggerTimeKey = "expect_trigger_time";
    /**
     * Sets the main-thread wait before the switch attempt, and is also the base of the lateness
     * check in DelayedSwitchRunnable.
     */
    private static final long executeDelayMillis = 3_000L;

    public interface SwitchCallback {
        void onJobFinished(JobParameters jobPara);
    }

    /**
     * A null callback is skipped, and any throw from it is swallowed so the error path itself
     * cannot fail.
     */
    private static void finishJob(JobParameters jobPara, SwitchCallback callback) {
        if (callback == null) return;
        try {
            callback.onJobFinished(jobPara);
        } catch (Throwable ignored) {}
    }

    /**
     * Stamps the runnable with the planned run time, now + 3000 ms. This method finishes the job
     * itself only if posting throws.
     */
    public static void scheduleDelayedSwitch(Context ctx, JobParameters jobPara, SwitchCallback callback) {
        try {
            long currentTime = System.currentTimeMillis();
            SliLog.logDebugAlways(tag, "executeSwitchIcon", currentTime);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new DelayedSwitchRunnable(
                ctx,
                jobPara,
                callback,
                currentTime + executeDelayMillis
            ), executeDelayMillis);
        } catch (Throwable e) {
            finishJob(jobPara, callback);
            SliLog.logError(tag, "executeSwitchIcon", e);
        }
    }

    /**
     * Carries the job's context, parameters and callback onto the main thread; scheduledTime is
     * the wall-clock time the run was planned for.
     */
    public static class DelayedSwitchRunnable implements Runnable {
        public final Context appContext;
        public final JobParameters jobParameters;
        public final SwitchCallback finishCallback;
        public final long scheduledTime;

        public DelayedSwitchRunnable(Context ctx, JobParameters jobPara, SwitchCallback callback, long containVal) {
            appContext = ctx.getApplicationContext();
            jobParameters = jobPara;
            finishCallback = callback;
            scheduledTime = containVal;
        }

        @Override
        public void run() {
            try {
                // E.g. planned for 10000 and run at 10250 gives offset 250, under 300, so the
                // switch runs; run at 10400 gives 400 and the switch is skipped.
                long offset = System.currentTimeMillis() - scheduledTime;
                SliLog.logDebugAlways(tag, "offset", offset);
                // only switch when the main thread ran close to the planned time
                if (offset < 300) {
                    runSwitchJob(appContext, jobParameters, finishCallback);
                }
            } catch (Throwable e) {
                // Throws from runSwitchJob, including those from trySwitchIconFromJob, land here
                // and still finish the job.
                finishJob(jobParameters, finishCallback);
                SliLog.logError(tag, "executeSwitchIcon", e);
            }
        }
    }

    /**
     * True only when ActivityLifecycleTracker reports neither a context activity name nor any
     * front activity.
     */
    private static boolean isSwitchTime() {
        return !ActivityLifecycleTracker.hasCtxActivityName() &&
            !ActivityLifecycleTracker.hasFrontActivities();
    }

    /**
     * Clears every key in the prefs file, not only the two job keys. apply writes asynchronously.
     */
    public static void clearJobPrefs(Context ctx) {
        try {
            SharedPreferences sp = ctx.getSharedPreferences(
                prefsName,
                Context.MODE_PRIVATE
            );
            SharedPreferences.Editor editor = sp.edit();
            editor.clear();
            editor.apply();
        } catch (Throwable e) {
            SliLog.logError(tag, "clearJobSp", e);
        }
    }

    /**
     * Splits a millisecond offset into hours, minutes, seconds and milliseconds: 3723456 gives
     * 01:02:03:456. Milliseconds also use %02d, so 5 prints as 05. A negative offset, from a job
     * that ran early, yields negative fields.
     */
    private static String formatDeviation(long offsetMillis) {
        long sec = offsetMillis / 1000;
        long hr = sec / 3600;
        sec %= 3600;
        long min = sec / 60;
        sec %= 60;
        return String.format(
            Locale.ROOT,
            "%02d:%02d:%02d:%02d",
            hr,
            min,
            sec,
            offsetMillis % 1000
        );
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void trySwitchIconFromJob(Context ctx, JobParameters jobPara) throws Throwable {
        if (!isSwitchTime()) {
            SliLog.logDebugAlways(tag, "trySwitchIcon", "not the right time");
            return;
        }
        PersistableBundle jobParaExtra = jobPara.getExtras();
        String iconName = jobParaExtra.getString(iconNameKey);
        long expectTriggerTime = jobParaExtra.getLong(triggerTimeKey);
        long offset = System.currentTimeMillis() - expectTriggerTime;
        String offsetStr = formatDeviation(offset);
        SliLog.logDebugAlways(tag, "trySwitchIcon", "deviation time: ", offsetStr);
        switchIconIfNeeded(ctx, iconName);
    }

    /**
     * Three gates: alias check, target among the aliases, and target not already current. A
     * failing gate only logs. Prefs are cleared after switchIconAndExit returns, whatever string
     * it returns.
     */
    public static void switchIconIfNeeded(Context ctx, String targetAlias) throws Throwable {
        String checkResult = LaunchIconUtil.checkAliasInfo(ctx);
        if (checkResult != null) {
            SliLog.logDebugAlways(tag, "trySwitchIcon", checkResult);
        } else if (!LaunchIconUtil.containsAliasIcon(targetAlias)) {
            SliLog.logDebugAlways(tag, "trySwitchIcon", "invalid icon name");
        } else {
            IconAlias latestIcon = LaunchIconUtil.getCurrentLaunchIconInfo(ctx);
            if (LaunchIconUtil.isSameIcon(targetAlias, latestIcon)) {
                SliLog.logDebugAlways(tag, "trySwitchIcon", "no need to switch");
            } else {
                LaunchIconUtil.switchIconAndExit(ctx, targetAlias, false, latestIcon);
                clearJobPrefs(ctx);
            }
        }
    }

    /**
     * The callback finishes the job only after a normal return. A throw skips it and reaches the
     * runnable's catch, which finishes the job instead.
     */
    private static void performSwitchJob(
        Context ctx,
        JobParameters jobPara,
        SwitchCallback callback
    ) throws Throwable {
        trySwitchIconFromJob(ctx, jobPara);
        if (callback != null) {
            callback.onJobFinished(jobPara);
        }
    }

    public static void runSwitchJob(
        Context ctx,
        JobParameters jobPara,
        SwitchCallback callback
    ) throws Throwable {
        performSwitchJob(ctx, jobPara, callback);
    }

    /**
     * Mirrors the scheduled job's icon name and trigger time for loadJobInfo; failures are only
     * logged.
     */
    public static void saveJobInfo(Context ctx, String iconName, long expectTriggerTime) {
        try {
            SharedPreferences sp = ctx.getSharedPreferences(
                prefsName,
                Context.MODE_PRIVATE
            );
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(iconNameKey, iconName);
            editor.putLong(triggerTimeKey, expectTriggerTime);
            editor.apply();
        } catch (Throwable e) {
            SliLog.logError(tag, "saveJobSp", e);
        }
    }

    /**
     * Returns null when nothing usable is saved: a missing or empty icon name, a trigger time of 0
     * or less, or a read failure.
     */
    public static SavedJobInfo loadJobInfo(Context ctx) {
        try {
            SharedPreferences sp = ctx.getSharedPreferences(
                prefsName,
                Context.MODE_PRIVATE
            );
            String iconName = sp.getString(iconNameKey, "");
            if (TextUtils.isEmpty(iconName)) return null;
            long expectTriggerTime = sp.getLong(triggerTimeKey, 0);
            if (expectTriggerTime <= 0) return null;
            SavedJobInfo info = new SavedJobInfo();
            info.iconName = iconName;
            info.triggerTime = expectTriggerTime;
            return info;
        } catch (Throwable e) {
            SliLog.logError(tag, "loadJobSp", e);
            return null;
        }
    }

    public static String postDelayMission(
        Context ctx,
        long delayTimeS,
        String iconName
    ) {
        // Returns null on success, or else an error string. Below API 21 nothing is scheduled.
        // delayTimeS is in seconds: 60 becomes 60000 ms of minimum latency and an expected trigger
        // of now + 60000. Prefs are saved only when schedule returns RESULT_SUCCESS.
        String errorMsg;
        try {
            //noinspection ConstantConditions
            if (Build.VERSION.SDK_INT < 21) {
                errorMsg = "devices below Android 5 are not supported";
            } else {
                JobScheduler jobScheduler = (JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                // Cancelling first also clears the saved prefs, so a failed schedule leaves no
                // earlier record behind.
                cancelMission(ctx, jobScheduler);
                long delayTimeMs = delayTimeS * 1000L;
                PersistableBundle jobPara = new PersistableBundle();
                jobPara.putString(iconNameKey, iconName);
                long expectTriggerTime = System.currentTimeMillis() + delayTimeMs;
                jobPara.putLong(triggerTimeKey, expectTriggerTime);

                ComponentName cn = new ComponentName(ctx, DelaySwitchJobService.class);
                JobInfo.Builder builder = new JobInfo.Builder(jobId, cn)
                    .setMinimumLatency(delayTimeMs)
                    .setExtras(jobPara);
                int res = jobScheduler.schedule(builder.build());
                if (res != JobScheduler.RESULT_SUCCESS) {
                    errorMsg = "failed to schedule";
                } else {
                    saveJobInfo(
                        ctx,
                        iconName,
                        expectTriggerTime
                    );
                    errorMsg = null;
                }
            }
        } catch (Throwable e) {
            SliLog.logError(tag, "postDelayMission", e);
            errorMsg = String.valueOf(e);
        }
        return errorMsg;
    }

    public static String cancelPendingMission(Context ctx) {
        return cancelMission(ctx, null);
    }

    /**
     * Reuses the given scheduler, or looks one up when it is null. Returns null on success, or the
     * exception text on failure.
     */
    public static String cancelMission(Context ctx, JobScheduler scheduler) {
        String errMsg;
        try {
            //noinspection ConstantConditions
            if (Build.VERSION.SDK_INT < 21) {
                errMsg = "devices below Android 5 are not supported";
            } else {
                JobScheduler jobScheduler = scheduler;
                if (jobScheduler == null) {
                    jobScheduler = (JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                }
                //noinspection ConstantConditions
                jobScheduler.cancel(jobId);
                clearJobPrefs(ctx);
                errMsg = null;
            }
        } catch (Throwable e) {
            SliLog.logError(tag, "cancelMission", e);
            errMsg = String.valueOf(e);
        }
        return errMsg;
    }
}
