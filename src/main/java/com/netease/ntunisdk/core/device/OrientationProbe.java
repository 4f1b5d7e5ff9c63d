/*
 * Watches device rotation through one shared OrientationEventListener and passes each change of
 * display rotation to callbacks registered per activity. setOrientationListener stores a callback
 * keyed by the activity's hash code and builds the sensor listener on first use. An
 * OrientationEventListener starts disabled, so enable() must be called before any callback fires.
 * destroy() disables and drops the sensor listener and one activity's callback; the next
 * registration builds a fresh listener bound to that activity.
 */
package com.netease.ntunisdk.core.device;

import android.app.Activity;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import com.netease.ntunisdk.core.logs.LoggingCore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class OrientationProbe {
	private static OrientationProbe instance = null;
	
	// 屏幕方向变化监听器
	private OrientationEventListener orientationListener = null;
	private WindowManager windowManager = null;
	/**
	 * Starts at 0, so an initial rotation of 0 gives no callback; only a change from the last seen
	 * value is reported.
	 */
	private int lastRotation;
	/**
	 * Concurrent map, so the sensor thread can iterate while activities register or leave;
	 * registering the same activity again replaces its callback.
	 */
	private Map<String,OnOrientationListener> listeners = new ConcurrentHashMap<String,OnOrientationListener>();

	private OrientationProbe(){
		
	}
	
	public static OrientationProbe getInstance() {
        if (instance == null) {
            synchronized (OrientationProbe.class) {
                if (instance == null) {
                    instance = new OrientationProbe();
                }
            }
        }
        return instance;
    }
	
	/**
	 * Drops the shared window manager and disables the sensor listener before dropping its
	 * reference. Only this activity's callback is removed; the others stay registered.
	 */
	public final void destroy(Activity activity) {
		this.windowManager = null;
		if (orientationListener!=null) {
			orientationListener.disable();
		}
		orientationListener = null;
		if (activity!=null) {
			listeners.remove(String.valueOf(activity.hashCode()));
		}
	}
	
	public final void disable(){
		if (orientationListener!=null) {
			orientationListener.disable();
		}
	}
	
	public final void enable(){
		if (orientationListener!=null) {

			orientationListener.enable();
		}
	}
	
	public final void setOrientationListener(final Activity activity, OnOrientationListener orientationListener){
		synchronized (this) {
			if(activity == null || orientationListener == null || activity.isFinishing()) {
                return;
            }
			listeners.put(String.valueOf(activity.hashCode()), orientationListener);
			// The shared window manager follows the most recently registered activity.
			windowManager = activity.getWindowManager();

			if (this.orientationListener == null) {
				this.orientationListener = new OrientationEventListener(activity) {

					@Override
					public final void onOrientationChanged(int orientation) {
						// -1 is OrientationEventListener.ORIENTATION_UNKNOWN, for example a device
						// lying flat, so no rotation can be read.
						if (orientation == -1) {
							return;
						}
						// destroy() clears the window manager; it is recovered from the captured
						// activity, or everything is torn down if that activity is finishing or
						// returns none.
						if (windowManager == null) {
							if (activity.isFinishing()){
								OrientationProbe.getInstance().destroy(activity);
								return;
							}
							windowManager = activity.getWindowManager();
							if (windowManager == null){
								OrientationProbe.getInstance().destroy(activity);
								return;
							}
						}

						Display display = windowManager.getDefaultDisplay();
						if(display == null){
							return;
						}
						int rotation = display.getRotation();

						// Example: lastRotation is 0 and the device turns so getRotation() gives
						// 1; lastRotation becomes 1 and every callback gets 1, and later events at
						// rotation 1 are ignored.
						if (lastRotation != rotation) {
							lastRotation = rotation;
							LoggingCore.d("onOrientationChanged:"+lastRotation);
							for(Map.Entry<String, OnOrientationListener> entry : listeners.entrySet()){
								entry.getValue().onOrientationChanged(lastRotation);
							}
						}
					}
				};
			}
		}
	}
}
