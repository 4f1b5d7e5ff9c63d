package com.samsung.android.game.gamelib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Stands in for the Samsung game library and the game optimizing service behind it: the service
 * exists on Samsung phones only; it takes game info and thread ids as JSON (0 taken, -1 refused)
 * and reports the thermal level (from the battery temperature) whenever the battery state changes.
 */
public class GameServiceHelper {
    public interface Listener {
        void systemCallBack(int code);
    }

    public interface BindListener {
        void bindCallBack();
    }

    private BindListener bindListener;
    private Context context;
    private BroadcastReceiver receiver;
    private boolean bound;
    private boolean inited;

    public void registerBindListener(BindListener listener) {
        bindListener = listener;
    }

    public boolean bind(Context ctx) {
        if (!"samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            return false;
        }
        context = ctx.getApplicationContext();
        bound = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (bindListener != null) {
                bindListener.bindCallBack();
            }
        });
        return true;
    }

    public void unbind() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
        bound = false;
        inited = false;
    }

    public boolean init() {
        inited = bound;
        return inited;
    }

    public String getVersion() {
        return "1.0";
    }

    public boolean registerListener(final Listener listener) {
        if (!inited) {
            return false;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                int temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                listener.systemCallBack(temp < 380 ? 0 : temp < 420 ? 1 : temp < 450 ? 2 : 3);
            }
        };
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return true;
    }

    private int take(String json, String required) {
        if (!inited) {
            return -1;
        }
        try {
            JSONObject info = new JSONObject(json);
            return required == null || info.has(required) ? 0 : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    public int transferGameInfo(String json) {
        return take(json, null);
    }

    public int transferThreadId(String json) {
        return take(json, "tid");
    }
}
