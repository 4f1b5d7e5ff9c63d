/*
 * A view whose drawing erases pixels instead of painting them, opening a hole of the given shape
 * in what was drawn beneath it.
 */
package com.netease.gl.glidentify.video.views.facedetect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

/**
 * Cuts the face window out of the coloured background: a circle, or the whole view as a
 * rectangle.
 */
public class CoverageClearView extends View {
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean circle = true;

    public CoverageClearView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // CLEAR sets the covered pixels to fully transparent rather than painting a colour.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Drawing goes to a software layer, which is where this view's CLEAR paint is applied.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setCircle(boolean circle) {
        this.circle = circle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (circle) {
            // The circle's diameter is the shorter side: a 300 by 400 view gives a radius of 150
            // centred at (150, 200).
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, clearPaint);
        } else {
            canvas.drawRect(0, 0, getWidth(), getHeight(), clearPaint);
        }
    }
}
