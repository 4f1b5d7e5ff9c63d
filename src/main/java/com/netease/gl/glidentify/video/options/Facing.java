/*
 * Camera facing choice with int-code conversion and a default that depends on the device.
 */
package com.netease.gl.glidentify.video.options;

import android.content.Context;

import com.netease.gl.glidentify.video.utils.CameraUtils;

public enum Facing implements Control {
    BACK(0),
    FRONT(1);

    private int value;

    Facing(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Ints other than 0 and 1 return null.
     */
    public static Facing fromValue(int value) {
        Facing[] list = values();
        for (Facing action : list) {
            if (action.value() == value) {
                return action;
            }
        }
        return null;
    }

    /**
     * Prefers BACK when CameraUtils reports it, then FRONT, and otherwise returns BACK, as it does
     * for a null context, so the result is never null.
     */
    public static Facing DEFAULT(Context context) {
        return context == null ? BACK
                : CameraUtils.hasCameraFacing(context, BACK)
                ? BACK
                : CameraUtils.hasCameraFacing(context, FRONT)
                ? FRONT
                : BACK;
    }
}
