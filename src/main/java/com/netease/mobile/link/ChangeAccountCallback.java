/*
 * Handles the result of an update request for RelatedLoginFragment: on success it starts the SMS
 * box countdown; otherwise it shows the returned message.
 */
package com.netease.mobile.link;

public final class ChangeAccountCallback implements ResultCallback2<UpdateResponse> {

    public final RelatedLoginFragment owner;

    public ChangeAccountCallback(RelatedLoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Result<UpdateResponse> result) {
        ProgressDialogHelper.getInstance().dismissProgress();
        if (result.ok) {
            // 重新登陆
            owner.smsBox.startCountdown(owner.activity);
        } else {
            TipController.showTip(owner.activity, result.message);
        }
    }
}
