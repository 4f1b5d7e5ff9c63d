/*
 * Handles the SMS verify result: on success it shows the account status page with ticket set to
 * the masked value from the response; on failure it shows the message.
 */
package com.netease.mobile.link;

public final class VerifyCallback implements ResultCallback2<UpdateResponse> {

    public final SmsVerifyStage owner;

    public VerifyCallback(SmsVerifyStage owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Result<UpdateResponse> result) {
        ProgressDialogHelper.getInstance().dismissProgress();
        if (result.ok) {
            LinkData pageInfo = PageRouter.forAccountStatus(owner.pageInfo.type,
                    owner.pageInfo.callback);
            // The masked value is copied onto the new LinkData before showPage, so the status page
            // receives it.
            pageInfo.ticket = result.data.masked;
            owner.manager.showPage(pageInfo);
        } else {
            TipController.showTip(owner.activity, result.message);
        }
    }
}
