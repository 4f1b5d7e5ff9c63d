/*
 * TextView that can swallow the click that follows a link tap. While isLinkClicked is true,
 * performClick reports the click as handled without running normal click handling.
 */
package com.netease.mobile.link.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkTextView extends TextView {

    public boolean isLinkClicked = false;

    public LinkTextView(Context context) {
        super(context);
    }

    public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The flag is reset before normal processing on every touch event, so it has to be set
        // again during the current gesture for that gesture's click to be swallowed.
        isLinkClicked = false;
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        if (isLinkClicked)
            return true;

        return super.performClick();
    }

}
