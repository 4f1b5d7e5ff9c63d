/*
 * Click handler for the related-login switch. It reads the switch state after the click, logs
 * switch_on or switch_off, and sends the new state with the source user_center;
 * RelatedLoginResultCallback shows the result.
 */
package com.netease.mobile.link;

import android.view.View;

public final class RelatedLoginSwitchListener extends BaseClickListener {

    public final CurrentPhonePage page;

    public RelatedLoginSwitchListener(CurrentPhonePage page) {
        this.page = page;
    }

    @Override
    public void onCustomClick(View v) {
        ReflectInvoker.getInstance().invokeMethod();
        Analytics.getInstance().trackClick(page.activity, page.relatedLoginSwitch.isChecked() ? "switch_on" : "switch_off");
        final boolean checked = page.relatedLoginSwitch.isChecked();
        LinkSession.getInstance().relatedLoginHandler.updateRelatedLoginStatus(checked, "user_center", page.activity, new RelatedLoginResultCallback(page, checked));
    }

}
