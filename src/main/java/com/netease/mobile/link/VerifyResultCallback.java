/*
 * Receives the bind-mobile update result from OtherMobilePage's submission. It always dismisses
 * the progress dialog, then passes a successful result to VerifyPage.handleVerifyResult to pick
 * the next page, or shows the server message as a tip.
 */
package com.netease.mobile.link;

public final class VerifyResultCallback implements ResultCallback2<BindUpdateResponse> {
    public final OtherMobilePage page;

    public VerifyResultCallback(OtherMobilePage page) {
        this.page = page;
    }

    @Override
    public final void onResult(Result<BindUpdateResponse> result) {
        ProgressDialogHelper.getInstance().dismissProgress();
        if (result.ok) {
            VerifyPage.handleVerifyResult(result, this.page.pageInfo, this.page.manager);
        } else {
            TipController.showTip(this.page.activity, result.message);
        }
    }
}
