/*
 * Debounced click handler that submits the bind page's link with the code fixed at construction,
 * then records a verify_sms_kb click in analytics.
 */
package com.netease.mobile.link;

import android.view.View;

public final class VerifySmsClickListener extends UiUtils.DebouncedClickListener {
    public final BindMobilePage page;
    public final String code;

    public VerifySmsClickListener(final BindMobilePage page, final String code) {
        this.page = page;
        this.code = code;
    }

    @Override
    public final void onValidClick(final View v) {
        BindMobilePage.submitLink(page, code);
        Analytics.getInstance().trackClick(page.activity, "verify_sms_kb");
    }
}
