/*
 * Sends the SMS verify step for SmsVerifyStage. It builds an UpdateBoundGamesRequest from the
 * account identity, the account's updateTicket and the scene of the page type, then runs it
 * through SmsVerifyTask with VerifyCallback.
 */
package com.netease.mobile.link;

import android.view.View;

public final class VerifyClickListener extends BaseClickListener {

    public final SmsVerifyStage page;

    public VerifyClickListener(SmsVerifyStage page) {
        this.page = page;
    }

    @Override
    public void onCustomClick(View view) {
        SmsVerifyStage page = this.page;
        ApiConfig account = LinkSession.getInstance().account;
        // The progress dialog shown here is closed by VerifyCallback.
        ProgressDialogHelper.getInstance().showProgress(page.activity);
        ApiConfig.AccountIdentity userInfo = account.getIdentity();
        String clientId = account.token;
        String flowCode = page.pageInfo.type.scene;
        ApiConfig currentAccount = LinkSession.getInstance().account;
        String token = currentAccount == null ? null : currentAccount.token;
        new SmsVerifyTask(new UpdateBoundGamesRequest(userInfo, account.updateTicket, flowCode), new VerifyCallback(page)).execute();
    }
}
