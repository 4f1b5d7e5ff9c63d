/*
 * Shows the masked history number from the session, formatted for display, together with a
 * verification tip. Confirm goes to HistoryPhoneClickListener. Cancel calls close on the page's
 * flow callback.
 */
package com.netease.mobile.link;

import android.view.View;
import android.widget.TextView;

/**
 * Asks whether the history phone is still the user's: yes verifies it, no closes the flow.
 */
public final class HistoryPhonePage extends BasePage {
    @Override
    public final String getPageName() {
        return "bm_verify_history";
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.mobile_link__phone_verify;
    }

    @Override
    public final void attachContent(View view) {
        ((TextView) view.findViewById(R.id.tv_mobile_link__history_phone)).setText(activity.getString(
                R.string.mobile_link__current_linked_is, PhoneUtils.formatPhone(LinkSession.getInstance().getHistoryMobile())));
        ((TextView) view.findViewById(R.id.tv_mobile_link__phone_tip)).setText(R.string.mobile_link__verify_history_phone_tip);
        view.findViewById(R.id.btn_mobile_link__confirm).setOnClickListener(new HistoryPhoneClickListener(this).enableCustomClick());
        view.findViewById(R.id.btn_mobile_link__cancel).setOnClickListener(new BaseClickListener() {
            @Override
            public void onCustomClick(View v) {
                // The flow ends through close, not onError. MobileLinkActivity's FlowCallback
                // reports a close as 0 or 1 depending on returnSuccess.
                pageInfo.callback.close();
            }
        }.enableCustomClick());
    }
}
