/*
 * Click handler for a YD one-pass confirm button. It requires the protocol toggle to be checked,
 * then runs OnePassPrefetchTask. On success it sends a bind-mobile update carrying the session's
 * YD business id and the returned token and access token, and LinkResultCallback receives the
 * outcome.
 */
package com.netease.mobile.link;

import android.view.View;
import android.widget.ToggleButton;

public final class ProtocolCheckClickListener extends BaseClickListener {
    public final YdPhoneStage page;
    public final ToggleButton protocolCheck;

    public ProtocolCheckClickListener(YdPhoneStage page, ToggleButton button) {
        this.page = page;
        this.protocolCheck = button;
    }

    @Override
    public final void onCustomClick(View view) {
        // An unchecked toggle only shows a tip, and no task or request starts.
        if (this.protocolCheck.isChecked()) {
            new OnePassPrefetchTask(this.page.activity, new ResultCallback2<OnePassPrefetchTask.OnePassResult>() {
                @Override // com.netease.mobile.link.ResultCallback2
                public final void onResult(Result<OnePassPrefetchTask.OnePassResult> result) {
                    if (result.ok) {
                        YdPhoneStage page = ProtocolCheckClickListener.this.page;
                        OnePassPrefetchTask.OnePassResult onePass = result.data;
                        ApiConfig config = LinkSession.getInstance().account;
                        // The progress dialog appears only after the prefetch succeeds, so it
                        // covers the bind request but not the prefetch.
                        ProgressDialogHelper.getInstance().showProgress(page.activity);
                        BindMobileUpdateRequest request = new BindMobileUpdateRequest(config.getIdentity(), page.pageInfo.type);
                        // As in the SMS path, the number confirmed earlier is sent as the previous
                        // mobile.
                        request.prevMobileNum = config.inputedLinkMobile;
                        new BindMobileUpdateCall(request.withYdToken(LinkSession.getInstance().ydBusinessId, onePass.token, onePass.accessToken), new LinkResultCallback(page)).execute();
                    } else {
                        TipController.showTip(ProtocolCheckClickListener.this.page.activity, result.message);
                    }
                }
            }).execute();
        } else {
            TipController.showTip(this.page.activity, this.page.activity.getString(R.string.mobile_link__error_protocol_unchecked));
        }
    }
}
