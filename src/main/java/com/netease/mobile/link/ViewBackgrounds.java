/*
 * Sets a drawable as a view's background; both methods make the same View.setBackground call, and
 * a null drawable removes the background.
 */
package com.netease.mobile.link;

import android.graphics.drawable.Drawable;
import android.view.View;

public final class ViewBackgrounds {
    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * A popup's content view carries the popup's background.
     */
    public static void setPopupBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
