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
        // The bind page opens only on success when the linked mobile contains the returned
        // message. Failure, no linked mobile, or a mismatch goes to role upgrade.
        if (result.ok && !TextUtils.isEmpty(mobile) && mobile.contains(result.data.message)) {
            this.owner.manager.showPage(PageRouter.forBindPage(this.owner.pageInfo.flowType, this.owner.pageInfo.gameId, this.owner.pageInfo.options));
        } else {
            this.owner.manager.showPage(PageRouter.forRoleUpgrade(this.owner.pageInfo.flowType, this.owner.pageInfo.gameId, this.owner.pageInfo.options));
        }
    }
}
