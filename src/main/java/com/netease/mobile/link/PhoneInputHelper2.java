/*
 * Phone-number input for the update-verify page. Entering a number calls
 * UpdateVerifyPage.submitPhone and records a "next_kb" click; the number argument itself is not
 * used here. The hint is the current-phone string. No area zones are supplied (null is returned),
 * and dismissing the zone popup does nothing.
 */
package com.netease.mobile.link;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;

public final class PhoneInputHelper2 extends PhoneZoneHelper {
    public final UpdateVerifyPage owner;

    public PhoneInputHelper2(UpdateVerifyPage updateVerifyPage, Activity activity, View view) {
        super(activity, view);
        this.owner = updateVerifyPage;
    }

    @Override
    public final void onZonePopupDismissed() {
    }

    @Override
    public final ArrayList<PhoneZone> getAreaZones() {
        return null;
    }

    @Override
    public final void onPhoneEntered(String number) {
        UpdateVerifyPage.submitPhone(this.owner);
        Analytics.getInstance().trackClick(this.owner.activity, "next_kb");
    }

    @Override
    public final String getPhoneHint() {
        return this.activity.getString(R.string.mobile_link__input_current_phone_hint);
    }
}
