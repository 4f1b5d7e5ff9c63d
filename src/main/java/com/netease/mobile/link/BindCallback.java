/*
 * Result handler for the bind request started from RelatedLoginFragment: it closes the progress
 * dialog, then either moves to the account status page with the same type and callback, or shows
 * the server message as a tip.
 */
package com.netease.mobile.link;

public final class BindCallback implements ResultCallback2<BindUpdateResponse> {

    public final RelatedLoginFragment owner;

    public BindCallback(RelatedLoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Result<BindUpdateResponse> result) {
        ProgressDialogHelper.getInstance().dismissProgress();
        if (result.ok) {
            LinkData linkData = PageRouter.forAccountStatus(owner.pageInfo.type,
                    owner.pageInfo.callback);
            owner.manager.showPage(linkData);
        } else {
            TipController.showTip(owner.activity, result.message);
        }
    }
}
