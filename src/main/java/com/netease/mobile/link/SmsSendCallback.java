/*
 * Handles the SMS send reply for the related-login page. It hides the progress dialog, then starts
 * the SMS box's countdown on success or shows the failure message as a tip.
 */
package com.netease.mobile.link;

public final class SmsSendCallback implements ResultCallback2<UpdateResponse> {

    public final RelatedLoginFragment page;

    public SmsSendCallback(final RelatedLoginFragment page) {
        this.page = page;
    }

    @Override
    public final void onResult(Result<UpdateResponse> result) {
        ProgressDialogHelper.getInstance().dismissProgress();
        if (result.ok) {
            page.smsBox.startCountdown(page.activity);
        } else {
            TipController.showTip(page.activity, result.message);
        }
    }
}
