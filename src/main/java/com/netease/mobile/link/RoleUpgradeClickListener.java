package com.netease.mobile.link;

import android.view.View;

import com.netease.mobile.link.relatelogin.RelatedLoginCallback;

public final class RoleUpgradeClickListener extends BaseClickListener {

    public final MobileDisabledPage page;

    public RoleUpgradeClickListener(MobileDisabledPage page) {
        this.page = page;
    }

    @Override
    public void onCustomClick(View view) {
        // Hands the role upgrade step to the related login handler; this flow goes on only on
        // success.
        LinkSession.getInstance().relatedLoginHandler.openMobileDisabledPage("role_upgrade", new RelatedLoginCallback() {
            @Override
            public void onSuccess(Object data) {
                // The success data is the upgrade ticket string, sent with verify type 7.
                String value = (String) data;
                Logger.debug("MobileLink", "openMobileDisabledPage: onSuccess: " + value);
                LinkAccount account = LinkSession.getInstance().account;
                ProgressDialogHelper.getInstance().showProgress(page.activity);
                VerifyRequest request = new VerifyRequest(account.getUserInfo(), page.pageInfo.flow);
                request.verifyType = 7;
                request.upgradeTicket = value;
                request.prepare();
                new VerifyTask(request, new CheckMobileCallback(page)).execute();
            }

            // Failure is ignored, so the page stays as it is and no tip is shown.
            @Override
            public void onFailure(int code, String message) {
            }
        });
    }

}
