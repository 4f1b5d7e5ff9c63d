/*
 * Click handler for the status entry on CurrentPhonePage. During an Mpay login it closes the flow;
 * otherwise it opens the Status_Update page and passes the current page name.
 */
package com.netease.mobile.link;

import android.view.View;

public final class StatusClickListener extends BaseClickListener {

    public final CurrentPhonePage page;

    public StatusClickListener(CurrentPhonePage page) {
        this.page = page;
    }

    @Override
    public void onCustomClick(View view) {
        if (LinkSession.getInstance().isMpayLogin()) {
            page.pageInfo.callback.close();
        } else {
            LinkData data = PageRouter.forLoginType(PageType.Status_Update,
                    page.pageInfo.pageName,
                    page.pageInfo.callback);
            page.manager.showPage(data);
        }
    }
}
