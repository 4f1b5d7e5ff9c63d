/*
 * Click handler on the guide page that asks the session's related-login handler to turn related
 * login on for the login_guide scene, reporting back through RelatedStatusCallback.
 */
package com.netease.mobile.link;

import android.view.View;

public final class RelatedGuideClick extends BaseClickListener {
    public final GuidePage page;

    public RelatedGuideClick(final GuidePage page) {
        this.page = page;
    }

    @Override
    public final void onCustomClick(View v) {
        LinkSession.getInstance().relatedLoginHandler.updateRelatedLoginStatus(true, "login_guide",
                page.activity, new RelatedStatusCallback(page));
    }
}
