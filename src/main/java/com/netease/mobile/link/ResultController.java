/*
 * Shows the history-phone page for verify type 1 and sends the typed number. attachContent creates
 * an OldPhoneInput over the phone box and shows the formatted history mobile. It wires confirm to
 * finishResult and cancel to ActionClickListener. finishResult checks the input, shows progress
 * and runs SmsVerifyTask with an UpdateBoundGamesRequest; LoginResultListener gets the reply.
 */
package com.netease.mobile.link;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * Verify type 1: the user types the old (history) phone to move the account's games over to the
 * new one, or goes on without.
 */
public final class ResultController extends BasePage {
    /**
     * Null until attachContent runs; finishResult returns early while it is still null.
     */
    public OldPhoneInput inputHelper;

    @Override
    public final String getPageName() {
        return "bm_old_phone";
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.mobile_link__input_old_phone;
    }

    @Override
    public final void attachContent(View view) {
        inputHelper = new OldPhoneInput(this, activity, view.findViewById(R.id.ll_mobile_link__phone_box));
        ((TextView) view.findViewById(R.id.tv_mobile_link__current_phone)).setText(activity.getString(
                R.string.mobile_link__current_linked_is, PhoneUtils.formatPhone(LinkSession.getInstance().getHistoryMobile())));
        view.findViewById(R.id.btn_mobile_link__confirm).setOnClickListener(new BaseClickListener() {
            @Override
            public void onCustomClick(View v) {
                finishResult(ResultController.this);
            }
        }.enableCustomClick());
        view.findViewById(R.id.btn_mobile_link__cancel).setOnClickListener(new ActionClickListener(this).enableCustomClick());
    }

    /**
     * Sends the typed old phone with the update ticket (update_bound_games).
     */
    public static void finishResult(ResultController page) {
        // A click that comes before the content is attached does nothing.
        if (page.inputHelper == null) {
            return;
        }
        // An empty field shows a tip and sends no request.
        if (TextUtils.isEmpty(page.inputHelper.phoneInput.getText())) {
            TipController.showTip(page.activity, page.activity.getString(R.string.mobile_link__error_phone_null));
            return;
        }
        ApiConfig account = LinkSession.getInstance().account;
        ProgressDialogHelper.getInstance().showProgress(page.activity);
        // The request carries the account identity, its update ticket and the scene of this page's
        // type; the phone comes from getFullPhone rather than the raw field text.
        UpdateBoundGamesRequest request = new UpdateBoundGamesRequest(account.getIdentity(), account.updateTicket, page.pageInfo.type.scene)
                .setHistoryMobile(page.inputHelper.getFullPhone());
        new SmsVerifyTask(request, new LoginResultListener(page)).execute();
    }
}
