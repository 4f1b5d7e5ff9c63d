/*
 * Handles the next-step click on the related-login page. With an empty phone field it shows a tip;
 * otherwise it asks the fragment to request an SMS code. Nothing happens when the page has no
 * phone box.
 */
package com.netease.mobile.link;

import android.text.TextUtils;
import android.view.View;

public final class NextClickListener extends BaseClickListener {

    public final RelatedLoginFragment stage;

    public NextClickListener(RelatedLoginFragment stage) {
        this.stage = stage;
    }

    @Override
    public final void onCustomClick(View view) {
        // 手机号输入框存在时才处理
        PhoneZoneHelper phoneBox = stage.phoneBox;
        if (phoneBox != null) {

            if (TextUtils.isEmpty(phoneBox.phoneInput.getText())) {
                String error = stage.activity.getString(
                        R.string.mobile_link__error_phone_null);
                TipController.showTip(stage.activity, error);
            } else {
                RelatedLoginFragment.requestSms(stage);
            }
        }
    }
}
