/*
 * A plain holder whose public fields can be changed after construction. The constructor stores
 * each argument as given without checks, keeping the caller's Bitmap reference, so later edits to
 * that bitmap show in the watermark.
 */
package com.netease.cc.screen_record.codec;

import android.graphics.Bitmap;

/** An external watermark: its bitmap, drawn width, and offset from the corner named by lb (pixels). */
public class WaterMarkInfo {
    public enum LOCATION_BASE {
        LEFT_TOP, RIGHT_TOP, LEFT_BOTTOM, RIGHT_BOTTOM
    }

    public Bitmap bitmap;
    public int offsetLeftTopCornerX;
    public int offsetLeftTopCornerY;
    public LOCATION_BASE lb;
    public int waterMarkWidth;

    public WaterMarkInfo(Bitmap bitmap, int offsetLeftTopCornerX, int offsetLeftTopCornerY, LOCATION_BASE lb, int waterMarkWidth) {
        this.bitmap = bitmap;
        this.offsetLeftTopCornerX = offsetLeftTopCornerX;
        this.offsetLeftTopCornerY = offsetLeftTopCornerY;
        this.lb = lb;
        this.waterMarkWidth = waterMarkWidth;
    }
}
