/*
 * Reports the result of turning related login on from GuidePage.
 */
package com.netease.mobile.link;

import com.netease.mobile.link.relatelogin.RelatedLoginCallback;

/**
 * Related login turned on from the guide: the guide is done; a failure is shown and the page
 * stays.
 */
public final class RelatedStatusCallback implements RelatedLoginCallback {
    public final GuidePage page;

    public RelatedStatusCallback(GuidePage page) {
        this.page = page;
    }

    @Override
    public void onSuccess(Object data) {
        // The service's data is ignored; the page's callback gets the link mobile held in
        // LinkSession instead.
        page.pageInfo.callback.onSuccess(LinkSession.getInstance().getLinkMobile());
    }

    @Override
    public void onFailure(int code, String message) {
        // Only the message is shown; the code is not used.
        TipController.showTip(page.activity, message);
    }
}
