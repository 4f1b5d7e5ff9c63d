package com.netease.cloud.nos.android.core;

/**
 * Stand-in for the object-storage client's upload settings (only the monitor-thread switch is set).
 */
public class AcceleratorConf {
    private boolean monitorThread;

    public void setMonitorThread(boolean monitorThread) {
        this.monitorThread = monitorThread;
    }
}
