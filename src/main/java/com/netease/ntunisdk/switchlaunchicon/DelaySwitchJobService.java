/*
 * Runs as a scheduled job that hands each start to LaunchIconJobScheduler.scheduleDelayedSwitch,
 * with itself as the callback, and ends the job when that callback reports completion.
 */
package com.netease.ntunisdk.switchlaunchicon;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

/**
 * 延迟切换图标JobService
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class DelaySwitchJobService extends JobService implements LaunchIconJobScheduler.SwitchCallback {

    @Override
    public boolean onStartJob(JobParameters params) {
        LaunchIconJobScheduler.scheduleDelayedSwitch(this, params, this);
        // Returning true keeps the job active after this method returns, until jobFinished is
        // called from onJobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False means a job stopped early is not rescheduled.
        return false;
    }

    @Override
    public void onJobFinished(JobParameters params) {
        try {
            // The false argument asks the system not to reschedule this job.
            jobFinished(params, false);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
