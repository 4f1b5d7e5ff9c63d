/*
 * Handles the bind update reply on the related-login page. After hiding the progress dialog, it
 * opens the account status page with the same type and callback on success, or shows the reply's
 * message as a tip on failure.
 */
package com.netease.mobile.link;

public final class SendCodeCallback2 implements ResultCallback2<BindUpdateResponse> {
    public final RelatedLoginFragment page;

    public SendCodeCallback2(RelatedLoginFragment page) {
        this.page = page;
    }

    @Override
    public final void onResult(Result<BindUpdateResponse> result) {
        ProgressDialogHelper.getInstance().dismissProgress();
        if (result.ok) {
            final LinkData account = PageRouter.forAccountStatus(page.pageInfo.type, page.pageInfo.callback);
            page.manager.showPage(account);
        } else {
            TipController.showTip(page.activity, result.message);
        }
    }
}
