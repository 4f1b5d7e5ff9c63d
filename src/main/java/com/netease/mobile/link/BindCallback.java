package com.netease.mobile.link;

public final class BindCallback implements ResultCallback2<VerifyData> {

    public final BindPage owner;

    public BindCallback(BindPage owner) {
        this.owner = owner;
    }

    /**
     * Dismisses the progress. On success moves to the account status page, otherwise shows the
     * server message.
     */
    @Override
    public void onResult(Result<VerifyData> result) {
        ProgressDialogHelper.getInstance().dismissProgress();
        if (result.ok) {
            LinkData linkData = PageRouter.forAccountStatus(owner.pageInfo.flow,
                    owner.pageInfo.callback);
            owner.manager.showPage(linkData);
        } else {
            TipController.showTip(owner.activity, result.message);
        }
    }
}
