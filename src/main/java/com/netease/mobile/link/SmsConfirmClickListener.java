/*
 * On a tap, asks the stage to check the SMS code, then records the verify_sms click.
 */
package com.netease.mobile.link;

import android.view.View;

/**
 * Confirms the SMS code typed for the history phone.
 */
public final class SmsConfirmClickListener extends BaseClickListener {
    public final SmsVerifyStage stage;
    public final String phone;

    public SmsConfirmClickListener(SmsVerifyStage stage, String phone) {
        this.stage = stage;
        this.phone = phone;
    }

    @Override
    public void onCustomClick(View view) {
        // Shares sendSmsCode with SmsInputCallback; only the tracked event name differs.
        SmsVerifyStage.sendSmsCode(stage);
        Analytics.getInstance().trackClick(stage.activity, "verify_sms");
    }
}
