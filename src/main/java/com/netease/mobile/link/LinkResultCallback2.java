/*
 * Routes the reply of a Link-type update call after hiding the progress dialog. Success opens the
 * YdPhoneStage bind page. Failure opens the SMS verify stage when the account config holds a
 * history mobile, and the OtherMobilePage help page when it does not.
 */
package com.netease.mobile.link;

import android.text.TextUtils;

public final class LinkResultCallback2 implements ResultCallback2<UpdateResponse> {
    public final MobileLinkActivity activity;
    public final PageType type;
    public final ApiConfig config;

    public LinkResultCallback2(final MobileLinkActivity activity, final ApiConfig config) {
        this.activity = activity;
        this.type = PageType.Link;
        this.config = config;
    }

    @Override
    public final void onResult(Result<UpdateResponse> result) {
        ProgressDialogHelper.getInstance().dismissProgress();
        if (result.ok) {
            activity.pageManager.showPage(PageRouter.forBindPage(type, "",
                    activity.callback));
        } else if (TextUtils.isEmpty(config.historyMobile)) {
            activity.pageManager.showPage(PageRouter.forHelpPage(type, "",
                    activity.callback));
        } else {
            activity.pageManager.showPage(PageRouter.forVerifyPage(type, "",
                    activity.callback));
        }
    }
}
