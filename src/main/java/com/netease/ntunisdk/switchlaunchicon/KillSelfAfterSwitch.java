/*
 * Ends the current process after an icon switch, either when forced or when SDK properties allow
 * it. Errors are logged and swallowed.
 */
package com.netease.ntunisdk.switchlaunchicon;

import android.os.Build;

import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.SdkMgr;

/**
 * @Description 切换后自身进程退出
 */

public class KillSelfAfterSwitch {

    private static final String TAG = KillSelfAfterSwitch.class.getSimpleName();

    public static void killSelfAfterSwitch(boolean force) {
        try {
            boolean shouldKill = false;

            if (force) {
                shouldKill = true;
            } else {
                GamerInterface gameInterface = SdkMgr.getInst();
                if (gameInterface == null) {
                    // When not forced and no SDK instance exists, it returns without killing.
                    return;
                }

                // The Q property counts only on API 29 and above. For example, on API 28 with that
                // property at 1 and the general one at 0, the process is not killed.
                boolean allowKillA = Build.VERSION.SDK_INT >= 29 && gameInterface.getPropInt("SWITCH_LAUNCH_ICON_EXIT_IMMEDIATELY_Q", 0) == 1;
                SliLog.logDebug(TAG, "killSelfAfterSwitch", "killSelfAfterSwitch: ", allowKillA);

                boolean allowKillB = gameInterface.getPropInt("SWITCH_LAUNCH_ICON_EXIT_IMMEDIATELY", 0) == 1;
                shouldKill = allowKillB || allowKillA;
            }

            // 杀掉自身进程
            SliLog.logDebug(TAG, "killSelfAfterSwitch", "killSelfAfterSwitch: ", shouldKill);
            if (shouldKill) {
                // killProcess targets this process's own pid; System.exit(0) follows as a second
                // way to stop.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        } catch (Throwable t) {
            SliLog.logError(TAG, "killSelfAfterSwitch", t);
        }
    }
}
