/*
 * Click handler for the related-login fragment: it submits the fragment's login, then records a
 * click event under the key bind_mobile_kb. Submission always happens before the click is tracked.
 */
package com.netease.mobile.link;

import android.view.View;

public final class BindMobileClickListener extends UiUtils.DebouncedClickListener {

    public final RelatedLoginFragment stage;

    public BindMobileClickListener(RelatedLoginFragment stage) {
        this.stage = stage;
    }

    @Override
    public final void onValidClick(View view) {
        RelatedLoginFragment.submitLogin(stage);
        Analytics.getInstance().trackClick(stage.activity, "bind_mobile_kb");
    }
}
