/*
 * Resolves a device identifier and basic network state, preferring the ModulesManager bridge
 * whenever it answers. At class initialisation `hasModules` is computed once by probing `getUDID`
 * through `queryModule`. When that probe returns a non-empty string, all three public lookups
 * forward to the bridge. Otherwise network lookups return null, and `getUdid` builds an ID locally
 * from the Android ID or a hardware serial, hashes and hex-encodes it, and caches it in `udid`.
 */
package com.netease.mcount.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.netease.ntunisdk.modules.api.ModulesManager;

import org.json.JSONObject;

public class DeviceIdentity {
    /**
     * Fixed for the life of the class: a bridge that fails the first probe is never retried.
     */
    private static final boolean hasModules = isModulesReady();
    private static String udid;

    public static class NetworkState {
        public final boolean connected;
        public final String detailedState;
        public final int subtype;
        public final String subtypeName;
        public final int type;

        private NetworkState(int type, boolean connected, String detailedState, int subtype, String subtypeName) {
            this.type = type;
            this.connected = connected;
            this.detailedState = detailedState;
            this.subtype = subtype;
            this.subtypeName = subtypeName;
        }

        /**
         * Returns null for null text, malformed JSON or any of the five keys missing, logging the
         * exception in the last two cases.
         */
        static NetworkState parse(String text) {
            if (text == null) {
                return null;
            }
            try {
                JSONObject json = new JSONObject(text);
                return new NetworkState(json.getInt("getType"), json.getBoolean("isConnected"), json.getString("getDetailedState"), json.getInt("getSubtype"), json.getString("getSubtypeName"));
            } catch (Exception ex) {
                MCountUtils.logException(ex);
                return null;
            }
        }
    }

    public static boolean hasModulesManager() {
        return MCountUtils.classExists("com.netease.ntunisdk.modules.api.ModulesManager");
    }

    public static NetworkState getNetworkInfo() {
        if (hasModules) {
            String str = queryModule("getNetworkInfoJson");
            // `"{}"` and `"unknow"` are filtered here. An empty string from a failed query still
            // reaches `parse`, where `JSONObject` rejects it and null is returned.
            if (!"{}".equals(str) && !"unknow".equals(str)) {
                return NetworkState.parse(str);
            }
            return null;
        }
        return null;
    }

    public static String getNetworkType() {
        if (hasModules) {
            return queryModule("getNetworkType");
        }
        return null;
    }

    /**
     * With the bridge, every call queries it again and nothing is cached; the local path below
     * computes once and reuses `udid`.
     */
    public static String getUdid(Context context) {
        if (hasModules) {
            return queryModule("getUDID");
        }
        String cached = udid;
        if (cached == null) {
            String origin = Settings.Secure.getString(context.getContentResolver(), "android_id");
            // The Android ID is used only if it is non-empty, differs from the excluded constant
            // and has at least 15 characters.
            if (origin != null && !origin.equals("") && !origin.equals("9774d56d682e549c") && origin.length() >= 15) {
                origin = "ANDROID_ID_4_LOGIN:" + origin;
            } else if (Build.VERSION.SDK_INT >= 9 && (origin = getSerialOrNull(context)) != null) {
                origin = "BUILD_SERIAL_4_LOGIN:" + origin;
            }
            if (origin == null) {
                // Devices with neither ID all hash this same label and so share one udid.
                origin = "NULL_ID_4_LOGIN: (null)";
            }
            // The prefixed string's bytes, in the platform default charset, go through
            // `MCountUtils.a` and are hex-encoded by `MCountUtils.toHex`.
            udid = MCountUtils.toHex(MCountUtils.a(origin.getBytes()));
            MCountUtils.logMessage("DeviceInfoCache getAndCacheUDID: " + udid);
            return udid;
        }
        return cached;
    }

    /**
     * Any exception becomes `""`, which `isModulesReady` reads as "bridge unavailable".
     */
    private static String queryModule(String methodId) {
        try {
            JSONObject json = new JSONObject();
            json.put("methodId", methodId);
            return ModulesManager.getInst().extendFunc("mpay", "deviceInfo", json.toString());
        } catch (Exception ex) {
            MCountUtils.logException(ex);
            return "";
        }
    }

    /**
     * `classExists` is checked first so the bridge call is only attempted when the ModulesManager
     * class is present.
     */
    private static boolean isModulesReady() {
        if (hasModulesManager()) {
            String value = queryModule("getUDID");
            return !"".equals(value);
        }
        return false;
    }

    /**
     * A serial is accepted only with at least 10 characters and not all zeros; for example
     * `"0000000000"` becomes `""` after `replace` and is rejected.
     */
    private static String getSerialOrNull(Context context) {
        String serial;
        if (Build.VERSION.SDK_INT >= 28) {
            serial = readSerialIfPermitted(context);
        } else {
            serial = Build.SERIAL;
        }
        if (serial != null && serial.length() >= 10 && !serial.replace("0", "").equals("")) {
            return serial;
        }
        return null;
    }

    /**
     * `Build.getSerial` is attempted only with READ_PHONE_STATE granted; any exception thrown also
     * yields null.
     */
    private static String readSerialIfPermitted(Context context) {
        try {
            if (hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                return Build.getSerial();
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Both checkers return 0 for a granted permission. Any failure, including from the target SDK
     * lookup, reports the permission as denied.
     */
    private static boolean hasPermission(Context context, String name) {
        boolean allowed = false;
        try {
            if (getTargetSdk(context) >= 23) {
                allowed = ContextCompat.checkSelfPermission(context, name) == 0;
            } else {
                allowed = PermissionChecker.checkSelfPermission(context, name) == 0;
            }
            return allowed;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns 0 if the package lookup fails, which sends `hasPermission` down the
     * `PermissionChecker` branch.
     */
    private static int getTargetSdk(Context context) {
        int targetSdkVersion = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (Exception e) {
        }
        return targetSdkVersion;
    }
}
