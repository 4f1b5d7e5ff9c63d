/*
 * Click handler that asks the bound BindMobilePage to request an SMS code for the value fixed at
 * construction.
 */
package com.netease.mobile.link;

import android.view.View;

public final class MobileClickListener extends BaseClickListener {
    public final BindMobilePage page;
    public final String value;

    public MobileClickListener(final BindMobilePage page, final String value) {
        this.page = page;
        this.value = value;
    }

    @Override
    public final void onCustomClick(View v) {
        page.requestSmsCode(value);
    }
}
