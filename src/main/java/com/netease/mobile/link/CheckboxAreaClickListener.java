/*
 * Makes the row around the terms box tappable: any click on the listened view flips the
 * ToggleButton's checked state.
 */
package com.netease.mobile.link;

import android.view.View;

import android.widget.ToggleButton;

/**
 * A tap on the row around the terms box toggles the box.
 */
public final class CheckboxAreaClickListener implements View.OnClickListener {
    public final ToggleButton checkbox;

    public CheckboxAreaClickListener(ToggleButton checkbox) {
        this.checkbox = checkbox;
    }

    @Override
    public void onClick(View v) {
        checkbox.toggle();
    }
}
