/*
 * Bind result handler for any BasePage: it closes the progress dialog, then shows the account
 * status page with the page's type and callback, or shows the error message.
 */
package com.netease.mobile.link;

public final class PageResultCallback implements ResultCallback2<BindUpdateResponse> {

    public final BasePage pageHolder;

    public PageResultCallback(BasePage pageHolder) {
        this.pageHolder = pageHolder;
    }

    @Override
    public void onResult(Result<BindUpdateResponse> result) {
        ProgressDialogHelper.getInstance().dismissProgress();
        if (result.ok) {
            LinkData pageInfo = PageRouter.forAccountStatus(pageHolder.pageInfo.type,
                    pageHolder.pageInfo.callback);
            pageHolder.manager.showPage(pageInfo);
        } else {
            TipController.showTip(pageHolder.activity, result.message);
        }
    }
}
