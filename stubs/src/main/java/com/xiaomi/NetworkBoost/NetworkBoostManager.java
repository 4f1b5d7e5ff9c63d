package com.xiaomi.NetworkBoost;

import android.content.Context;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.net.NetworkInterface;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the Xiaomi NetworkBoost service client: the service exists on Xiaomi phones only;
 * answers come from the phone's own network state (interfaces, Wi-Fi link, traffic counters); the
 * dual Wi-Fi / dual cellular hardware is absent.
 */
public class NetworkBoostManager {
    private final Context context;
    private final ServiceCallback callback;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean bound;
    private IAIDLMiuiNetQoECallback qoeCallback;
    private int qoeInterval;

    public NetworkBoostManager(Context context, ServiceCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public boolean bindService() {
        if (!"xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            return false;
        }
        bound = true;
        main.post(callback::onServiceConnected);
        return true;
    }

    public void unbindService() {
        bound = false;
        qoeCallback = null;
    }

    public boolean setSlaveWifiEnable(boolean enable) {
        return false;
    }

    public boolean isSupportDualWifi() {
        return false;
    }

    public boolean activeScan(int[] channels) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifi != null && wifi.startScan();
    }

    public boolean abortScan() {
        return bound;
    }

    public boolean suspendBackgroundScan() {
        return bound;
    }

    public boolean resumeBackgroundScan() {
        return bound;
    }

    public boolean suspendWifiPowerSave() {
        return bound;
    }

    public boolean resumeWifiPowerSave() {
        return bound;
    }

    private static List<String> upInterfaces() {
        List<String> names = new ArrayList<>();
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (ni.isUp() && !ni.isLoopback()) {
                    names.add(ni.getName());
                }
            }
        } catch (Exception e) {
            // no interfaces readable
        }
        return names;
    }

    public Map<String, String> getAvailableIfaces() {
        Map<String, String> map = new HashMap<>();
        for (String name : upInterfaces()) {
            map.put(name, name.startsWith("wlan") ? "wifi" : name.startsWith("rmnet") ? "cellular" : "other");
        }
        return map;
    }

    public NetLinkLayerQoE getQoEByAvailableIfaceNameV1(String ifaceName) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        if (info == null) {
            return null;
        }
        NetLinkLayerQoE qoe = new NetLinkLayerQoE();
        qoe.version = "1";
        qoe.ssid = info.getSSID();
        qoe.rssi_mgmt = info.getRssi();
        qoe.frequency = info.getFrequency();
        qoe.bitRateInKbps = info.getLinkSpeed() * 1000L;
        return qoe;
    }

    public boolean registerCallback(IAIDLMiuiNetworkCallback cb) {
        final List<String> ifaces = upInterfaces();
        main.post(() -> cb.ifaceAdded(ifaces));
        return true;
    }

    public boolean unregisterCallback(IAIDLMiuiNetworkCallback cb) {
        return true;
    }

    /** Link quality is pushed at once and then every interval seconds (at least one) until unregistered. */
    public boolean registerNetLinkCallback(IAIDLMiuiNetQoECallback cb, int interval) {
        qoeCallback = cb;
        qoeInterval = Math.max(1, interval);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (qoeCallback == cb && bound) {
                    cb.masterQoECallBack(getQoEByAvailableIfaceNameV1("wlan0"));
                    main.postDelayed(this, qoeInterval * 1000L);
                }
            }
        });
        return true;
    }

    public boolean unregisterNetLinkCallback(IAIDLMiuiNetQoECallback cb) {
        boolean was = qoeCallback == cb;
        qoeCallback = null;
        return was;
    }

    public boolean setTrafficTransInterface(int fd, String bindInterface) {
        return upInterfaces().contains(bindInterface);
    }

    public boolean setTrafficTransInterface(Socket socket, String bindInterface) {
        return upInterfaces().contains(bindInterface);
    }

    public boolean setSockPrio(int fd, int prio) {
        return false;
    }

    public boolean setSockPrio(Socket socket, int prio) {
        try {
            socket.setTrafficClass(prio);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean setTCPCongestion(int fd, String cc) {
        return false;
    }

    public boolean setTCPCongestion(Socket socket, String cc) {
        return false;
    }

    public Map<String, String> requestAppTrafficStatistics(int type, long startTime, long endTime) {
        Map<String, String> map = new HashMap<>();
        int uid = Process.myUid();
        map.put("rxBytes", String.valueOf(TrafficStats.getUidRxBytes(uid)));
        map.put("txBytes", String.valueOf(TrafficStats.getUidTxBytes(uid)));
        return map;
    }

    public boolean enableWifiSelectionOpt(IAIDLMiuiNetSelectCallback cb, int type) {
        return true;
    }

    public void triggerWifiSelection() {
    }

    public boolean disableWifiSelectionOpt(IAIDLMiuiNetSelectCallback cb) {
        return true;
    }

    public void reportBssidScore(Map<String, String> bssidScore) {
    }

    public boolean isSupportDualCelluarData() {
        return false;
    }

    public boolean isCelluarDSDAState() {
        return false;
    }

    public boolean setDualCelluarDataEnable(boolean enable) {
        return false;
    }
}
