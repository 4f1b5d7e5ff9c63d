/*
 * Closes the progress dialog first. On success it shows the page PageRouter picks for the account
 * type, carrying the returned status as that page's result; on failure it shows the error message
 * as a tip.
 */
package com.netease.mobile.link;

public final class LoginResultListener implements ResultCallback2<UpdateResponse> {
    public final ResultController parent;

    public LoginResultListener(final ResultController parent) {
        this.parent = parent;
    }

    @Override
    public final void onResult(final Result<UpdateResponse> result) {
        ProgressDialogHelper.getInstance().dismissProgress();

        if (result.ok) {
            LinkData nextPage = PageRouter.forAccountStatus(parent.pageInfo.type, parent.pageInfo.callback);
            nextPage.result = result.data.status;
            parent.manager.showPage(nextPage);
        } else {
            TipController.showTip(parent.activity, result.message);
        }
    }
}
