/*
 * Click handler for unbinding on the bind page. It opens the related-login mobile-disabled page
 * for the unbind_mobile scene. On success it sends a bind update that uses the returned string as
 * the face token, with the reply going to PageResultCallback. A failure reported by that page
 * leads to no action.
 */
package com.netease.mobile.link;

import android.view.View;

import com.netease.mobile.link.relatelogin.RelatedLoginCallback;

public final class UnbindMobileClick extends BaseClickListener {
    public final BindMobilePage page;

    public UnbindMobileClick(final BindMobilePage page) {
        this.page = page;
    }

    @Override
    public final void onCustomClick(View v) {
        LinkSession.getInstance().relatedLoginHandler.openMobileDisabledPage("unbind_mobile", new RelatedLoginCallback() {
            @Override
            public final void onSuccess(final Object data) {
                // The success payload must be a String.
                final String covertAuth = (String) data;
                Logger2.debug("MobileLink", "openMobileDisabledPage: onSuccess: " + covertAuth);
                final ApiConfig config = LinkSession.getInstance().account;
                ProgressDialogHelper.getInstance().showProgress(page.activity);
                final BindMobileUpdateRequest request = new BindMobileUpdateRequest(config.getIdentity(), page.pageInfo.type);
                request.bindType = 7;
                request.faceToken = covertAuth;
                request.setSubFlowType();
                new BindMobileUpdateCall(request, new PageResultCallback(page)).execute();
            }

            @Override
            public final void onFailure(int code, String message) {
                // donothing
            }
        });
    }
}
