/*
 * Tells whether the code runs in the app's main process by comparing the current process name with
 * the package name.
 */
package com.netease.ntunisdk.switchlaunchicon;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import java.util.List;

public class ProcessUtil {
  public static final String LOG_TAG = "ProcessUtil";

  /**
   * 通过 ActivityManager 获取运行的 processes，再找到 pid 相同的 processName。
   */
  public static String getCurrentProcessName(Context context) {
    int pid = android.os.Process.myPid();
    ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = mActivityManager.getRunningAppProcesses();
    // getRunningAppProcesses can return null, and then no name is found.
    if (runningAppProcesses == null) {
      return null;
    }
    for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
      if (appProcess.pid == pid) {
        return appProcess.processName;
      }
    }
    return null;
  }

  public static Boolean isMainProcess(Context context) {
    try {
      String processName;
      // API 28 added Application.getProcessName, which avoids asking the ActivityManager.
      if (Build.VERSION.SDK_INT >= 28) {
        processName = Application.getProcessName();
      } else {
        processName = getCurrentProcessName(context);
      }
      SliLog.logDebug(LOG_TAG, "isMainProcess", "processName: ", processName);
      // A null process name gives false. This method returns null only when an exception is
      // thrown, so callers must handle true, false and null.
      return context.getPackageName().equals(processName);
    } catch (Throwable throwable) {
      SliLog.logError(LOG_TAG, "isMainProcess", throwable);
      return null;
    }
  }
}
