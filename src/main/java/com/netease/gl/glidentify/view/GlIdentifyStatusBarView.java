/*
 * A view whose height always equals the status bar's, so layouts can reserve that space and colour
 * it.
 */
package com.netease.gl.glidentify.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.netease.gl.glidentify.utils.ScreenUtil;

/**
 * A bar as high as the status bar, drawn under it on screens that lay out behind the status bar.
 */
public class GlIdentifyStatusBarView extends View {

    public GlIdentifyStatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStatusBarColor(int color) {
        setBackgroundColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height ignores the parent's spec and uses ScreenUtil.statusbarheight; only the width
        // is measured normally.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), ScreenUtil.statusbarheight);
    }
}
