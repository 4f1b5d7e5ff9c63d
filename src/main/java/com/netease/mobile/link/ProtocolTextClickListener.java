/*
 * Toggles the shared checkbox on each tap of the view it is set on; ProtocolPage sets it on the
 * terms text, so a tap on the text works like a tap on the box.
 */
package com.netease.mobile.link;

import android.view.View;
import android.widget.ToggleButton;

/**
 * A tap on the terms text outside its link toggles the box.
 */
public final class ProtocolTextClickListener implements View.OnClickListener {
    public final ToggleButton checkbox;

    public ProtocolTextClickListener(ToggleButton checkbox) {
        this.checkbox = checkbox;
    }

    @Override
    public void onClick(View v) {
        checkbox.toggle();
    }
}
