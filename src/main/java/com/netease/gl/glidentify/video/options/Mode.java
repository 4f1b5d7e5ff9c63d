/*
 * Capture mode choosing picture or video, PICTURE by default, with int codes 0 and 1.
 */
package com.netease.gl.glidentify.video.options;

public enum Mode implements Control {
    PICTURE(0),
    VIDEO(1);

    public static final Mode DEFAULT = PICTURE;

    private int value;

    Mode(int value) {
        this.value = value;
    }

    @Override
    public int value() {
        return value;
    }

    /**
     * Codes other than 0 and 1 yield null rather than DEFAULT.
     */
    public static Mode fromValue(int value) {
        Mode[] list = values();
        for (Mode action : list) {
            if (action.value() == value) {
                return action;
            }
        }
        return null;
    }
}
