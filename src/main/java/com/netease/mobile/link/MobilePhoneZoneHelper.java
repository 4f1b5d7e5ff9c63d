/*
 * Binds the shared phone and zone input to the related login fragment. Zones come from the session
 * config. Entering a phone logs a click, rejects an empty number with a tip, and requests an SMS
 * only while the fragment has an SMS box.
 */
package com.netease.mobile.link;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;

public final class MobilePhoneZoneHelper extends PhoneZoneHelper {
    public final RelatedLoginFragment owner;

    public MobilePhoneZoneHelper(final RelatedLoginFragment owner, final Activity activity, final View root) {
        super(activity, root);
        this.owner = owner;
    }

    @Override
    public final ArrayList<PhoneZone> getAreaZones() {
        // This returns null when the config reports no pairs, and the base constructor then hides
        // the zone selector.
        ConfigResponse config = LinkSession.getInstance().getState();
        return config.hasPairs ? config.pairs : null;
    }

    @Override
    public final void onPhoneEntered(final String phone) {
        Analytics.getInstance().trackClick(owner.activity, "get_sms_kb");

        //check phone is not null/empty
        if (TextUtils.isEmpty(phone)) {
            String toast = owner.activity.getString(R.string.mobile_link__error_phone_null);
            TipController.showTip(owner.activity, toast);
            return;
        }

        // send sms check code
        if (owner.smsBox != null) {
            // A null smsBox means the number is accepted without sending anything and without any
            // tip.
            RelatedLoginFragment.requestSms(owner);
        }
    }

    @Override
    public final String getPhoneHint() {
        // called from the superclass constructor, before owner is assigned
        return activity.getString(R.string.mobile_link__input_phone_hint);
    }

    @Override
    public final void onZonePopupDismissed() {
    }
}
