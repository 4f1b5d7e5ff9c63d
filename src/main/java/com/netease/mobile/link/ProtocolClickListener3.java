/*
 * Click handler for the one-pass path on the role upgrade page. It needs the protocol toggle to be
 * checked, prefetches a one-pass token, asks the user to confirm with the YD pre-number, and only
 * then sends the bind request.
 */
package com.netease.mobile.link;

import android.view.View;
import android.widget.ToggleButton;

public final class ProtocolClickListener3 extends BaseClickListener {

    public final RoleUpgradePage fragment;
    public final ToggleButton protocolCheck;

    public ProtocolClickListener3(RoleUpgradePage fragment, ToggleButton protocolCheck) {
        this.fragment = fragment;
        this.protocolCheck = protocolCheck;
    }

    @Override
    public void onCustomClick(View v) {
        // If the protocol is not accepted, no prefetch starts and a string-resource tip is shown
        // instead.
        if (protocolCheck.isChecked()) {
            // 一键登录
            OnePassPrefetchTask task = new OnePassPrefetchTask(fragment.activity, new ResultCallback2<OnePassPrefetchTask.OnePassResult>() {
                @Override
                public void onResult(final Result<OnePassPrefetchTask.OnePassResult> result) {
                    if (result.ok) {
                        RoleUpgradePage.showRoleUpgradeConfirm(
                                fragment.activity,
                                LinkSession.getInstance().getYdPreNum(),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The prefetch result is read only when the user confirms,
                                        // so leaving the dialog sends nothing.
                                        OnePassPrefetchTask.OnePassResult onePassResult = result.data;
                                        ApiConfig account = LinkSession.getInstance().account;
                                        ProgressDialogHelper.getInstance().showProgress(fragment.activity);
                                        BindMobileUpdateRequest request = new BindMobileUpdateRequest(account.getIdentity(), fragment.pageInfo.type);
                                        request.token = account.token;
                                        // The request carries the session's ydBusinessId together
                                        // with the prefetched token and access token;
                                        // UpdateResultCallback handles the reply.
                                        new BindMobileUpdateCall(request.withYdToken(LinkSession.getInstance().ydBusinessId,
                                                onePassResult.token, onePassResult.accessToken),
                                                new UpdateResultCallback(fragment)).execute();
                                    }
                                });
                    } else {
                        // A failed prefetch shows its message, and no confirmation dialog appears.
                        TipController.showTip(fragment.activity, result.message);
                    }
                }

            });
            task.execute();
        } else {
            String message = fragment.activity.getString(R.string.mobile_link__error_protocol_unchecked);
            TipController.showTip(fragment.activity, message);
        }
    }
}
