/*
 * Receives the result of OtherMobilePage's SMS code request. It hides the progress dialog in every
 * case, then starts the SMS box countdown on success or shows the server message as a tip on
 * failure.
 */
package com.netease.mobile.link;

public final class LinkRequestCallback implements ResultCallback2<UpdateResponse> {
    public final OtherMobilePage page;

    public LinkRequestCallback(OtherMobilePage page) {
        this.page = page;
    }

    @Override
    public final void onResult(Result<UpdateResponse> result) {
        ProgressDialogHelper.getInstance().dismissProgress();
        if (result.ok) {
            this.page.smsHelper.startCountdown(this.page.activity);
        } else {
            TipController.showTip(this.page.activity, result.message);
        }
    }
}
