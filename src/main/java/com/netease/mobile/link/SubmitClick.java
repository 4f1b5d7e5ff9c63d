/*
 * Click handler on the protocol page that opens the SMS login page. It keeps the type and callback
 * and passes the current page name as the origin.
 */
package com.netease.mobile.link;

import android.view.View;

public final class SubmitClick extends BaseClickListener {
    public final ProtocolPage page;

    public SubmitClick(ProtocolPage pageIn) {
        this.page = pageIn;
    }

    @Override
    public final void onCustomClick(View v) {
        page.manager.showPage(PageRouter.forSmsPage(page.pageInfo.type,
                page.pageInfo.pageName, page.pageInfo.callback));
    }
}
