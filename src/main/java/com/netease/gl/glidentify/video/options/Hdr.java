/*
 * HDR on/off setting, OFF by default, convertible to and from an int code.
 */
package com.netease.gl.glidentify.video.options;

public enum Hdr implements Control {
    OFF(0),
    ON(1);

    public static final Hdr DEFAULT = OFF;

    private int value;

    Hdr(int value) {
        this.value = value;
    }

    @Override
    public int value() {
        return value;
    }

    /**
     * Returns null for any code other than 0 or 1.
     */
    public static Hdr fromValue(int value) {
        Hdr[] list = values();
        for (Hdr action : list) {
            if (action.value() == value) {
                return action;
            }
        }
        return null;
    }
}
