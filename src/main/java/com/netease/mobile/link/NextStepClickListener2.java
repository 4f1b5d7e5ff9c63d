/*
 * On click, moves the SMS verification stage to the page PageRouter selects for its page type and
 * callback, without setting a result.
 */
package com.netease.mobile.link;

import android.view.View;

public final class NextStepClickListener2 extends BaseClickListener {
    public final SmsVerifyStage owner;

    public NextStepClickListener2(final SmsVerifyStage owner) {
        this.owner = owner;
    }

    @Override
    public final void onCustomClick(final View view) {

        final LinkData nextPage = PageRouter.forAccountStatus(owner.pageInfo.type, owner.pageInfo.callback);
        owner.manager.showPage(nextPage);
    }
}
