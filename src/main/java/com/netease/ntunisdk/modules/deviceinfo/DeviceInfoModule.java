/*
 * Answers device and network queries named by the request's methodId, each synchronously on the
 * caller's thread. Whenever connectivity changes, it pushes a network snapshot to listeners that
 * take every source. Where an id cannot be had, getUDID, and getTransId always, use a random UUID
 * kept in a private preferences file, so the value stays fixed for this install. The receiver is
 * registered at construction and must be released with stop before the module is dropped, as
 * ModulesManager.reInit does.
 */
package com.netease.ntunisdk.modules.deviceinfo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import androidx.core.content.ContextCompat;

import com.netease.ntunisdk.modules.base.BaseModules;
import com.netease.ntunisdk.modules.base.call.IModulesCall;
import com.netease.ntunisdk.modules.base.utils.LogModule;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Module "deviceInfo": device and network facts, each answered as a string ("" when the system
 * does not give it); getNetworkInfoJson answers JSON. A network change is sent to the callbacks as
 * a getNetworkInfoJson answer.
 */
public class DeviceInfoModule extends BaseModules {
    private static final String TAG = "UniSDK deviceInfo";
    private static final String PREFS = "unisdk_device_info";
    /**
     * Null when registration failed or after stop, which lets stop run again without effect.
     */
    private BroadcastReceiver networkReceiver;

    public DeviceInfoModule(Context context, IModulesCall call) {
        super(context, call);
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // Runs on the main thread for each connectivity broadcast. The empty source means
                // only listeners that accept every source, or were added with "", hear it.
                callback("", getNetworkInfoJson());
            }
        };
        try {
            // Registered on the application context, the same one stop uses, because unregistering
            // must happen on the context that registered.
            context.getApplicationContext().registerReceiver(networkReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception e) {
            LogModule.e(TAG, "network receiver: " + e);
            networkReceiver = null;
        }
    }

    /** Stops the network listening (before the module is created again). */
    public void stop() {
        if (networkReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(networkReceiver);
            } catch (Exception e) {
                LogModule.e(TAG, "unregister: " + e);
            }
            networkReceiver = null;
        }
    }

    @Override
    public String getModuleName() {
        return "deviceInfo";
    }

    @Override
    public String getVersion() {
        return "1.0.0";
    }

    @Override
    public String extendFunc(String action, String token, String json, Object... args) {
        String methodId;
        try {
            // Null or malformed JSON throws here and returns "". A missing methodId gives "" from
            // optString, which falls to the default branch.
            methodId = new JSONObject(json).optString("methodId");
        } catch (Exception e) {
            LogModule.e(TAG, "bad request: " + json);
            return "";
        }
        switch (methodId) {
            case "getUDID":
                return getUdid();
            case "getUnisdkDeviceId":
                return androidId();
            case "getTransId":
                // getTransId always uses the stored random id, never the Android id.
                return prefsId("trans_id");
            case "getImei":
                return getImei();
            case "getMacAddress":
                return getMacAddress();
            case "getLocalIpAddress":
                return getLocalIpAddress();
            case "getTimeZone":
                // Gives the zone id, e.g. "Europe/London". getAreaZone gives the zone's short
                // standard-time name, leaving daylight time aside.
                return TimeZone.getDefault().getID();
            case "getAreaZone":
                return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
            case "getNetworkType":
                return getNetworkType();
            case "getNetworkInfoJson":
                return getNetworkInfoJson();
            default:
                LogModule.e(TAG, "unknown methodId " + methodId);
                return "";
        }
    }

    /** The Android id, or this install's own random id where the system gives none. */
    private String getUdid() {
        String id = androidId();
        // An empty or missing Android id falls back to the stored id, so this answer is never
        // empty.
        return TextUtils.isEmpty(id) ? prefsId("udid") : id;
    }

    private String androidId() {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Synchronized so that two first calls cannot each create and store a different UUID. apply
     * writes in the background, but the in-memory value is visible at once, so a second call reads
     * the same id.
     */
    private synchronized String prefsId(String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(key, id).apply();
        }
        return id;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private String getImei() {
        // From API level 29 this returns "" without asking; before that it needs READ_PHONE_STATE
        // granted. API 26 and above use getImei, and older levels use getDeviceId.
        if (Build.VERSION.SDK_INT >= 29 || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : Build.VERSION.SDK_INT >= 26 ? tm.getImei() : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    private String getMacAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                // Only the interface named wlan0 with a hardware address counts; without one the
                // result is "".
                if (!"wlan0".equalsIgnoreCase(nif.getName()) || mac == null) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // Each byte is masked to 0..255 and printed as two lower-case hex digits
                    // joined by colons, so bytes 0x0a and 0xff become "0a:ff".
                    sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            LogModule.e(TAG, "getMacAddress: " + e);
        }
        return "";
    }

    private String getLocalIpAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // The first non-loopback IPv4 address in interface order wins. IPv6 addresses
                    // are skipped, so an IPv6-only device gives "".
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            LogModule.e(TAG, "getLocalIpAddress: " + e);
        }
        return "";
    }

    /**
     * Null when there is no ConnectivityManager, no active network, or the call throws.
     */
    private NetworkInfo activeNetwork() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    /** "wifi", "mobile", another type's name in lower case, or "none". */
    private String getNetworkType() {
        NetworkInfo info = activeNetwork();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // A connected network's type name is lower-cased, so WIFI gives "wifi"; a null name gives
        // "".
        return info.getTypeName() == null ? "" : info.getTypeName().toLowerCase();
    }

    /** The active network as JSON, respCode 0; respCode 1 when there is none. */
    private String getNetworkInfoJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("methodId", "getNetworkInfoJson");
            NetworkInfo info = activeNetwork();
            // respCode 1 marks no active network. A network that exists but is not connected still
            // answers respCode 0 with isConnected false.
            if (info == null) {
                json.put("respCode", 1);
                json.put("respMsg", "no active network");
                return json.toString();
            }
            json.put("respCode", 0);
            json.put("getType", info.getType());
            json.put("getTypeName", info.getTypeName());
            json.put("isConnected", info.isConnected());
            json.put("isAvailable", info.isAvailable());
            json.put("getDetailedState", String.valueOf(info.getDetailedState()));
            json.put("getSubtype", info.getSubtype());
            json.put("getSubtypeName", info.getSubtypeName());
            // org.json drops a key whose value is null, so a missing subtype name or extra info
            // leaves that key out.
            json.put("getExtraInfo", info.getExtraInfo());
        } catch (Exception e) {
            // A JSON error keeps the fields put so far and still returns them.
            LogModule.e(TAG, "getNetworkInfoJson: " + e);
        }
        return json.toString();
    }
}
