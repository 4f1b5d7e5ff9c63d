/*
 * Chooses the page that follows a YD prefetch started by CheckMobileCallback: a successful
 * prefetch opens RoleUpgradePage, and any failure opens the set page. Both keep the original type
 * and callback.
 */
package com.netease.mobile.link;

public final class YdCheckCallback implements ResultCallback2<UpdateResponse> {

    public final LinkData pageInfo;
    public final PageManager pageManager;

    public YdCheckCallback(LinkData pageInfo, PageManager pageManager) {
        this.pageInfo = pageInfo;
        this.pageManager = pageManager;
    }

    @Override
    public void onResult(Result<UpdateResponse> result) {
        ProgressDialogHelper.getInstance().dismissProgress();
        LinkData pageData;
        if (result.ok) {
            // The role upgrade page is built directly from its class name, which is what
            // MobileLinkFragment later instantiates.
            pageData = new LinkData(pageInfo.type, RoleUpgradePage.class.getName(),
                    "", pageInfo.callback);
        } else {
            pageData = PageRouter.forSetPage(pageInfo.type, "", pageInfo.callback);
        }
        pageManager.showPage(pageData);
    }
}
