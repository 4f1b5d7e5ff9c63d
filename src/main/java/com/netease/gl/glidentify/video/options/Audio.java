/*
 * Two-value audio switch with ON as the default, mapping each constant to an int code and back.
 */
package com.netease.gl.glidentify.video.options;

public enum Audio implements Control {
    OFF(0),
    ON(1);

    public static final Audio DEFAULT = ON;

    private int value;

    Audio(int value) {
        this.value = value;
    }

    @Override
    public int value() {
        return value;
    }

    /**
     * Linear search over values(); an int matching no constant yields null, so callers must handle
     * that.
     */
    public static Audio fromValue(int value) {
        Audio[] list = values();
        for (Audio action : list) {
            if (action.value() == value) {
                return action;
            }
        }
        return null;
    }
}
