/*
 * Keyboard action on the SMS field: runs the same sendSmsCode as the confirm button, then records
 * verify_sms_kb. DebouncedClickListener decides when onValidClick is called.
 */
package com.netease.mobile.link;

import android.view.View;

/**
 * The keyboard's action key on the SMS code field of the history-phone check.
 */
public final class SmsInputCallback extends UiUtils.DebouncedClickListener {
    public final SmsVerifyStage stage;
    public final String phone;

    public SmsInputCallback(SmsVerifyStage stage, String phone) {
        this.stage = stage;
        this.phone = phone;
    }

    @Override
    public void onValidClick(View view) {
        SmsVerifyStage.sendSmsCode(stage);
        Analytics.getInstance().trackClick(stage.activity, "verify_sms_kb");
    }
}
