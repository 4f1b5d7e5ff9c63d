/*
 * On a tap, submits the page's phone through UpdateVerifyPage.submitPhone, then records the next
 * click.
 */
package com.netease.mobile.link;

import android.view.View;

public final class SubmitPhoneClickListener extends BaseClickListener {
    public final UpdateVerifyPage page;

    public SubmitPhoneClickListener(UpdateVerifyPage page) {
        this.page = page;
    }

    @Override
    public void onCustomClick(View view) {
        UpdateVerifyPage.submitPhone(page);
        Analytics.getInstance().trackClick(page.activity, "next");
    }
}
