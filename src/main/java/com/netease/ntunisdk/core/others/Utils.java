/*
 * Static Android helpers for permission checks, status bar height, class presence, external
 * storage readiness and activity launching. openBrowser builds a VIEW intent and passes it to
 * startActivity, which can first confirm that some activity resolves it. isSdCardReady relies on
 * checkSelfPermission, which in turn reads getTargetSdkVersion to pick its API.
 */
package com.netease.ntunisdk.core.others;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.netease.ntunisdk.core.logs.LoggingCore;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;

public class Utils {

    public static boolean checkSelfPermission(Context context, String permission) {
        try {
            int targetSdkVersion = getTargetSdkVersion(context);
            // Apps targeting 23 or higher use the runtime permission result. Lower targets use
            // PermissionChecker, which also takes app-op state into account. A failed target
            // lookup returns 0 and so takes the second branch, and any exception yields false.
            if (targetSdkVersion >= 23) {
                return ContextCompat.checkSelfPermission(context,
                        permission) == PackageManager.PERMISSION_GRANTED;
            } else {
                return PermissionChecker
                        .checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            }
        } catch (Throwable e) {

        }

        return false;
    }

    public static int getStatusBarHeight(Context context, int defaultHeight) {
        int height = defaultHeight;
        try {
            Resources resources = context.getResources();
            // Looks up the platform's own status_bar_height dimension. An id of 0 means it was not
            // found, and the default is kept.
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                height = resources.getDimensionPixelSize(resourceId);
            }
        } catch (Throwable e) {

        }
        return height;
    }

    public static int getTargetSdkVersion(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            return applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            LoggingCore.logStacktrace(e);
        } catch (Exception e) {
            LoggingCore.logStacktrace(e);
        }

        return 0;
    }

    /**
     * 是否集成了某个第三方模块
     *
     * @param className: 某个类的包名
     * @return 是否
     */
    public static boolean isClassInstalled(String className) {
        try {
            // Class.forName also runs the class's static initializer. Any Throwable, such as a
            // missing class or a linkage error, counts as not installed.
            if (Class.forName(className) == null) {
                return false;
            } else {
                return true;
            }
        } catch (Throwable e) {

        }
        return false;
    }

    public static boolean isSdCardReady(Context context) {
        // 检查是否有读写SDCard的权限
        if (!Utils.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return false;
        }

        // Reached only with write permission granted; MEDIA_MOUNTED means mounted with read and
        // write access.
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    public static boolean openBrowser(Activity activity, String url) {
        Intent it = new Intent(Intent.ACTION_VIEW);
        try {
            // A null url makes Uri.parse throw, which is logged and gives false.
            it.setData(Uri.parse(url));
            return startActivity(activity, it, true);
        } catch (NullPointerException e) {
            LoggingCore.logStacktrace(e);
        } catch (Exception e) {
            LoggingCore.logStacktrace(e);
        }

        return false;
    }

    public static boolean startActivity(Context context, Intent intent, boolean check) {
        boolean openfail = true;
        // With check set, nothing is launched unless some activity matches the intent under
        // MATCH_DEFAULT_ONLY. A null context or intent also gives false.
        if (context != null && intent != null
                && (!check || context.getPackageManager().resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY) != null)) {
            try {
                // True is returned only when this hand-off to HookManager returns without
                // throwing.
                HookManager.startActivity(context, intent);
                openfail = false;
            } catch (ActivityNotFoundException e) {
                LoggingCore.logStacktrace(e);
            } catch (Exception e) {
                LoggingCore.logStacktrace(e);
            }
        }
        return !openfail;
    }

}
