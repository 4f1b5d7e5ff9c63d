/*
 * Connects the shared phone-number input to OtherMobilePage. It supplies the area zones from the
 * session config. When the user submits from the keyboard, it checks the number and asks the page
 * for an SMS code.
 */
package com.netease.mobile.link;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;

public final class PhoneInputHelper extends PhoneZoneHelper {
    public final OtherMobilePage presenter;

    public PhoneInputHelper(OtherMobilePage otherMobilePage, Activity activity, View view) {
        super(activity, view);
        this.presenter = otherMobilePage;
    }

    @Override
    public final ArrayList<PhoneZone> getAreaZones() {
        ConfigResponse state = LinkSession.getInstance().getState();
        // Null when the config carries no zone pairs.
        return state.hasPairs ? state.pairs : null;
    }

    @Override
    public final void onPhoneEntered(String str) {
        // The click is tracked before the check, so empty submissions are counted too.
        Analytics.getInstance().trackClick(this.presenter.activity, "get_sms_kb");
        if (TextUtils.isEmpty(str)) {
            TipController.showTip(this.presenter.activity, this.presenter.activity.getString(R.string.mobile_link__error_phone_null));
            return;
        }
        OtherMobilePage otherMobilePage = this.presenter;
        // Without an SMS helper, the submission does nothing further.
        if (otherMobilePage.smsHelper != null) {
            OtherMobilePage.requestSmsCode(otherMobilePage);
        }
    }

    @Override
    public final void onZonePopupDismissed() {
    }

    @Override
    public final String getPhoneHint() {
        return this.activity.getString(R.string.mobile_link__input_phone_hint);
    }
}
