/*
 * Handles the reply of an update call made from the in-login guide. It hides the shared progress
 * dialog, then opens either the authorization page on success or the SMS login page on failure,
 * through the activity's page manager.
 */
package com.netease.mobile.link;

public final class GuideLoginCallback implements ResultCallback2<UpdateResponse> {
    public final MobileLinkActivity activity;
    public final PageType type;

    public GuideLoginCallback(MobileLinkActivity activity) {
        this.activity = activity;
        // Every page this callback opens is tagged GuideInLogin, whatever flow started the call.
        this.type = PageType.GuideInLogin;
    }

    @Override
    public final void onResult(Result<UpdateResponse> result) {
        ProgressDialogHelper.getInstance().dismissProgress();
        if (result.ok) {
            // 授权页展示
            activity.pageManager.showPage(new LinkData(type, ProtocolPage.class.getName(), "", activity.callback));
        } else {
            // 进入短信验证页
            activity.pageManager.showPage(PageRouter.forSmsPage(type, "",
                    activity.callback));
        }
    }
}
