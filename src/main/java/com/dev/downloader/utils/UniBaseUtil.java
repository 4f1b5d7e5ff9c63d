/*
 * Collects device, network, SDK and app details into a ReportInfo for reporting. Most values come
 * from sending a JSON request with a methodId to the module manager's deviceInfo function under
 * the orbit version string. The fixed version constant is copied into the report.
 */
package com.dev.downloader.utils;

import android.os.Build;

import com.dev.downloader.model.ReportInfo;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.modules.api.ModulesManager;

public class UniBaseUtil {

    private static final String UDT_VER = "3.4.7";

    private static final String ORBIT_VER = "orbit3.4.7";

    private static final String FTC_ID_DEVICE_INFO = "deviceInfo";
    private static final String TAG = UniBaseUtil.class.getSimpleName();


    public static String getNetworkInfoJson() {
        String param = "{\"methodId\":\"getNetworkInfoJson\"}";
        return ModulesManager.getInst().extendFunc(ORBIT_VER, FTC_ID_DEVICE_INFO, param);
    }

    public static String getNetworkType() {
        String param = "{\"methodId\":\"getNetworkType\"}";
        return ModulesManager.getInst().extendFunc(ORBIT_VER, FTC_ID_DEVICE_INFO, param);
    }

    public static String getTransId() {
        String param = "{\"methodId\":\"getTransId\"}";
        return ModulesManager.getInst().extendFunc(ORBIT_VER, FTC_ID_DEVICE_INFO, param);
    }

    /**
     * Catching Throwable also covers linkage errors if the SDK class can't be loaded, in which
     * case debug is treated as off.
     */
    public static boolean isUniSdkDebugOn() {
        try {
            return UniSdkUtils.isDebug;
        } catch (Throwable t) {
            LogUtil.w(TAG, "" + t);
            return false;
        }
    }

    /**
     * Ignores a null report. An exception while getting the transaction id or the UDID is
     * swallowed silently and leaves the later fields of that block unset. The network, time zone
     * and area zone calls are outside any try block, so their exceptions reach the caller.
     */
    public static void setOnStart(ReportInfo ri) {
        if (ri == null) {
            return;
        }

        ri.os_name = "android";
        ri.mobile_type = Build.MODEL;
        ri.os_ver = Build.VERSION.RELEASE;

        String param;
        try {
            ri.transid = getTransId();

            param = "{\"methodId\":\"getUDID\"}";
            ri.udid = ModulesManager.getInst().extendFunc(ORBIT_VER, FTC_ID_DEVICE_INFO, param);
            ri.network_isp = "LawNotPermitted";
        } catch (Exception ex) {
        }

        ri.network = getNetworkType();

        param = "{\"methodId\":\"getTimeZone\"}";
        ri.timezone = ModulesManager.getInst().extendFunc(ORBIT_VER, FTC_ID_DEVICE_INFO, param);

        param = "{\"methodId\":\"getAreaZone\"}";
        ri.areazone = ModulesManager.getInst().extendFunc(ORBIT_VER, FTC_ID_DEVICE_INFO, param);

        ri.udt_ver = UDT_VER;

        try {
            ri.unisdk_ver = SdkMgr.getBaseVersion();
            ri.app_channel = SdkMgr.getInst().getAppChannel();
        } catch (Throwable t) {
            LogUtil.w(TAG, "" + t);
        }

        // getExternalFilesDir can return null when external storage is unavailable. The resulting
        // NullPointerException is logged, and bundleid stays set if it was already filled.
        try {
            ri.bundleid = ContextRef.getInstance(null).get().getPackageName();
            ri.appExtPath = ContextRef.getInstance(null).get().getExternalFilesDir(null)
                    .getPath();
        } catch (Throwable t) {
            LogUtil.w(TAG, "" + t);
        }
    }

}
