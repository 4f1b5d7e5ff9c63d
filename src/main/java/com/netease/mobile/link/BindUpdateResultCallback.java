/*
 * Handles a bind-mobile update reply for a verify page. The progress dialog is dismissed first.
 * Success goes to VerifyPage.handleVerifyResult, and code 3009 sets needUpdate on the session
 * account and falls back to the yd-or-SMS verification. Any other failure shows the server message
 * as a tip.
 */
package com.netease.mobile.link;

public final class BindUpdateResultCallback implements ResultCallback2<BindUpdateResponse> {
    public final VerifyPage owner;

    public BindUpdateResultCallback(VerifyPage verifyPage) {
        this.owner = verifyPage;
    }

    @Override
    public final void onResult(Result<BindUpdateResponse> result) {
        ProgressDialogHelper.getInstance().dismissProgress();
        if (result.ok) {
            VerifyPage.handleVerifyResult(result, this.owner.pageInfo, this.owner.manager);
        } else if (result.code == 3009) {
            LinkSession.getInstance().account.needUpdate = true;
            VerifyPage.verifyWithYdOrSms(this.owner);
        } else {
            TipController.showTip(this.owner.activity, result.message);
        }
    }
}
