package com.netease.mobile.link;

import android.view.View;

public final class UpdateStatusClickListener extends BaseClickListener {
    public final VerifyPage owner;

    public UpdateStatusClickListener(VerifyPage verifyPage) {
        this.owner = verifyPage;
    }

    @Override
    public final void onCustomClick(View v) {
        // Only the Status flow maps to Status_Update. Every other flow uses Verify_Update. Flows
        // are compared by their value strings.
        FlowType flowType = FlowType.Verify_Update;
        if (FlowType.Status.value.equals(this.owner.pageInfo.flowType.value)) {
            flowType = FlowType.Status_Update;
        }
        this.owner.manager.showPage(PageRouter.forLoginType(flowType, this.owner.pageInfo.gameId, this.owner.pageInfo.options));
    }
}
