/*
 * Sets up a PhoneZoneHelper for entering the old phone number on a ResultController page. It
 * supplies the hint text. Once a number is entered, it finishes the result on that page and
 * records an "update_kb" click for analytics.
 */
package com.netease.mobile.link;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;

public final class OldPhoneInput extends PhoneZoneHelper {
    public final ResultController page;

    public OldPhoneInput(ResultController page, Activity activity, View view) {
        super(activity, view);
        this.page = page;
    }

    @Override // com.netease.mobile.link.PhoneZoneHelper
    public final String getPhoneHint() {
        return this.activity.getString(R.string.mobile_link__input_old_phone_hint);
    }

    @Override // com.netease.mobile.link.PhoneZoneHelper
    public final void onPhoneEntered(String phone) {
        ResultController.finishResult(this.page);
        Analytics.getInstance().trackClick(this.page.activity, "update_kb");
    }

    @Override // com.netease.mobile.link.PhoneZoneHelper
    public final ArrayList<PhoneZone> getAreaZones() {
        return null;
    }

    @Override // com.netease.mobile.link.PhoneZoneHelper
    public final void onZonePopupDismissed() {
    }
}
