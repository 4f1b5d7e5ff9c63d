/*
 * Handles the result of the SMS verification request by closing the progress dialog first. On
 * success it opens the account-status page for the current page's type and callback, carrying the
 * masked number from the response; on failure it shows the message as a tip.
 */
package com.netease.mobile.link;

/**
 * 账号验证发送验证码后的回调，如果成功的话弹出解析后的界面。
 */
public final class SmsVerifyCallback implements ResultCallback2<UpdateResponse> {

    public final SmsVerifyStage owner;

    public SmsVerifyCallback(SmsVerifyStage owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(Result<UpdateResponse> result) {
        ProgressDialogHelper.getInstance().dismissProgress();
        if (result.ok) {
            // 如果拿到脱敏的手机号码，则构造一个并弹出界面
            LinkData info = owner.pageInfo;

            LinkData linkData = PageRouter.forAccountStatus(info.type, info.callback);

            // result.data must be present whenever ok is set, since masked is read from it
            // directly.
            linkData.number = result.data.masked;
            owner.manager.showPage(linkData);

        } else {
            TipController.showTip(owner.activity, result.message);
        }
    }
}
