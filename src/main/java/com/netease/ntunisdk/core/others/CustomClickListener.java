/*
 * Base click listener that drops taps arriving within a debounce window of the last accepted tap.
 * Accepted taps request a click sound from SoundBox and then call the subclass's onCustomClick.
 * setUnShivering routes accepted taps through an OnUnShiveringClickListener first, which applies
 * its own 500 ms gate and finishing-Activity check.
 */
package com.netease.ntunisdk.core.others;

import android.os.SystemClock;
import android.view.View;
import android.view.View.OnClickListener;

import com.netease.ntunisdk.core.logs.LoggingCore;
import com.netease.ntunisdk.core.skins.audio.SoundBox;

public abstract class CustomClickListener implements OnClickListener {

    private OnUnShiveringClickListener unShiveringListener;
    private boolean unShivering = false;    //防震
    private int soundType = 1;  //0默认没有, 1是普通点击音效

    //防抖专用
    private long lastClickTime = 0L;
    private long unShiveringInterval = 800L;       //800ms内为抖动行为

    @Override
    public void onClick(View v) {
        long nowTime = SystemClock.elapsedRealtime();
        // The window is inclusive, and only accepted taps move lastClickTime. With 800 ms, taps at
        // 10000, 10500 and 10900 run, drop and run, since 10900 - 10000 exceeds 800.
        boolean dither = (nowTime - lastClickTime) <= unShiveringInterval;
        if (!dither) {
            lastClickTime = nowTime;
        }

        if (dither) {       //间隔太短, 防抖
            LoggingCore.d("CustomClickListener onClick() ignore!");
            return;
        }

        if (unShivering) {
            if (unShiveringListener != null) {
                unShiveringListener.onClick(v);
                return;
            }
        }

        dispatchClick(v);
    }

    private void dispatchClick(View v) {
        if (soundType > 0) {
            // The sound is requested before the subclass handler runs; a soundType of 0 or less
            // stays silent.
            SoundBox.getInstance().playSound(soundType);
        }

        onCustomClick(v);

        if (ViewUtils.checkExpandViewTag(v)) {
            LoggingCore.detail("CustomClickListener checkExpandViewTag() is true!");
        }
    }

    protected abstract void onCustomClick(View v);

    /**
     * soundType = 0, 不做音效; >0时按照重定义id配置,默认1
     */
    public CustomClickListener setSoundType(int type) {
        soundType = type;
        return this;
    }

    /**
     * 防震空心, 间隔时间默认800ms
     */
    public CustomClickListener setUnShivering() {
        return setUnShivering(800L);
    }

    /**
     * 防震空的空心, 间隔时间
     *
     * @param interval 时间间隔,单位ms; 范围在[0, 1000]之间, 否则保持原值
     */
    public CustomClickListener setUnShivering(long interval) {
        // This enables the extra gate even when the interval is out of range, in which case the
        // previous interval stays.
        unShivering = true;
        if (interval >= 0 && interval <= 1000) {
            unShiveringInterval = interval;
        }

        unShiveringListener = new OnUnShiveringClickListener() {
            @Override
            protected final void onUnShiveringClick(View v) {
                dispatchClick(v);
                LoggingCore.detail("CustomClickListener setUnShivering() is checked!");
            }
        };
        return this;
    }
}
