/*
 * Handles the send-code result for the SMS verification stage. It closes the progress dialog, then
 * starts the SMS box countdown on success or shows the error message as a tip on failure.
 */
package com.netease.mobile.link;

public final class SendCodeCallback implements ResultCallback2<UpdateResponse> {
    public final SmsVerifyStage owner;

    public SendCodeCallback(final SmsVerifyStage smsCheckStage) {
        this.owner = smsCheckStage;
    }

    @Override
    public final void onResult(final Result<UpdateResponse> result) {
        ProgressDialogHelper.getInstance().dismissProgress();

        if (result.ok) {
            owner.smsBox.startCountdown(owner.activity);
        } else {
            TipController.showTip(owner.activity, result.message);
        }
    }
}
