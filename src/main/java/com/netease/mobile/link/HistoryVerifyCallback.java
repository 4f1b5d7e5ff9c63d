/*
 * Handles the verify result for the history phone page. Success goes to
 * VerifyPage.handleVerifyResult, code 3004 sends the user to role upgrade, and any other failure
 * shows the message.
 */
package com.netease.mobile.link;

public final class HistoryVerifyCallback implements ResultCallback2<BindUpdateResponse> {

    public final HistoryPhonePage page;

    public HistoryVerifyCallback(HistoryPhonePage page) {
        this.page = page;
    }

    @Override
    public void onResult(Result<BindUpdateResponse> result) {
        ProgressDialogHelper.getInstance().dismissProgress();
        if (result.ok) {
            VerifyPage.handleVerifyResult(result, page.pageInfo, page.manager);
        } else {
            // This is the only error code that is not shown as a tip; it changes pages instead.
            if (result.code == 3004) {
                LinkData linkData = PageRouter.forRoleUpgrade(page.pageInfo.type, page.pageInfo.pageName, page.pageInfo.callback);
                page.manager.showPage(linkData);
            } else {
                TipController.showTip(page.activity, result.message);
            }
        }
    }
}
