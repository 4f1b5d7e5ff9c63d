/*
 * Grid overlay setting with int codes 0 to 3 and OFF as the default.
 */
package com.netease.gl.glidentify.video.options;

public enum Grid implements Control {
    OFF(0),
    DRAW_3X3(1),
    DRAW_4X4(2),
    DRAW_PHI(3);

    public static final Grid DEFAULT = OFF;

    private int value;

    Grid(int value) {
        this.value = value;
    }

    @Override
    public int value() {
        return value;
    }

    /**
     * Matches the code against each constant, so 1 gives DRAW_3X3 and any unlisted code gives
     * null.
     */
    public static Grid fromValue(int value) {
        Grid[] list = values();
        for (Grid action : list) {
            if (action.value() == value) {
                return action;
            }
        }
        return null;
    }
}
