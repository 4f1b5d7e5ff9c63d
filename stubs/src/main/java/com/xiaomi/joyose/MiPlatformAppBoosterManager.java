package com.xiaomi.joyose;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the Xiaomi joyose game booster service: answers come from the phone itself (the
 * app's game category, android id, power-save mode, build), and the thermal level (from the
 * battery temperature) is pushed to registered listeners whenever the battery state changes.
 * Present on Xiaomi phones only: elsewhere it answers nothing and pushes nothing.
 */
public class MiPlatformAppBoosterManager {
    private static final Map<IMiGameBoosterCallback, BroadcastReceiver> LISTENERS = new HashMap<>();
    private static final Map<Integer, String> LAST_ONEWAY = new HashMap<>();

    private static Application app() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    public static synchronized void MiPlatformBoosterForOneway(int what, String data) {
        LAST_ONEWAY.put(what, data);
    }

    public static String MiPlatformBoosterForSync(int what, String params) {
        Application app = app();
        if (!"xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            return null;
        }
        try {
            switch (what) {
                case 1001:
                    return new JSONObject().put("result",
                            app.getApplicationInfo().category == ApplicationInfo.CATEGORY_GAME).toString();
                case 1002:
                    return Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
                case 1005:
                    return String.valueOf(app.getPackageManager().getPackageInfo("com.xiaomi.joyose", 0).getLongVersionCode());
                case 1010:
                    return ((PowerManager) app.getSystemService(Context.POWER_SERVICE)).isPowerSaveMode() ? "1" : "0";
                case 1011:
                    return new JSONObject().put("model", Build.MODEL).put("sdk", Build.VERSION.SDK_INT).toString();
                default:
                    return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static synchronized void registerMiPlatformBoosterListener(int events, final IMiGameBoosterCallback callback) {
        Application app = app();
        if (LISTENERS.containsKey(callback) || app == null || !"xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            return;
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                Bundle bundle = new Bundle();
                bundle.putInt("thermal_level", temp < 380 ? 0 : temp < 420 ? 1 : temp < 450 ? 2 : 3);
                try {
                    callback.onEvent(1, bundle);
                } catch (Exception e) {
                    // listener gone
                }
            }
        };
        LISTENERS.put(callback, receiver);
        app.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public static synchronized void unRegisterMiPlatformBoosterListener(IMiGameBoosterCallback callback) {
        BroadcastReceiver receiver = LISTENERS.remove(callback);
        Application app = app();
        if (receiver != null && app != null) {
            try {
                app.unregisterReceiver(receiver);
            } catch (Exception e) {
                // registered on an earlier application
            }
        }
    }
}
