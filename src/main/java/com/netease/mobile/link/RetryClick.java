/*
 * Click handler on the account status page that asks the page's callback to retry.
 */
package com.netease.mobile.link;

import android.view.View;

public final class RetryClick extends BaseClickListener {
    public final AccountStatusPage page;

    public RetryClick(final AccountStatusPage page) {
        this.page = page;
    }

    @Override
    public final void onCustomClick(View v) {
        page.pageInfo.callback.retry();
    }
}
