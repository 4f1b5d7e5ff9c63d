package com.netease.mobile.link;

import android.app.Activity;

public final class CheckMobileCallback implements ResultCallback2<VerifyData> {

    public final MobileDisabledPage page;

    public CheckMobileCallback(MobileDisabledPage page) {
        this.page = page;
    }

    @Override
    public void onResult(Result<VerifyData> result) {
        ProgressDialogHelper.getInstance().dismissProgress();
        if (result.ok) {
            Activity activity = page.activity;
            LinkData pageInfo = page.pageInfo;
            PageManager pageManager = page.manager;
            LinkSession.getInstance().setReturnSuccess(false);
            ConfigResponse state = LinkSession.getInstance().getState();
            // YD is prefetched only when the config enables it and it is available.
            // YdCheckCallback then picks role upgrade or the set page.
            if (state.isEnabled() && LinkSession.getInstance().isYdAvailable()) {
                Logger.debug("MobileLink", "checkMobile: YD is available");
                // 预取YD
                PrefetchMobileTask task = new PrefetchMobileTask(activity, new YdCheckCallback(pageInfo, pageManager));
                task.execute();
            } else {
                Logger.debug("MobileLink", "checkMobile: YD is not available");
                ProgressDialogHelper.getInstance().dismissProgress();
                LinkData pageData = PageRouter.forSetPage(pageInfo.flow, "", pageInfo.callback);
                pageManager.showPage(pageData);
            }
        } else {
            // On failure the page stays and only the server message is shown.
            TipController.showTip(page.activity, result.message);
        }
    }
}
