/*
 * Closes the progress dialog first. On success it passes the bind result, with the owning page's
 * info and page manager, to VerifyPage.handleVerifyResult; on failure it shows the result's
 * message as a tip.
 */
package com.netease.mobile.link;

/**
 * 请求结果回调：成功时交给验证结果处理，失败时提示错误。
 */
public final class LinkResultCallback implements ResultCallback2<BindUpdateResponse> {

    public final YdPhoneStage owner;

    public LinkResultCallback(YdPhoneStage owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(Result<BindUpdateResponse> result) {
        ProgressDialogHelper.getInstance().dismissProgress();
        if (result.ok) {
            VerifyPage.handleVerifyResult(result, owner.pageInfo, owner.manager);
        } else {
            TipController.showTip(owner.activity, result.message);
        }
    }
}
