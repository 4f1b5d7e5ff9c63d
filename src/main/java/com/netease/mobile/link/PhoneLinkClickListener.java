package com.netease.mobile.link;

import android.view.View;

public final class PhoneLinkClickListener implements View.OnClickListener {

    public final BindPage owner;

    public PhoneLinkClickListener(BindPage owner) {
        this.owner = owner;
    }

    /**
     * Binds the entered mobile with its SMS code. BindCallback dismisses the progress and opens
     * the status page on success.
     */
    @Override
    public void onClick(View view) {
        // 发起绑定
        LinkAccount account = LinkSession.getInstance().account;
        ProgressDialogHelper.getInstance().showProgress(owner.activity);
        String mobile = owner.mobileInputView.getMobile();
        String smsCode = owner.smsInputView.getSmsCode();
        VerifyRequest request = new VerifyRequest(account.getUserInfo(), owner.pageInfo.flow);
        request.token = account.token;
        new VerifyTask(request.withSmsCode(mobile, smsCode), new BindCallback(owner)).execute();
    }
}
