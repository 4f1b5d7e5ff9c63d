/*
 * Returns the toggle itself as the view that click handling is attached to.
 */
package com.netease.mobile.link;

import android.view.View;
import android.widget.ToggleButton;

public final class ViewUtils {
    /**
     * The view that takes the taps for a switch: the switch itself.
     */
    public static View getClickTarget(ToggleButton toggle) {
        return toggle;
    }
}
