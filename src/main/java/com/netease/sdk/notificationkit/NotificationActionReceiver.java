/*
 * Routes pause and continue broadcasts from a download notification to per-plugin state. Each
 * plugin name maps to a click handler and to a NotificationProxy whose view holds the pause and
 * continue buttons. registerInfo fills both maps and unregisterInfo clears them. onReceive reads
 * the "Plugin_Name" extra, calls the matching handler and swaps the flags of the two buttons. A
 * name keeps its first registered entries until unregisterInfo removes them.
 */
package com.netease.sdk.notificationkit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.sdk.notificationkit.core.NotificationProxy;
import com.netease.sdk.notificationkit.utils.NotificationLogger;
import com.netease.sdk.notificationkit.view.NotificationViewImp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 下载通知栏广播接收者
 */
public class NotificationActionReceiver extends BroadcastReceiver {

    /**
     * Both maps are keyed by plugin name, and NotificationKitManager reads proxyMap directly to
     * reuse an existing proxy.
     */
    public Map<String, NotificationOnClickImp> listenerMap = new ConcurrentHashMap<>();
    public Map<String, NotificationProxy> proxyMap = new ConcurrentHashMap<>();

    /**
     * True only when both a handler and a proxy exist for the name; a name with only one of them
     * counts as absent.
     */
    public boolean containPluginName(String pluginName) {
        return listenerMap.containsKey(pluginName) && proxyMap.containsKey(pluginName);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String pluginName = intent.getStringExtra("Plugin_Name");
        // This takes the same lock that registerInfo and unregisterInfo use for listenerMap
        // changes; proxyMap changes use their own lock.
        synchronized (listenerMap) {
            if ("ACTION_CONTINUE_DOWNLOAD".equals(action)) {
                NotificationLogger.d("ACTION_CONTINUE_DOWNLOAD, plugin_name:" + pluginName);
                // For a name that was never registered, the handler call is skipped and so is the
                // view update below.
                if (listenerMap.containsKey(pluginName)) {
                    NotificationOnClickImp onClickImp = listenerMap.get(pluginName);
                    onClickImp.continueDonwload();
                }
                if (proxyMap.containsKey(pluginName)) {
                    NotificationProxy notificationProxy = proxyMap.get(pluginName);
                    NotificationViewImp viewImp = notificationProxy.notificationViewImp;
                    // The continue and pause branches pass the same two flags with the button ids
                    // swapped, so each broadcast flips which button gets which flag.
                    viewImp.setViewVisibility(R.id.uni_notification_pause, 1);
                    viewImp.setViewVisibility(R.id.uni_notification_continue, 0);
                }
            } else if ("ACTION_PAUSE_DOWNLOAD".equals(action)) {
                NotificationLogger.d("ACTION_PAUSE_DOWNLOAD, plugin_name:" + pluginName);
                if (listenerMap.containsKey(pluginName)) {
                    NotificationOnClickImp onClickImp = listenerMap.get(pluginName);
                    onClickImp.pauseDownload();
                }
                if (proxyMap.containsKey(pluginName)) {
                    NotificationProxy notificationProxy = proxyMap.get(pluginName);
                    NotificationViewImp viewImp = notificationProxy.notificationViewImp;
                    viewImp.setViewVisibility(R.id.uni_notification_continue, 1);
                    viewImp.setViewVisibility(R.id.uni_notification_pause, 0);
                }
            }
        }
    }

    /**
     * Null or empty names are ignored. A null handler or proxy is skipped on its own, so a name
     * can hold only one of the two.
     */
    public void registerInfo(String pluginName, NotificationOnClickImp onClickImp, NotificationProxy proxy) {
        if (TextUtils.isEmpty(pluginName)) {
            return;
        }
        if (onClickImp != null) {
            synchronized (listenerMap) {
                // An existing handler is kept and only a warning is logged; a new handler for a
                // name in use takes effect only after unregisterInfo.
                if (!listenerMap.containsKey(pluginName)) {
                    listenerMap.put(pluginName, onClickImp);
                } else {
                    NotificationLogger.w("plugin_name:" + pluginName + ", 已存在NotificationOnClickImp");
                }
            }
        }
        if (proxy != null) {
            synchronized (proxyMap) {
                if (!proxyMap.containsKey(pluginName)) {
                    proxyMap.put(pluginName, proxy);
                } else {
                    NotificationLogger.w("plugin_name:" + pluginName + ", 已存在对应proxy");
                }
            }
        }
    }

    /**
     * Removes both entries for the name; an unknown name leaves the maps unchanged.
     */
    public void unregisterInfo(String pluginName) {
        if (TextUtils.isEmpty(pluginName)) {
            return;
        }
        synchronized (listenerMap) {
            if (listenerMap.containsKey(pluginName)) {
                listenerMap.remove(pluginName);
            }
        }
        synchronized (proxyMap) {
            if (proxyMap.containsKey(pluginName)) {
                proxyMap.remove(pluginName);
            }
        }
    }

}
