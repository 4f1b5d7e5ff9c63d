/*
 * A view that fills itself with one colour, either as given or at half opacity; it starts
 * transparent.
 */
package com.netease.gl.glidentify.video.views.facedetect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * Tints the face circle with the flashed colour; setColorWithTransparency keeps the camera image
 * visible under it.
 */
public class CoverageMaskView extends View {
    /**
     * 0x80 is 128 of 255, about half opacity.
     */
    private static final int MASK_ALPHA = 0x80;
    private int color = Color.TRANSPARENT;

    public CoverageMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setColorWithTransparency(int color) {
        // The passed colour's own alpha is ignored; only its red, green and blue are kept.
        setColor(Color.argb(MASK_ALPHA, Color.red(color), Color.green(color), Color.blue(color)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(color);
    }
}
