/*
 * Mirrors the touched view's press state onto the selector.
 */
package com.netease.mobile.link;

import android.view.MotionEvent;
import android.view.View;

/**
 * Presses the selector arrow together with the area-code box.
 */
public final class ZoneTouchListener implements View.OnTouchListener {
    public final View selector;

    public ZoneTouchListener(View selector) {
        this.selector = selector;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        // Up and cancel clear the pressed state; returning false leaves the event to the view, so
        // its click still fires.
        selector.setPressed(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE);
        return false;
    }
}
