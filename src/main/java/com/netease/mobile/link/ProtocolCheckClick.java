/*
 * Click handler for the protocol page's confirm action. If the agreement toggle is checked, it
 * fetches a one-pass token and then sends a bind update carrying that token, with the reply
 * handled by PageResultCallback. If the toggle is unchecked, it shows the unchecked-protocol tip
 * and sends nothing.
 */
package com.netease.mobile.link;

import android.view.View;
import android.widget.ToggleButton;

public final class ProtocolCheckClick extends BaseClickListener {
    public final ProtocolPage page;
    public final ToggleButton checkbox;

    public ProtocolCheckClick(final ProtocolPage page, final ToggleButton checkbox) {
        this.page = page;
        this.checkbox = checkbox;
    }

    @Override
    public final void onCustomClick(View v) {
        if (checkbox.isChecked()) {
            new OnePassPrefetchTask(page.activity, new ResultCallback2<OnePassPrefetchTask.OnePassResult>() {
                @Override
                public final void onResult(Result<OnePassPrefetchTask.OnePassResult> result) {
                    // The progress dialog appears only after the token fetch succeeds, just before
                    // the bind request. A failed fetch shows the fetch task's message instead.
                    if (result.ok) {
                        final OnePassPrefetchTask.OnePassResult data = result.data;
                        final ApiConfig config = LinkSession.getInstance().account;
                        ProgressDialogHelper.getInstance().showProgress(page.activity);
                        final BindMobileUpdateRequest request = new BindMobileUpdateRequest(config.getIdentity(), page.pageInfo.type);
                        // The link mobile the user entered earlier travels with the request as
                        // prevMobileNum.
                        request.prevMobileNum = config.inputedLinkMobile;
                        new BindMobileUpdateCall(request.withYdToken(LinkSession.getInstance().ydBusinessId,
                                data.token, data.accessToken), new PageResultCallback(page)).execute();
                    } else {
                        TipController.showTip(page.activity, result.message);
                    }
                }
            }).execute();
        } else {
            final String tip = page.activity.getString(R.string.mobile_link__error_protocol_unchecked);
            TipController.showTip(page.activity, tip);
        }
    }
}
