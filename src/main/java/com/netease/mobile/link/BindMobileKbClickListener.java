/*
 * When a click passes the debounce in UiUtils.DebouncedClickListener, this submits the
 * other-mobile page's link request and then records a "bind_mobile_kb" click event for that page's
 * activity.
 */
package com.netease.mobile.link;

import android.view.View;

public final class BindMobileKbClickListener extends UiUtils.DebouncedClickListener {
    public final OtherMobilePage page;

    public BindMobileKbClickListener(OtherMobilePage otherMobilePage) {
        this.page = otherMobilePage;
    }

    @Override
    public final void onValidClick(View v) {
        OtherMobilePage.submitLink(this.page);
        Analytics.getInstance().trackClick(this.page.activity, "bind_mobile_kb");
    }
}
