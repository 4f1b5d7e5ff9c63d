/*
 * Handles a bind check for BindMobilePage. On success it clears the session's return-success flag,
 * then either prefetches a YD number and lets YdCheckCallback choose the next page, or goes
 * straight to the set page. A failure only shows the returned message.
 */
package com.netease.mobile.link;

import android.app.Activity;

public final class CheckMobileCallback implements ResultCallback2<BindUpdateResponse> {

    public final BindMobilePage page;

    public CheckMobileCallback(BindMobilePage page) {
        this.page = page;
    }

    @Override
    public void onResult(Result<BindUpdateResponse> result) {
        ProgressDialogHelper.getInstance().dismissProgress();
        if (result.ok) {
            Activity activity = page.activity;
            LinkData pageInfo = page.pageInfo;
            PageManager pageManager = page.manager;
            LinkSession.getInstance().setReturnSuccess(false);
            ConfigResponse state = LinkSession.getInstance().getState();
            // Prefetching happens only when the session state is enabled and YD is available; if
            // either check fails, the set page is shown directly.
            if (state.isEnabled() && LinkSession.getInstance().isYdAvailable()) {
                Logger2.debug("MobileLink", "checkMobile: YD is available");
                // 预取YD
                PrefetchMobileTask task = new PrefetchMobileTask(activity, new YdCheckCallback(pageInfo, pageManager));
                task.execute();
            } else {
                Logger2.debug("MobileLink", "checkMobile: YD is not available");
                ProgressDialogHelper.getInstance().dismissProgress();
                LinkData pageData = PageRouter.forSetPage(pageInfo.type, "", pageInfo.callback);
                pageManager.showPage(pageData);
            }
        } else {
            TipController.showTip(page.activity, result.message);
        }
    }
}
