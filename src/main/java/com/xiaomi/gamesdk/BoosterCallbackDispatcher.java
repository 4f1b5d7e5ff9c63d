/*
 * Receives callbacks from the remote booster service as a binder Stub and fans them out to local
 * listeners on the GameHandler thread. Listeners are kept per event code in listenersByEvent, and
 * eventMask holds the OR of every code that currently has listeners. The whole mask is sent again
 * through BoosterBridge whenever the set of codes changes, and the remote registration is dropped
 * when the last code goes away. registerListener and unregisterListener change this state under
 * lock, while onEvent only reads it.
 */
package com.xiaomi.gamesdk;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;

import com.xiaomi.gamesdk.listener.ThermalChangedListener;
import com.xiaomi.gamesdk.listener.ThermalListenerMarker;
import com.xiaomi.joyose.IMiGameBoosterCallback;

import java.util.ArrayList;

/**
 * 这个类用于获取异步请求的回调
 *
 */
public final class BoosterCallbackDispatcher extends IMiGameBoosterCallback.Stub {
    /**
     * Maps each accepted event code to the listener type it requires; registerListener checks the
     * listener against it with isAssignableFrom.
     */
    public static final SparseArray<Class> eventClasses = new SparseArray<Class>();
    public static BoosterCallbackDispatcher instance = null;
    /**
     * Guards listenersByEvent, eventMask and registered during register and unregister.
     */
    public final Object lock = new Object();

    /**
     * Result of the latest remote register or unregister call; once false, both registerListener
     * and unregisterListener skip all work and return false.
     */
    public boolean registered = true;
    public Handler handler = null;
    /**
     * Bit set of event codes sent to the service; a code's bits are added only after a successful
     * remote registration and are cleared when its last listener leaves.
     */
    public int eventMask = 0;
    public SparseArray<ArrayList<ThermalListenerMarker>> listenersByEvent;

    static {
        // Code 1 is the only entry, so it is the only code registerListener accepts.
        eventClasses.put(1, ThermalChangedListener.class);
    }

    public BoosterCallbackDispatcher() {
        handler = GameHandler.getInstance();
        listenersByEvent = new SparseArray<ArrayList<ThermalListenerMarker>>();
    }

    /**
     * 获取单例
     * @return 单例对象
     */
    public static BoosterCallbackDispatcher getInstance() {
        if (instance == null) {
            synchronized(BoosterCallbackDispatcher.class) {
                if (instance == null) {
                    instance = new BoosterCallbackDispatcher();
                }
            }
        }

        return instance;
    }

    @Override
    public void onEvent(int events, Bundle data) {
        // The incoming events must be fully covered by eventMask: with eventMask 1, events 1
        // passes since 1 & 1 == 1, while events 3 fails since 3 & 1 == 1, not 3.
        if ((eventMask & events) == events) {
            // Looks up the exact events value, so a combined code finds no list unless one was
            // stored under that exact key.
            ArrayList<ThermalListenerMarker> listeners = listenersByEvent.get(events);
            if (listeners != null) {
                for (ThermalListenerMarker listener : listeners) {
                    // Each listener gets its own task, so callbacks run in order on the handler
                    // thread instead of the binder thread.
                    handler.post(new GameHandler.EventTask(events, listener, data));
                }
            }
        }
    }

    @Override
    public Bundle sendRequest(int req, Bundle data) {
        // Requests are not handled; every request gets null.
        return null;
    }

    /**
     * 注册监听服务
     * @param events 监听的事件
     * @param listener 监听回调
     * @return 是否注册成功
     */
    public boolean registerListener(int events, ThermalListenerMarker listener) {
        // Rejects codes outside 0..1000, codes with no entry in eventClasses, and listeners of the
        // wrong type; listener must be non-null because getClass is called on it.
        if (events > 1000 || events < 0 || eventClasses.get(events) == null
                || !eventClasses.get(events).isAssignableFrom(listener.getClass())) {
            Log.e("GameHelper", "register unknown event[" + events + "]!");
            return false;
        }

        if (registered) {
            synchronized (lock) {
                // For the first listener of a code, the service is registered again with the old
                // mask plus this code: eventMask 0 with events 1 sends 1.
                if (listenersByEvent.get(events) == null) {
                    registered = BoosterBridge.registerBoosterListener(eventMask | events, this);
                    if (registered) {
                        // Mask and list change only after the remote call succeeds, so a failure
                        // leaves local state as it was.
                        eventMask |= events;
                        listenersByEvent.put(events, new ArrayList<ThermalListenerMarker>());
                    }
                }

                // Duplicates are ignored, so a listener added twice is notified once per event.
                if (registered && !listenersByEvent.get(events).contains(listener)) {
                    listenersByEvent.get(events).add(listener);
                }
            }
        }

        return registered;
    }

    /**
     * 解除注册的事件
     * @param events 监听的事件
     * @param listener 监听回调
     * @return 解除注册是否成功
     */
    public boolean unregisterListener(int events, ThermalListenerMarker listener) {
        if (events > 1000 || events < 0 || eventClasses.get(events) == null
                || !eventClasses.get(events).isAssignableFrom(listener.getClass())) {
            Log.e("GameHelper", "unregister unknown event[" + events + "]!");
            return false;
        }

        if (registered) {
            synchronized (lock) {
                ArrayList<ThermalListenerMarker> listeners = listenersByEvent.get(events);
                // An unknown listener, or a code with no list, changes nothing, and the current
                // registered value is returned.
                if (listeners != null && listeners.contains(listener)) {
                    listeners.remove(listener);
                    if (listeners.isEmpty()) {
                        // With eventMask 1 and events 1, this gives 1 & ~1 = 0.
                        eventMask &= ~events;
                        listenersByEvent.remove(events);

                        // With no codes left the remote registration is removed entirely;
                        // otherwise the reduced mask is sent again.
                        if (listenersByEvent.size() == 0) {
                            registered = BoosterBridge.unregisterBoosterListener(this);
                        } else {
                            registered = BoosterBridge.registerBoosterListener(eventMask, this);
                        }
                    }
                }
            }
        }

        return registered;
    }
}
