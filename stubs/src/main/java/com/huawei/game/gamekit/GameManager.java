package com.huawei.game.gamekit;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

import org.json.JSONObject;

/**
 * Stands in for the Huawei game performance kit and the phone's game service behind it: present
 * on Huawei phones only; phone info is read from the device (model, battery temperature and its
 * level) and pushed again whenever the battery state changes.
 */
public class GameManager {
    public interface GameCallBack {
        void onPhoneInfoUpdated(String jsonStr);
    }

    private static final GameManager INSTANCE = new GameManager();
    private GameCallBack callBack;
    private String gameInfo;
    private int batteryTemp;

    public static GameManager getGameManager() {
        return INSTANCE;
    }

    private static Application app() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean registerGame(String packageName, GameCallBack cb) {
        Application app = app();
        if (!"huawei".equalsIgnoreCase(Build.BRAND) || app == null || packageName == null) {
            return false;
        }
        callBack = cb;
        Intent sticky = app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                batteryTemp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                if (callBack != null) {
                    callBack.onPhoneInfoUpdated(getPhoneInfo());
                }
            }
        }, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (sticky != null) {
            batteryTemp = sticky.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        }
        return true;
    }

    public String getPhoneInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("model", Build.MODEL);
            info.put("batteryTemp", batteryTemp / 10.0);
            info.put("tempLevel", batteryTemp < 380 ? 0 : batteryTemp < 420 ? 1 : batteryTemp < 450 ? 2 : 3);
        } catch (Exception e) {
            // keys are constant
        }
        return info.toString();
    }

    public void updateGameAppInfo(String info) {
        gameInfo = info;
    }
}
