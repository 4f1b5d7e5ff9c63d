/*
 * Shows the last page of the link flow. It picks the phone to show from the page info or the
 * session account, puts it into the status text, and wires the confirm and retry buttons to that
 * same value.
 */
package com.netease.mobile.link;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * The last page of a flow: the phone now linked; OK ends the flow, Retry (shown when no phone
 * is known) starts it again.
 */
public final class AccountStatusPage extends BasePage {
    @Override
    public final String getPageName() {
        return "bm_result";
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.mobile_link__account_status;
    }

    @Override
    public final void attachContent(View view) {
        ApiConfig account = LinkSession.getInstance().account;
        // Fallback order is pageInfo.number, then pageInfo.ticket, then the account's linkMobile;
        // an empty number with a ticket set shows the ticket.
        String number = pageInfo.number;
        if (TextUtils.isEmpty(number)) {
            number = pageInfo.ticket;
        }
        if (TextUtils.isEmpty(number) && account != null) {
            number = account.linkMobile;
        }
        // Copied into a final local, so the click listener can capture it.
        final String phone = number;
        TextView current = (TextView) view.findViewById(R.id.tv_mobile_link__current_phone);
        current.setText(activity.getString(R.string.mobile_link__status_linked, PhoneUtils.formatPhone(phone)));
        view.findViewById(R.id.btn_mobile_link__confirm).setOnClickListener(new BaseClickListener() {
            @Override
            public void onCustomClick(View v) {
                // Reports the value shown on the page, which may be empty when no source had one.
                pageInfo.callback.onSuccess(phone);
            }
        }.enableCustomClick());
        View retry = view.findViewById(R.id.btn_mobile_link__cancel);
        retry.setOnClickListener(new RetryClick(this).enableCustomClick());
        // Retry appears only when every source was empty; otherwise confirm is the only way on.
        retry.setVisibility(TextUtils.isEmpty(phone) ? View.VISIBLE : View.GONE);
    }
}
