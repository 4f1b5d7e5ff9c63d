/*
 * Draws a green stroked arc whose sweep follows setPercent.
 */
package com.netease.gl.glidentify.video.views.facedetect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring around the face circle that fills clockwise with the flashing's progress (0 to 1).
 */
public class ImageProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float percent;

    public ImageProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8f);
        paint.setColor(Color.GREEN);
    }

    public void setPercent(float percent) {
        // Values outside 0..1 are clamped, so the arc never sweeps more than one turn or
        // backwards.
        this.percent = Math.max(0f, Math.min(1f, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by 4 px, half the 8 px stroke, so the ring's outer edge isn't clipped by the
        // view's bounds.
        oval.set(4, 4, getWidth() - 4, getHeight() - 4);
        // -90 starts the arc at the top; percent 0.25 sweeps 90 degrees, to the right side.
        canvas.drawArc(oval, -90, 360 * percent, false, paint);
    }
}
