/*
 * Subclasses put their handling in onUnShiveringClick. onClick calls it only after both the time
 * check and the view check pass, and records the tap time first.
 */
package com.netease.ntunisdk.core.others;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.View.OnClickListener;

import com.netease.ntunisdk.core.logs.LoggingCore;

/**
 * 忽略500ms内的重复点击以及Activity正在结束时的点击的OnClickListener
 */
public abstract class OnUnShiveringClickListener implements OnClickListener {
    /**
     * The field is static, so one accepted tap on any instance of any subclass blocks taps on all
     * of them for 500 ms. resetClickEvent likewise reopens them all.
     */
    private static long lastClickTime = 0L;

    @Override
    public void onClick(View v) {
        synchronized (this) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                LoggingCore.d("onClick ignore: timeInterval: " + (SystemClock.elapsedRealtime() - lastClickTime));
                return;
            }

            boolean invalidClick = false;
            if (v != null) {
                Context c = v.getContext();
                if (c instanceof Activity) {
                    Activity a = (Activity) c;
                    if (a.isFinishing()) {
                        invalidClick = true;
                    }
                }
            } else {
                // A null view counts as invalid, as does a view whose context is a finishing
                // Activity; other kinds of context are not checked.
                invalidClick = true;
            }

            if (invalidClick) {
                LoggingCore.d("onClick ignore: invalid click, it's finishing");
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();
            onUnShiveringClick(v);
        }
    }

    protected abstract void onUnShiveringClick(View v);

    /**
     * a convenient method to reset the lastClickTime.
     */
    protected void resetClickEvent() {
        lastClickTime = 0L;
    }

}
