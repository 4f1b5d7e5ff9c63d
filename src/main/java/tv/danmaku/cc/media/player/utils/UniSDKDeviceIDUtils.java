/*
 * Resolves one device identifier, caches it in the static DeviceID field and stores it through
 * SPUtils so later calls and launches reuse it. InitUnisdkDeviceId first tries the cached or
 * stored value. Failing that, Samsung devices and devices without Google Play services use the
 * telephony device ID with ANDROID_ID as fallback. Other devices use the advertising ID from
 * GaidUtils, again falling back to ANDROID_ID. GetUnisdkDeviceId reports "-2" until some value has
 * been saved.
 */
package tv.danmaku.cc.media.player.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

/**
 * 获取设备ID//android Id / GPS相关的id
 */
public class UniSDKDeviceIDUtils {

    private static final String TAG = "UniDeviceID";
    private static final String KEY_DEVICE_ID = "k_unisdk_device_id";
    private static String DeviceID = "";
    public static String GetUnisdkDeviceId()
    {
        // "-2" is the placeholder for no identifier, used for both null and empty.
        if(DeviceID == null || DeviceID.isEmpty()) return "-2";
        return DeviceID;
    }
    static String InitUnisdkDeviceId(Context context) {
        String deviceId = "";
        // Only a missing or placeholder value is reloaded from storage, so a "-2" left by an
        // earlier failure does not stop a fresh lookup.
        if (DeviceID == null || DeviceID.isEmpty() || DeviceID.equals("-2")) {
            DeviceID = SPUtils.getSwitcherValueString(KEY_DEVICE_ID,"");
        }
        if (!StringUtil.isNullOrEmpty(DeviceID)) {
            return DeviceID;
        }
        if (context == null) {
            Log.w(TAG, "context is null");
            // This text is returned but never saved, so a later call with a context still resolves
            // a real ID.
            return "unknown_activity_Notcreate_or_Notset";
        } else {
            try {
                if (isSamsung()) {
                    deviceId = getDomesticSystemAndroidId(context);
                } else if (isDomestic(context)) {
                    deviceId = getDomesticSystemAndroidId(context);
                } else {
                    //get gaid
                    String gaid = GaidUtils.getCachedGaid(context, new GaidUtils.Callback() {
                        @Override
                        public void done(String gaid) {
                            // When this callback gets a non-empty advertising ID, it replaces
                            // DeviceID and the stored value through saveDeviceId, even after an
                            // ANDROID_ID fallback was saved.
                            if (gaid == null || gaid.isEmpty()) {
                                return;
                            } else {
                                Log.w(TAG, "set device id from gaid");
                                saveDeviceId(gaid);
                            }
                        }
                    });
                    if (gaid == null || TextUtils.isEmpty(gaid)) {
                        Log.w(TAG, "getUnisdkDeviceId gaid = null");
                        deviceId = getSystemAndroidId(context);
                    } else {
                        deviceId = gaid;
                    }
                }
            } catch (Throwable e) {
                // Any failure leaves deviceId empty, so nothing is stored below and the caller
                // receives "-2".
                Log.e(TAG, e.toString());
            }
            saveDeviceId(deviceId);

            // This checks the field set by saveDeviceId, not the local; for example, a null
            // ANDROID_ID turns the result into "-2".
            if (StringUtil.isNullOrEmpty(DeviceID)) {
                deviceId = "-2";
            }
            return deviceId;
        }
    }

    /**
     * 获取device id
     *
     * @param context
     *            context
     * @return device id
     */
    private static String getDomesticSystemAndroidId(Context context) {
        String deviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                deviceId = tm.getDeviceId(); // 如果设备有imie就使用imei
            }
        } catch (Throwable ignored){
            // Any exception from the telephony lookup is treated like an absent device ID.
            Log.w(TAG, "cannot get imei");
        }

        if (StringUtil.isNullOrEmpty(deviceId)) {
            // 取androidId
            Log.w(TAG, "getUnisdkDeviceId imei = null");
            deviceId = getSystemAndroidId(context);
        }

        return deviceId;
    }

    private static String getSystemAndroidId(Context context) {

        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 返回true代表未安装google play service,就是国内包
     */
    private static boolean isDomestic(Context context) {
        return !GaidUtils.hasInstalledGooglePlayServices(context);
    }

    private static boolean isSamsung() {
        return Build.MANUFACTURER.toLowerCase().contains("samsung");
    }


    private static void saveDeviceId(String Id) {
        DeviceID = Id;
        Log.i(TAG, "set device id " + DeviceID);
        // Empty and "-2" are kept out of storage, so the reload in InitUnisdkDeviceId never brings
        // back a placeholder.
        if (DeviceID != null && !DeviceID.isEmpty() && !DeviceID.equals("-2")) {
            SPUtils.setSwicherString(KEY_DEVICE_ID,DeviceID);
        }
    }
}
