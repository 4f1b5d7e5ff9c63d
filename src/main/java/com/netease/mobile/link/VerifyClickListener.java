package com.netease.mobile.link;

import android.view.View;

public final class VerifyClickListener extends BaseClickListener {

    public final AccountPage page;

    public VerifyClickListener(AccountPage page) {
        this.page = page;
    }

    @Override
    public void onCustomClick(View view) {
        AccountPage page = this.page;
        LinkAccount account = LinkSession.getInstance().account;
        // VerifyCallback dismisses this dialog on both success and failure.
        ProgressDialogHelper.getInstance().showProgress(page.activity);
        LinkAccount.UserInfo userInfo = account.getUserInfo();
        String clientId = account.clientId;
        String flowCode = page.pageInfo.flow.code;
        LinkAccount currentAccount = LinkSession.getInstance().account;
        String token = currentAccount == null ? null : currentAccount.token;
        // On success VerifyCallback opens the account status page with the returned mobile.
        new QueryMobileTask(userInfo, clientId, flowCode, token, new VerifyCallback(page)).execute();
    }
}
