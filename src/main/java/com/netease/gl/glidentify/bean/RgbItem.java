/*
 * One colour of the flash sequence from the init reply, with its time and step_time as the server
 * sends them.
 */
package com.netease.gl.glidentify.bean;

import android.graphics.Color;

/**
 * Each of r, g and b should be 0..255 for Color.rgb; the resulting color is always fully
 * opaque.
 */
public class RgbItem {
    public long time;
    public long step_time;
    public int r;
    public int g;
    public int b;

    public RgbItem(int r, int g, int b) {
        this.r = r;
        this.g = g;
        this.b = b;
    }

    public int getColor() {
        return Color.rgb(r, g, b);
    }
}
