/*
 * Handles the verify page's update button. When the session account is flagged needUpdate, it goes
 * straight to the yd-or-SMS verification. Otherwise it shows a progress dialog and sends an update
 * with bind type 6, using the entered link mobile as the previous number. BindUpdateResultCallback
 * then dismisses the progress dialog and handles the reply.
 */
package com.netease.mobile.link;

import android.view.View;

public final class BindUpdateClickListener extends BaseClickListener {
    public final VerifyPage owner;

    public BindUpdateClickListener(VerifyPage verifyPage) {
        this.owner = verifyPage;
    }

    @Override
    public final void onCustomClick(View v) {
        if (LinkSession.getInstance().account.needUpdate) {
            VerifyPage.verifyWithYdOrSms(this.owner);
        } else {
            VerifyPage page = this.owner;
            ApiConfig account = LinkSession.getInstance().account;
            ProgressDialogHelper.getInstance().showProgress(page.activity);
            BindMobileUpdateRequest request = new BindMobileUpdateRequest(account.getIdentity(), page.pageInfo.type);
            request.prevMobileNum = account.inputedLinkMobile;
            request.bindType = 6;
            new BindMobileUpdateCall(request, new BindUpdateResultCallback(page)).execute();
        }
    }
}
