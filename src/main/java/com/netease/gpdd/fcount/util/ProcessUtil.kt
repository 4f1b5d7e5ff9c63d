/*
 * Decides whether the current process is the app's main one by comparing its name with the package
 * name.
 */
package com.netease.gpdd.fcount.util

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process

/**
 * Whether this process is the app's main one (its name is the package name). An unknown name
 * counts as main.
 */
fun isMainProcess(context: Context): Boolean {
    // API 28 and later ask Application directly; older versions search the running processes for
    // this pid.
    val name = if (Build.VERSION.SDK_INT >= 28) {
        Application.getProcessName()
    } else {
        (context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)
            ?.runningAppProcesses
            ?.firstOrNull { it.pid == Process.myPid() }
            ?.processName
    }
    // A secondary process named like pkg:remote differs from pkg, so it is not main.
    return name == null || name == context.packageName
}
