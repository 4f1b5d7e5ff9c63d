/*
 * Builds a vertical entry in code: a frame holding the icon, with a red dot in its top-right
 * corner, and the name below it. setRed only toggles the dot; the item keeps no other state.
 */
package com.netease.unisdk.gmbridge5.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One entry of the expanded float menu: icon, name and a red dot for unread messages.
 */
public class ExpandItemView extends LinearLayout {
    /**
     * Raw pixels, since FrameLayout.LayoutParams takes pixels, so the on-screen size varies with
     * screen density.
     */
    public static final int ICON_WIDTH = 96;
    public static final int ICON_HEIGHT = 96;

    private final View mRedDot;

    public ExpandItemView(Context context, Bitmap icon, String name) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setPadding(12, 8, 12, 8);
        FrameLayout iconBox = new FrameLayout(context);
        ImageView iconView = new ImageView(context);
        if (icon != null) {
            iconView.setImageBitmap(icon);
        } else {
            // Without an icon, as for FloatWindow's close entry, a gray square is shown instead.
            iconView.setBackgroundColor(Color.GRAY);
        }
        iconBox.addView(iconView, new FrameLayout.LayoutParams(ICON_WIDTH, ICON_HEIGHT));
        mRedDot = new View(context);
        mRedDot.setBackgroundColor(Color.RED);
        // GONE, so the hidden dot takes no space; its content description gives it a findable
        // label.
        mRedDot.setVisibility(GONE);
        mRedDot.setContentDescription("gm_menu_red");
        iconBox.addView(mRedDot, new FrameLayout.LayoutParams(16, 16, Gravity.TOP | Gravity.RIGHT));
        addView(iconBox);
        TextView nameView = new TextView(context);
        nameView.setText(name);
        nameView.setTextColor(Color.WHITE);
        addView(nameView);
    }

    public void setRed(boolean red) {
        mRedDot.setVisibility(red ? VISIBLE : GONE);
    }
}
