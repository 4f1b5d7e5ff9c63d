package com.netease.mobile.link;

import android.view.View;

import com.netease.mobile.link.relatelogin.RelatedLoginCallback;

/**
 * Opens the mobile-disabled page for role upgrade. When that page succeeds, it sends a bind
 * request from BindMobilePage with bindType 7, using the returned string as faceToken.
 * CheckMobileCallback then chooses the next page. A failure from the opened page does nothing
 * here.
 */
public final class RoleUpgradeClickListener extends BaseClickListener {

    public final BindMobilePage page;

    public RoleUpgradeClickListener(BindMobilePage page) {
        this.page = page;
    }

    @Override
    public void onCustomClick(View view) {
        LinkSession.getInstance().relatedLoginHandler.openMobileDisabledPage("role_upgrade", new RelatedLoginCallback() {
            @Override
            public void onSuccess(Object data) {
                // The success data is cast to String, so the handler expects a string token.
                String value = (String) data;
                Logger2.debug("MobileLink", "openMobileDisabledPage: onSuccess: " + value);
                ApiConfig account = LinkSession.getInstance().account;
                ProgressDialogHelper.getInstance().showProgress(page.activity);
                BindMobileUpdateRequest request = new BindMobileUpdateRequest(account.getIdentity(), page.pageInfo.type);
                request.bindType = 7;
                request.faceToken = value;
                // setSubFlowType is called after bindType and faceToken are filled in, just before
                // the request is sent.
                request.setSubFlowType();
                new BindMobileUpdateCall(request, new CheckMobileCallback(page)).execute();
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
    }

}
