/*
 * Derives a per-device UDID as the hex MD5 of a key string and caches it in a static field shared
 * by both getUDID overloads, so whichever overload runs first fixes the value for the process. The
 * context overload reads the key from UdidStorageRequest's storage. If that is empty, it builds a
 * key from ANDROID_ID, the build serial or the current time, and saves it back. getDeviceId
 * separately joins ANDROID_ID and serial and scrambles their Base64 form.
 */
package com.netease.ntunisdk.core.security;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.core.logs.LoggingCore;

/**
 * 获取唯一UDID的核心类
 */
public class UDIDLib {

    /**
     * Set lazily under double-checked locking; once non-null, later calls return it whatever
     * arguments they pass.
     */
    private static String udid = null;
    private static String key = null;

    public static String getUDID(String key) {
        if (UDIDLib.udid == null) {
            synchronized (UDIDLib.class) {
                if (UDIDLib.udid == null) {
                    // A null key throws NullPointerException here.
                    UDIDLib.udid = SecurityUtils.hexlify(SecurityUtils.md5(key.getBytes()));
                }
            }
        }
        return UDIDLib.udid;
    }

    public static String getUDID(Context context, String appLabel) {
        if (UDIDLib.udid == null) {
            synchronized (UDIDLib.class) {
                if (UDIDLib.udid == null) {
                    UdidStorageRequest request = new UdidStorageRequest(context, appLabel);
                    String key = request.storage.read(request.storageKey);
                    LoggingCore.detail("get>>>>>>>>>" + key);
                    if (TextUtils.isEmpty(key)) {
                        Context requestContext = request.context;
                        // A key generated earlier in this process is reused instead of generating
                        // a new one, for example when a later read from storage comes back empty.
                        if (!TextUtils.isEmpty(UDIDLib.key)) {
                            key = UDIDLib.key;
                        } else {
                            String androidId = DeviceInfoCache.getUDID(requestContext);
                            // ANDROID_ID is used only if it is set, long enough and not the rejected fixed value
                            if (androidId != null && !androidId.equals("") && !androidId.equals("9774d56d682e549c")
                                    && androidId.length() >= 15) {
                                key = "ANDROID_ID_4_LOGIN:" + androidId;
                            } else {
                                key = DeviceInfoCache.getBuildSerial(requestContext);
                                if (key != null) {
                                    key = "BUILD_SERIAL_4_LOGIN:" + key;
                                }
                            }
                            if (key == null) {
                                // Last fallback: the timestamp makes the key unique but not
                                // reproducible, so saving it below is what keeps the UDID stable
                                // across later reads.
                                key = "NULL_ID_4_LOGIN:" + System.currentTimeMillis();
                            }
                            // Only a generated key is kept here; a key read from storage leaves
                            // this field null, so getKEY then returns null.
                            UDIDLib.key = key;
                        }
                        request.storage.save(request.storageKey, key);
                        LoggingCore.detail("save>>>>>>>>>" + key);
                    }
                    UDIDLib.udid = SecurityUtils.hexlify(SecurityUtils.md5(key.getBytes()));
                }
            }
        }
        return UDIDLib.udid;
    }

    public static String getKEY() {
        return key;
    }

    /**
     * 获取id 经混淆+base64
     */
    public static String getDeviceId(Context context) {
        /** Build_Serial */
        String BUILD_SERIAL = DeviceInfoCache.getBuildSerial(context);
        String ANDROID_UDID = DeviceInfoCache.getUDID(context);
        // Missing values become "unknown", so with neither present the scrambled input is
        // "unknown:unknown".
        ANDROID_UDID = (ANDROID_UDID == null || ANDROID_UDID.equals("")) ? "unknown" : ANDROID_UDID;
        BUILD_SERIAL = (BUILD_SERIAL == null || BUILD_SERIAL.equals("")) ? "unknown" : BUILD_SERIAL;
        StringBuilder DeviceIDbuilder = new StringBuilder();
        DeviceIDbuilder.append(ANDROID_UDID).append(":").append(BUILD_SERIAL);
        /** 拼接混淆 */
        String fuzzyDeviceId = fuzzy(DeviceIDbuilder.toString());
        String deviceId = "noahgame" + fuzzyDeviceId;
        return deviceId;
    }

    private static String fuzzy(String s) {
        char[] res = Base64.encodeToString(s.getBytes(), 0).toCharArray();
        for (int i = 0; i < res.length; i++) {
            // Even positions drop one code point and odd positions rise one, so "QU" becomes "PV".
            res[i] += (i % 2 == 0) ? -1 : 1;
        }
        return new String(res);
    }

}
