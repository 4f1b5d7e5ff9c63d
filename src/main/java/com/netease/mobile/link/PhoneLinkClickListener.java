/*
 * Starts a bind request from RelatedLoginFragment. It takes the full phone number from the phone
 * box and the code from the SMS box, and BindCallback handles the reply.
 */
package com.netease.mobile.link;

import android.view.View;

public final class PhoneLinkClickListener implements View.OnClickListener {

    public final RelatedLoginFragment owner;

    public PhoneLinkClickListener(RelatedLoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // 发起绑定
        ApiConfig account = LinkSession.getInstance().account;
        // The progress dialog opened here is closed by BindCallback when the result arrives.
        ProgressDialogHelper.getInstance().showProgress(owner.activity);
        String mobile = owner.phoneBox.getFullPhone();
        String smsCode = owner.smsBox.getCode();
        BindMobileUpdateRequest request = new BindMobileUpdateRequest(account.getIdentity(), owner.pageInfo.type);
        request.token = account.token;
        new BindMobileUpdateCall(request.withMobileAndSmsCode(mobile, smsCode), new BindCallback(owner)).execute();
    }
}
