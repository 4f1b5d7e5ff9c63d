/*
 * Provides network helpers: two native string functions backed by a library loaded when the class
 * initializes, a lowercase helper, and one shared broadcast receiver that passes connectivity
 * changes to registered listeners. Registering and unregistering are posted to the main looper, so
 * the listener set is only changed and read on the main thread. The receiver is registered with
 * the context when the first listener is added and unregistered when the last one is removed. On
 * each connectivity broadcast it waits one second, reads the network type again, and notifies
 * listeners only if the type changed, with -1 meaning disconnected.
 */
package com.netease.ntunisdk.core.httpdns.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.ntunisdk.core.security.DeviceInfoCache;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class NetUtils {

    public native static String base64Encode(String str);
    public native static String getHost(final String url);

    static {
        // The native methods above cannot be called until this library has loaded; if loading
        // fails, class initialization throws UnsatisfiedLinkError.
        System.loadLibrary("androidmainruns");
    }

    /**
     * 网络连接状态监听
     */
    public interface OnNetworkStatusChangedListener {
        /**
         * 可用连接
         */
        void onConnected(int networkType);

        /**
         * 失去连接
         */
        void onDisconnected();
    }

    /**
     * @param listener 连接状态监听，为null则不进行操作
     */
    public static void registerNetworkStatusChangedListener(final Context context, final OnNetworkStatusChangedListener listener) {
        // This only catches errors raised while creating the Handler or posting; an exception
        // inside the runnable happens later on the main thread and is not caught here.
        try {
            final NetworkChangedReceiver receiver = NetworkChangedReceiver.getInstance();
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(
                        new Runnable() {
                            @Override
                            public void run() {
                                // The receiver is registered only when the set goes from 0 to 1;
                                // adding a listener that is already present leaves the size
                                // unchanged, so it is never registered twice.
                                int originSize = receiver.listeners.size();
                                receiver.listeners.add(listener);
                                if (originSize == 0 && receiver.listeners.size() == 1) {
                                    // Records the current type at registration so the first
                                    // broadcast is compared against the real state, not a stale
                                    // value.
                                    receiver.networkType = DeviceInfoCache.getNetworkTypeInt();
                                    IntentFilter intentFilter = new IntentFilter(NetworkChangedReceiver.NetworkChangedConstants.CONNECTIVITY_ACTION);
                                    context.registerReceiver(NetworkChangedReceiver.getInstance(), intentFilter);
                                }
                            }
                        }
                );
            }
        } catch (Throwable e) {
            Logging.logStacktrace(e);
        }
    }

    public static final class NetworkChangedReceiver extends BroadcastReceiver {


        public interface NetworkChangedConstants {
            String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
        }

        /**
         * A single eager instance lets register and unregister act on the same receiver object.
         */
        private static final NetworkChangedReceiver instance = new NetworkChangedReceiver();

        static NetworkChangedReceiver getInstance() {
            return instance;
        }


        /**
         * Last seen network type, or -1 when no connection is available; it starts from the value
         * read at first registration.
         */
        int networkType;
        /**
         * Because this is a HashSet, a listener added twice is notified once and removed by one
         * unregister call.
         */
        Set<OnNetworkStatusChangedListener> listeners = new HashSet<>();


        @Override
        public final void onReceive(final Context context, Intent intent) {
            // filter
            final String action = intent.getAction();
            if (NetworkChangedConstants.CONNECTIVITY_ACTION.equals(action)) {
                // The type is read one second after the broadcast. Several broadcasts in that
                // window each schedule a check, but only the first one that sees a change notifies
                // listeners.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int newNetworkType = DeviceInfoCache.getNetworkTypeInt();
                        // For example, if a broadcast arrives but the type is still the same, no
                        // listener is called.
                        if (NetworkChangedReceiver.this.networkType == newNetworkType) {
                            return;
                        }
                        NetworkChangedReceiver.this.networkType = newNetworkType;
                        if (newNetworkType == -1) { // unavailable
                            for (OnNetworkStatusChangedListener listener : NetworkChangedReceiver.this.listeners) {
                                listener.onDisconnected();
                            }
                        } else { // available
                            for (OnNetworkStatusChangedListener listener : NetworkChangedReceiver.this.listeners) {
                                listener.onConnected(newNetworkType);
                            }
                        }
                    }
                }, 1000L);
            }
        }
    }

    /**
     * Null and empty input is returned unchanged; Locale.ENGLISH gives the same result on every
     * device locale, e.g. "I" becomes "i" even under Turkish.
     */
    public static String toLowerCase(String str) {
        if(!TextUtils.isEmpty(str)){
            return str.toLowerCase(Locale.ENGLISH);
        }else{
            return str;
        }
    }

    /**
     * @param listener 连接状态监听
     */
    public static void unregisterNetworkStatusChangedListener(final Context context, final OnNetworkStatusChangedListener listener) {
        try {
            final NetworkChangedReceiver receiver = NetworkChangedReceiver.getInstance();
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // remove returns false for a listener that was never added, so
                        // unregisterReceiver only runs when a real removal emptied the set.
                        if (receiver.listeners.remove(listener) && receiver.listeners.size() == 0) {
                            context.unregisterReceiver(receiver);
                        }
                    }
                });
            }
        } catch (Throwable e) {
            Logging.logStacktrace(e);
        }
    }
}
