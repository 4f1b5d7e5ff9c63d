/*
 * When the device finishes booting, reloads the saved icon-switch job and posts it again with the
 * time still left before its trigger time, so a pending switch is not lost across a restart.
 */
package com.netease.ntunisdk.switchlaunchicon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
  public static final String LOG_TAG = BootReceiver.class.getName();

  @Override
  public void onReceive(Context context, Intent intent) {
    try {
      if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
        // 开机后重新发布已保存的切换图标任务
        SliLog.logDebugAlways(LOG_TAG, "ACTION_BOOT_COMPLETED");
        SavedJobInfo jobInfo = LaunchIconJobScheduler.loadJobInfo(context);
        if (jobInfo != null) {
          long triggerDelay = jobInfo.triggerTime - System.currentTimeMillis();
          if (triggerDelay <= 0) {
            // 已过触发时间时，延迟 3 秒后执行
            triggerDelay = 3000;
          }
          // The delay is cut to whole seconds. The 3000 ms fallback becomes 3 seconds, and 4500 ms
          // left becomes 4.
          long delaySeconds = triggerDelay / 1000;
          LaunchIconJobScheduler.postDelayMission(context, delaySeconds, jobInfo.iconName);
        }
      }
    } catch (Throwable throwable) {
      // don't report
    }
  }
}
