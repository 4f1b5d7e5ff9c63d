/*
 * Passes every Activity lifecycle callback to the LifeCycle objects in an ordered list, calling
 * each one in the order it was registered. The manager is a LifeCycle itself, so it can be nested
 * inside another manager. Because the list is an ArrayList, the same object registered twice is
 * called twice, and one unregister call removes only the first occurrence. Callbacks must not
 * register or unregister during a dispatch: changing the list while the for-each loop runs makes
 * its iterator throw ConcurrentModificationException. No callback stops the others from running;
 * an exception thrown by one listener ends the dispatch for the listeners after it.
 */
package com.netease.ntunisdk.core.life;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.netease.ntunisdk.core.logs.LoggingCore;

import java.util.ArrayList;

public class LifeCycleManager implements LifeCycle{
    /**
     * Dispatch order is insertion order. Nulls are kept out by registerLifeCycle, so the null
     * checks in each loop are only a second guard.
     */
    private final ArrayList<LifeCycle> cycles = new ArrayList<LifeCycle>();

    /**
     * Removes every listener; later callbacks reach no one until new listeners are registered.
     */
    public void clear() {
        this.cycles.clear();
    }

    public void registerLifeCycle(LifeCycle lifeCycle) {
        if (lifeCycle != null)
        {
            this.cycles.add(lifeCycle);
        }
    }

    /**
     * Uses equals to match and removes only the first match; a listener that is not in the list is
     * ignored.
     */
    public void unRegisterLifeCycle(LifeCycle lifeCycle) {
        this.cycles.remove(lifeCycle);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (LifeCycle lifeCycleListener : this.cycles) {
            if(lifeCycleListener != null){
                lifeCycleListener.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void onAttachedToWindow() {
        for (LifeCycle lifeCycleListener : this.cycles) {
            if(lifeCycleListener != null){
                lifeCycleListener.onAttachedToWindow();
            }
        }
    }

    /**
     * Every listener is called, even after one has returned true. The result is true if any
     * listener returned true: for [false, true, false], all three run and the method returns true.
     */
    public boolean onBackPressed() {
        boolean result = false;
        for (LifeCycle lifeCycleListener : this.cycles) {
            if(lifeCycleListener != null){
                boolean returnValue = lifeCycleListener.onBackPressed();
                if (returnValue) {
                    result = returnValue;
                }
            }
        }
        return result;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (LifeCycle lifeCycleListener : this.cycles) {
            if(lifeCycleListener != null){
                lifeCycleListener.onConfigurationChanged(newConfig);
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        for (LifeCycle lifeCycleListener : this.cycles) {
            if(lifeCycleListener != null){
                lifeCycleListener.onCreate(savedInstanceState);
            }
        }
    }

    /**
     * The entry is logged before the dispatch. The list is not cleared here, so listeners stay
     * registered until clear or unRegisterLifeCycle is called.
     */
    public void onDestroy() {
        LoggingCore.d("LifeCycleManager#onDestroy:enter");
        for (LifeCycle lifeCycleListener : this.cycles) {
            if(lifeCycleListener != null){
                lifeCycleListener.onDestroy();
            }
        }
    }

    public void onNewIntent(Intent intent) {
        for (LifeCycle lifeCycleListener : this.cycles) {
            if(lifeCycleListener != null){
                lifeCycleListener.onNewIntent(intent);
            }
        }
    }

    public void onOrientationChanged(int newOrientation) {
        for (LifeCycle lifeCycleListener : this.cycles) {
            if(lifeCycleListener != null){
                lifeCycleListener.onOrientationChanged(newOrientation);
            }
        }
    }

    public void onPause() {
        for (LifeCycle lifeCycleListener : this.cycles) {
            if(lifeCycleListener != null){
                lifeCycleListener.onPause();
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (LifeCycle lifeCycleListener : this.cycles) {
            if(lifeCycleListener != null){
                lifeCycleListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        for (LifeCycle lifeCycleListener : this.cycles) {
            if(lifeCycleListener != null){
                lifeCycleListener.onRestoreInstanceState(savedInstanceState);
            }
        }
    }

    /**
     * This overload is separate from the one-argument version, and each listener receives only the
     * overload that was called.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        for (LifeCycle lifeCycleListener : this.cycles) {
            if(lifeCycleListener != null){
                lifeCycleListener.onRestoreInstanceState(savedInstanceState, persistentState);
            }
        }
    }

    public void onResume() {
        for (LifeCycle lifeCycleListener : this.cycles) {
            if(lifeCycleListener != null){
                lifeCycleListener.onResume();
            }
        }
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        for (LifeCycle lifeCycleListener : this.cycles) {
            if(lifeCycleListener != null){
                lifeCycleListener.onSaveInstanceState(savedInstanceState);
            }
        }
    }

    public void onStart() {
        for (LifeCycle lifeCycleListener : this.cycles) {
            if(lifeCycleListener != null){
                lifeCycleListener.onStart();
            }
        }
    }

    public void onStop() {
        for (LifeCycle lifeCycleListener : this.cycles) {
            if(lifeCycleListener != null){
                lifeCycleListener.onStop();
            }
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        for (LifeCycle lifeCycleListener : this.cycles) {
            if(lifeCycleListener != null){
                lifeCycleListener.onWindowFocusChanged(hasFocus);
            }
        }
    }

}
