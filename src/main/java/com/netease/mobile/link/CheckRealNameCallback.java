/*
 * Routes a verify page after a check. When the result is ok and the session's linked mobile
 * contains the returned masked string, the bind page opens. On failure, with an empty linked
 * mobile, or when there is no match, the role-upgrade page opens instead. Both routes keep the
 * page's type, name and callback.
 */
package com.netease.mobile.link;

import android.text.TextUtils;

public final class CheckRealNameCallback implements ResultCallback2<UpdateResponse> {
    public final VerifyPage owner;

    public CheckRealNameCallback(VerifyPage verifyPage) {
        this.owner = verifyPage;
    }

    @Override
    public final void onResult(Result<UpdateResponse> result) {
        String mobile = LinkSession.getInstance().getLinkMobile();
        if (result.ok && !TextUtils.isEmpty(mobile) && mobile.contains(result.data.masked)) {
            this.owner.manager.showPage(PageRouter.forBindPage(this.owner.pageInfo.type, this.owner.pageInfo.pageName, this.owner.pageInfo.callback));
        } else {
            this.owner.manager.showPage(PageRouter.forRoleUpgrade(this.owner.pageInfo.type, this.owner.pageInfo.pageName, this.owner.pageInfo.callback));
        }
    }
}
