/*
 * Handles the update reply for a role-upgrade page. After the progress dialog is dismissed,
 * success opens the account-status page with the page's type and callback, and failure shows the
 * server message as a tip.
 */
package com.netease.mobile.link;

public final class UpdateResultCallback implements ResultCallback2<BindUpdateResponse> {
    public final RoleUpgradePage owner;

    public UpdateResultCallback(RoleUpgradePage roleUpgradePage) {
        this.owner = roleUpgradePage;
    }

    @Override
    public final void onResult(Result<BindUpdateResponse> result) {
        ProgressDialogHelper.getInstance().dismissProgress();
        if (result.ok) {
            this.owner.manager.showPage(PageRouter.forAccountStatus(this.owner.pageInfo.type, this.owner.pageInfo.callback));
        } else {
            TipController.showTip(this.owner.activity, result.message);
        }
    }
}
