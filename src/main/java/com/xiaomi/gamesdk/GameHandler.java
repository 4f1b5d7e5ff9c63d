/*
 * Provides one background message thread for the SDK and a Handler bound to it, shared through
 * getInstance. BoosterCallbackDispatcher posts EventTask objects here, and each task turns its
 * event code and Bundle into a call on the matching listener type, so listener callbacks run one
 * at a time on this thread.
 */
package com.xiaomi.gamesdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.xiaomi.gamesdk.listener.ThermalChangedListener;
import com.xiaomi.gamesdk.listener.ThermalListenerMarker;

/**
 * 操作线程处理类
 */
public final class GameHandler extends Handler {
    /**
     * Started in the static block before any GameHandler exists, so getLooper in the constructor
     * has a looper to return.
     */
    public static HandlerThread thread = new HandlerThread("GameHelperThread");

    static {
        thread.start();
    }

    public static GameHandler instance = null;

    public GameHandler() {
        super(thread.getLooper());
    }

    /**
     * 获取线程的单例
     * @return 单例对象
     */
    public static GameHandler getInstance() {
        if (instance == null) {
            synchronized (GameHandler.class) {
                if (instance == null) {
                    instance = new GameHandler();
                }
            }
        }

        return instance;
    }

    /**
     * Holds one event delivery and is created per listener for each incoming event.
     */
    public static final class EventTask implements Runnable {
        public int eventId;
        public ThermalListenerMarker listener;
        public Bundle bundle;

        public EventTask(int eventId, ThermalListenerMarker listener, Bundle bundle) {
            this.eventId = eventId;
            this.listener = listener;
            this.bundle = bundle;
        }

        @Override
        public void run() {
            // Only code 1 is handled; any other code does nothing.
            switch (eventId) {
            case 1:
                // Bundle.getInt gives 0 when thermal_level is absent.
                int level = bundle.getInt("thermal_level");
                if (listener instanceof ThermalChangedListener) {
                    ((ThermalChangedListener)listener).onChanged(level);
                }
                break;
            }
        }
    }
}
