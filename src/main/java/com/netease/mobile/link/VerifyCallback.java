package com.netease.mobile.link;

public final class VerifyCallback implements ResultCallback2<UpdateResponse> {

    public final AccountPage owner;

    public VerifyCallback(AccountPage owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Result<UpdateResponse> result) {
        // Dismisses the progress whatever the result.
        ProgressDialogHelper.getInstance().dismissProgress();
        if (result.ok) {
            LinkData pageInfo = PageRouter.forAccountStatus(owner.pageInfo.flow,
                    owner.pageInfo.callback);
            // The returned mobile is carried to the status page in the ticket field.
            pageInfo.ticket = result.data.mobile;
            owner.manager.showPage(pageInfo);
        } else {
            TipController.showTip(owner.activity, result.message);
        }
    }
}
