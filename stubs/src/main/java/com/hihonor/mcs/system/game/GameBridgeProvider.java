package com.hihonor.mcs.system.game;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the Honor system game service behind the game kit: present on Honor phones only;
 * it takes the kit's messages and pushes phone info (battery temperature and its level) whenever
 * the battery state changes.
 */
public class GameBridgeProvider {
    private static SystemBridge bridge;

    public static synchronized GameManagerBridge getBridge() {
        if (!"honor".equalsIgnoreCase(Build.BRAND)) {
            return null;
        }
        if (bridge == null) {
            bridge = new SystemBridge();
        }
        return bridge;
    }

    static final class SystemBridge extends GameManagerBridge {
        final List<String> received = new ArrayList<>();
        private GameManager.GameCallBack callBack;

        @Override
        protected synchronized void send(String gameInfo) {
            received.add(gameInfo);
        }

        @Override
        protected boolean register(String packageName, GameManager.GameCallBack cb) {
            Application app;
            try {
                app = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                return false;
            }
            callBack = cb;
            app.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    int temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                    JSONObject info = new JSONObject();
                    try {
                        info.put("batteryTemp", temp / 10.0);
                        info.put("tempLevel", temp < 380 ? 0 : temp < 420 ? 1 : temp < 450 ? 2 : 3);
                    } catch (Exception e) {
                        return;
                    }
                    callBack.onPhoneInfoUpdated(info.toString());
                }
            }, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            return true;
        }
    }
}
