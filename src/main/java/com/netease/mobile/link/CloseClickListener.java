/*
 * Click handler that ends the flow on CurrentPhonePage by calling close on the page's callback.
 */
package com.netease.mobile.link;

import android.view.View;

public final class CloseClickListener extends BaseClickListener {

    public final CurrentPhonePage holder;

    public CloseClickListener(CurrentPhonePage holder) {
        this.holder = holder;
    }

    @Override
    public void onCustomClick(View view) {
        holder.pageInfo.callback.close();
    }
}
