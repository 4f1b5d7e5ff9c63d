/*
 * Handles the result of submitting the current phone on UpdateVerifyPage. On success it saves the
 * full number into the account's inputedLinkMobile and moves on through checkMobile, leaving the
 * progress dialog open for that step to dismiss. On failure it dismisses the dialog and shows the
 * server message.
 */
package com.netease.mobile.link;

public final class PhoneLinkCallback implements ResultCallback2<UpdateResponse> {
    public final UpdateVerifyPage page;
    public final ApiConfig phone;
    public final String phone2;

    public PhoneLinkCallback(UpdateVerifyPage page, ApiConfig config, String linkedPhone) {
        this.page = page;
        this.phone = config;
        this.phone2 = linkedPhone;
    }

    @Override
    public final void onResult(Result<UpdateResponse> result) {
        if (result.ok) {
            this.phone.inputedLinkMobile = this.phone2;
            UpdateVerifyPage.checkMobile(this.page.activity, this.page.pageInfo, this.page.manager);
        } else {
            ProgressDialogHelper.getInstance().dismissProgress();
            TipController.showTip(this.page.activity, result.message);
        }
    }
}
