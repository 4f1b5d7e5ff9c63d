/*
 * Flash setting with four int-coded constants, OFF by default.
 */
package com.netease.gl.glidentify.video.options;

public enum Flash implements Control {
    OFF(0),
    ON(1),
    AUTO(2),
    TORCH(3);

    public static final Flash DEFAULT = OFF;

    private int value;

    Flash(int value) {
        this.value = value;
    }

    @Override
    public int value() {
        return value;
    }

    /**
     * Finds the constant by its code, e.g. 2 gives AUTO; codes outside 0 to 3 give null.
     */
    public static Flash fromValue(int value) {
        Flash[] list = values();
        for (Flash action : list) {
            if (action.value() == value) {
                return action;
            }
        }
        return null;
    }
}
