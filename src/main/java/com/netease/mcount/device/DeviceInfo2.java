/*
 * Static helpers that gather device, app and network attributes as strings or numbers for
 * reporting. Most read Android APIs afresh on each call; app version code, carrier name and
 * install time are kept in static fields after the first lookup. Failures are caught and turned
 * into fallback values such as `""`, `"-1"` or 0 rather than thrown. `getNetworkStatusCode`
 * combines DeviceIdentity's bridged network info with `MCountUtils`' Wi-Fi check, and `isRooted`
 * inspects `su` binaries by running `ls`.
 */
package com.netease.mcount.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.LocaleList;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Locale;

public class DeviceInfo2 {
    /**
     * Null (or 0 for `installTime`) means "not looked up yet". The two string caches also store
     * `""` after a failure, so they never retry.
     */
    private static String appVersionCode = null;
    private static String carrierName = null;
    private static long installTime = 0;

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getOsName() {
        return "Android";
    }

    /**
     * Any `Throwable` (missing service, null display) yields `""` instead of a `"widthxheight"`
     * string such as `"1080x2340"`.
     */
    public static String getResolution(Context context) {
        try {
            WindowManager wm = (WindowManager) context.getSystemService("window");
            Display display = wm.getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;
            return width + "x" + height;
        } catch (Throwable th) {
            MCountUtils.logMessage("Device resolution cannot be determined");
            return "";
        }
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * On API 24+ the first entry of the user's locale list is used. The result has the form
     * `"en-US"`, and a locale without a country gives `"en-"`.
     */
    public static String getLocale() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= 24) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        return locale.getLanguage() + '-' + locale.getCountry();
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Stays `""` below API 17 or when `getDefaultUserAgent` throws.
     */
    public static String getUserAgent(Context context) {
        String userAgent = "";
        try {
            if (Build.VERSION.SDK_INT >= 17) {
                userAgent = WebSettings.getDefaultUserAgent(context);
            }
        } catch (Exception e) {
            MCountUtils.logException(e);
        }
        return userAgent;
    }

    /**
     * Unlike `getLocale`, always reads `Locale.getDefault` regardless of API level.
     */
    public static String getDefaultLocale() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage() + '-' + locale.getCountry();
    }

    /**
     * Ignores `context` and always returns an empty string.
     */
    public static String getPlaceholder(Context context) {
        return "";
    }

    /**
     * Uses the integer `versionCode` field. The first result, including `""` on failure, is stored
     * in `appVersionCode` and returned from then on.
     */
    public static String getAppVersionCode(Context context) {
        String versionCode = appVersionCode;
        if (versionCode == null) {
            try {
                PackageManager manager = context.getPackageManager();
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                versionCode = String.valueOf(info.versionCode);
            } catch (Exception ex) {
                MCountUtils.logMessage("No app version code found");
                versionCode = "";
            }
            appVersionCode = versionCode;
        }
        return versionCode;
    }

    /**
     * Returns `"1"` for VPN, `"0"` for none, and `"-1"` when ACCESS_NETWORK_STATE is missing or
     * the query throws.
     */
    public static String getVpnStatus(Context context) {
        if (!MCountUtils.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
            return "-1";
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService("connectivity");
        try {
            boolean isVpn = false;
            if (Build.VERSION.SDK_INT >= 23) {
                NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
                // Transport 4 is `NetworkCapabilities.TRANSPORT_VPN`; a null active network gives
                // null caps and so `"0"`.
                if (caps != null && caps.hasTransport(4)) {
                    isVpn = true;
                }
            } else {
                // Type 17 is `ConnectivityManager.TYPE_VPN`. If `getNetworkInfo` returns null, the
                // resulting exception is caught and reported as `"-1"`.
                isVpn = cm.getNetworkInfo(17).isConnectedOrConnecting();
            }
            return isVpn ? "1" : "0";
        } catch (Exception e) {
            MCountUtils.logMessage("VPN status unknown");
            return "-1";
        }
    }

    /**
     * Returns the package's `lastUpdateTime` in epoch milliseconds. A failure leaves 0, and
     * because of the `<= 0` check the next call tries again.
     */
    public static long getInstallTime(Context context) {
        if (installTime <= 0) {
            PackageManager packageManager = context.getPackageManager();
            try {
                installTime = packageManager.getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
            } catch (Exception e) {
                MCountUtils.logException(e);
                installTime = 0L;
            }
        }
        return installTime;
    }

    /**
     * Reaches the system configuration through reflection on `ActivityManagerNative`. Any
     * reflective failure logs and returns 0.0f.
     */
    public static float getFontScale() {
        float fontScale = 0.0f;
        try {
            Configuration configuration = new Configuration();
            Class<?> activityNativeManager = Class.forName("android.app.ActivityManagerNative");
            Method getDefault = activityNativeManager.getMethod("getDefault", new Class[0]);
            Object iActivityMgr = getDefault.invoke(activityNativeManager, new Object[0]);
            Method getConfig = iActivityMgr.getClass().getMethod("getConfiguration", new Class[0]);
            configuration.updateFrom((Configuration) getConfig.invoke(iActivityMgr, new Object[0]));
            fontScale = configuration.fontScale;
            return fontScale;
        } catch (Exception e) {
            MCountUtils.logException(e);
            return fontScale;
        }
    }

    /**
     * Phone type 0 is `PHONE_TYPE_NONE` and is skipped; type 2 (CDMA) reads the SIM operator, and
     * other types read the network operator code. The first result, even `""`, is cached.
     */
    public static String getCarrierName(Context context) {
        String result;
        String cached = carrierName;
        if (cached != null) {
            return cached;
        }
        String originCarrier = "";
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService("phone");
            if (manager != null && manager.getPhoneType() != 0) {
                if (manager.getPhoneType() == 2) {
                    originCarrier = manager.getSimOperator();
                } else {
                    originCarrier = manager.getNetworkOperator();
                }
            }
        } catch (Exception e) {
            MCountUtils.logException(e);
        }
        if (TextUtils.isEmpty(originCarrier)) {
            MCountUtils.logMessage("No carrier found");
            result = "";
        } else {
            result = originCarrier;
        }
        carrierName = result;
        return result;
    }

    /**
     * Defaults to `"10001"` when no bridged info exists or the network is not connected. Wi-Fi
     * gives `"10000"`; otherwise the subtype number is used, e.g. `"13"` for LTE. Without the
     * ModulesManager bridge the info is always null, so the result is `"10001"` even on Wi-Fi.
     */
    public static String getNetworkStatusCode(Context context) {
        DeviceIdentity.NetworkState info = DeviceIdentity.getNetworkInfo();
        String networkStatusCode = "10001";
        if (info != null) {
            if (MCountUtils.isWifiNetwork(context)) {
                networkStatusCode = "10000";
            } else if (info.connected) {
                networkStatusCode = String.valueOf(info.subtype);
            }
        }
        return networkStatusCode;
    }

    /**
     * A `/system/bin/su` that exists but fails the permission check falls through to the
     * `/system/xbin/su` check.
     */
    public static boolean isRooted() {
        try {
            if (new File("/system/bin/su").exists() && isSetuidFile("/system/bin/su")) {
                return true;
            }
            if (new File("/system/xbin/su").exists()) {
                return isSetuidFile("/system/xbin/su");
            }
            return false;
        } catch (Exception ex) {
            MCountUtils.logException(ex);
            return false;
        }
    }

    /**
     * Runs `ls -l` and examines the fourth character of its first output line, the owner-execute
     * slot. `'s'` or `'x'` counts as true: `"-rwsr-xr-x"` gives `'s'`. Lines shorter than 4
     * characters, or no output, give false, and the process is always destroyed.
     */
    private static boolean isSetuidFile(String path) {
        Process process = null;
        try {
            try {
                process = Runtime.getRuntime().exec("ls -l " + path);
                BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String str = in.readLine();
                if (str == null || str.length() < 4) {
                    return false;
                }
                char flag = str.charAt(3);
                if (flag != 's') {
                    if (flag != 'x') {
                        return false;
                    }
                }
                return true;
            } catch (IOException e) {
                MCountUtils.logException(e);
                return false;
            }
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
