/*
 * Opens the login-type page for an update flow, keeping the verify page's name and callback. The
 * flow is Status_Update when the page type has the same scene as the Status type, and
 * Verify_Update otherwise.
 */
package com.netease.mobile.link;

import android.view.View;

public final class UpdateStatusClickListener extends BaseClickListener {
    public final VerifyPage owner;

    public UpdateStatusClickListener(VerifyPage verifyPage) {
        this.owner = verifyPage;
    }

    @Override
    public final void onCustomClick(View v) {
        PageType flowType = PageType.Verify_Update;
        // Scenes are compared as strings, so any page type whose scene equals Status's scene
        // selects Status_Update.
        if (PageType.Status.scene.equals(this.owner.pageInfo.type.scene)) {
            flowType = PageType.Status_Update;
        }
        this.owner.manager.showPage(PageRouter.forLoginType(flowType, this.owner.pageInfo.pageName, this.owner.pageInfo.callback));
    }
}
