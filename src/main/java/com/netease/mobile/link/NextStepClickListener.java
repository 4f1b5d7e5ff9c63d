/*
 * Next-step handler for the other-mobile page. It does nothing when the page has no phone helper.
 * It shows the empty-phone tip when the phone field is empty, and otherwise asks OtherMobilePage
 * to request an SMS code.
 */
package com.netease.mobile.link;

import android.text.TextUtils;
import android.view.View;

public final class NextStepClickListener extends BaseClickListener {
    public final OtherMobilePage owner;

    public NextStepClickListener(OtherMobilePage otherMobilePage) {
        this.owner = otherMobilePage;
    }

    @Override
    public final void onCustomClick(View view) {
        if (this.owner.phoneHelper != null) {
            if (TextUtils.isEmpty(this.owner.phoneHelper.phoneInput.getText())) {
                TipController.showTip(this.owner.activity, this.owner.activity.getString(R.string.mobile_link__error_phone_null));
            } else {
                OtherMobilePage.requestSmsCode(this.owner);
            }
        }
    }
}
