/*
 * Shows the helper's zone popup on click, and does nothing when the helper has no popup.
 */
package com.netease.mobile.link;

import android.view.View;

public final class SendSmsClickListener extends BaseClickListener {
    public final PhoneZoneHelper helper;

    public SendSmsClickListener(PhoneZoneHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onCustomClick(View view) {
        if (this.helper.popup != null) {
            this.helper.setPopupVisible(true);
        }
    }
}
