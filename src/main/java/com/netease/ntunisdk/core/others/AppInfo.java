/*
 * Caches facts about the host app in a lazily created singleton. init reads the package name,
 * version code and name, target SDK and app label from the package manager. The getters only
 * return those cached values, so init must run first or they stay null or zero. Two icon helpers
 * look up an app's launcher icon and render a drawable into a bitmap.
 */
package com.netease.ntunisdk.core.others;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

public class AppInfo {

    private static AppInfo instance;

    private String appName;
    private Context context;
    private String packageName;
    private String version;
    private String versionName;
    private int versionCode;
    private int targetSdkVersion;

    //是否把Android Q的标志位打开
    private boolean androidQ = false;
    //target 29
    private boolean target29 = false;

    private AppInfo() {

    }

    /**
     * Renders at the drawable's intrinsic size. Opaque drawables get RGB_565, which has no alpha,
     * and all others get ARGB_8888. A drawable without an intrinsic size reports -1, and
     * createBitmap throws for that size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap
                .createBitmap(w, h, drawable.getOpacity() != PixelFormat.OPAQUE
                        ? Config.ARGB_8888 : Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Returns null for a null context, an empty package name, or any lookup failure such as a
     * package that is not installed.
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.
                    getApplicationInfo(packageName, 0);
            Drawable appIcon = applicationInfo.loadIcon(packageManager);
            return appIcon;
        } catch (Exception e) {

        }
        return null;
    }

    public static AppInfo getInstance() {
        if (instance == null) {
            synchronized (AppInfo.class) {
                if (instance == null) {
                    instance = new AppInfo();
                }
            }
        }

        return instance;
    }

    /**
     * Any failure is caught and yields null, including a null icon from the lookup or an icon with
     * no intrinsic size. Before init the context is null, so the lookup also gives null here.
     */
    public Bitmap getAppIcon() {
        try {
            return drawableToBitmap(getAppIcon(context, packageName));
        } catch (Throwable e) {

        }
        return null;
    }

    public String getAppName() {
        return appName;
    }

    public Context getContext() {
        return context;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersion() {
        return version;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void init(Context context) {

        // An Activity is swapped for its application context so the singleton does not keep an
        // Activity alive.
        if (context instanceof Activity) {
            this.context = context.getApplicationContext();
        } else {
            this.context = context;
        }

        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            packageName = packageInfo.packageName;
            version = String.valueOf(packageInfo.versionCode);
            // String.valueOf turns a null versionName into the text "null" rather than null.
            versionName = String.valueOf(packageInfo.versionName);
            versionCode = packageInfo.versionCode;
            targetSdkVersion = packageInfo.applicationInfo.targetSdkVersion;
            // androidQ follows the device's API level, while target29 follows the app's manifest
            // target; API 29 is Android 10.
            androidQ = Build.VERSION.SDK_INT >= 29;
            target29 = targetSdkVersion >= 29;
        } catch (Exception e) {
            // On failure the strings become empty and the app is treated as targeting 28 on an API
            // 29+ device. versionCode keeps whatever it already held.
            packageName = "";
            version = "";
            versionName = "";
            targetSdkVersion = 28;
            androidQ = true;
            target29 = false;
        }

        try {
            appName = (String) context.getPackageManager()
                    .getApplicationLabel(context.getApplicationInfo());
        } catch (Exception e) {
            appName = "";
        }
    }

    public boolean isAndroidQ() {
        return androidQ;
    }

    public boolean isExtraStorageReady() {
        // False until init has supplied a context; after that it needs storage write permission
        // and mounted media.
        return context == null ? false : Utils.isSdCardReady(context);
    }

    /**
     * 获取targetSdkVersion是否是>=29的, app包清单中
     */
    public boolean isTarget29() {
        return target29;
    }

}
