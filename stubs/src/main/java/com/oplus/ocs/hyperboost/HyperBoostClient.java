package com.oplus.ocs.hyperboost;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.oplus.ocs.base.common.ConnectionResult;
import com.oplus.ocs.base.common.api.OnConnectionFailedListener;
import com.oplus.ocs.base.common.api.OnConnectionSucceedListener;

import org.json.JSONObject;

/**
 * Stands in for the OPPO HyperBoost client and the OCS system service behind it: the service
 * exists on OPPO/OnePlus/realme phones only; boost requests are taken once the client is
 * registered; the notifier gets the system status (battery temperature and its thermal level)
 * whenever the battery state changes.
 */
public class HyperBoostClient {
    final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final boolean serviceAvailable;
    private boolean registered;
    private String lastAction;

    HyperBoostClient(Context context) {
        this.context = context;
        String maker = Build.MANUFACTURER.toLowerCase();
        serviceAvailable = maker.equals("oppo") || maker.equals("oneplus") || maker.equals("realme");
    }

    public HyperBoostClient addOnConnectionSucceedListener(OnConnectionSucceedListener l) {
        if (serviceAvailable) {
            main.post(l::onConnectionSucceed);
        }
        return this;
    }

    public HyperBoostClient addOnConnectionFailedListener(OnConnectionFailedListener l) {
        if (!serviceAvailable) {
            main.post(() -> l.onConnectionFailed(new ConnectionResult(1, "service not available")));
        }
        return this;
    }

    public boolean registerClient() {
        registered = serviceAvailable;
        return registered;
    }

    private boolean action(String name) {
        if (!registered) {
            return false;
        }
        lastAction = name;
        return true;
    }

    public boolean appBootCompleted() {
        return action("appBootCompleted");
    }

    public boolean gameBootCompleted() {
        return action("gameBootCompleted");
    }

    public boolean appActionLoading(int loadTime, int level) {
        return action("appActionLoading");
    }

    public boolean gameActionLoading(int loadTime, int level) {
        return action("gameActionLoading");
    }

    public boolean appActionBurst(int burstTime, int level) {
        return action("appActionBurst");
    }

    public boolean gameActionBurst(int burstTime, int level) {
        return action("gameActionBurst");
    }

    public boolean appActionDdr(int burstTime, int level) {
        return action("appActionDdr");
    }

    public boolean gameActionDdr(int burstTime, int level) {
        return action("gameActionDdr");
    }

    public boolean appActionGpu(int burstTime, int level) {
        return action("appActionGpu");
    }

    public boolean gameActionGpu(int burstTime, int level) {
        return action("gameActionGpu");
    }

    public boolean appActionEnd() {
        return action("appActionEnd");
    }

    public boolean gameActionEnd() {
        return action("gameActionEnd");
    }

    public boolean appActionBind(int tid, boolean isBind) {
        return action("appActionBind");
    }

    public boolean gameActionBind(int tid, boolean isBind) {
        return action("gameActionBind");
    }

    public boolean registerNotifier(final HyperBoostCallback callback) {
        if (!serviceAvailable) {
            return false;
        }
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                int temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                try {
                    callback.systemCallBack(new JSONObject().put("temperature", temp / 10.0)
                            .put("thermalLevel", temp < 380 ? 0 : temp < 420 ? 1 : temp < 450 ? 2 : 3)
                            .put("lastAction", lastAction).toString());
                } catch (Exception e) {
                    // keys are constant
                }
            }
        }, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return true;
    }
}
