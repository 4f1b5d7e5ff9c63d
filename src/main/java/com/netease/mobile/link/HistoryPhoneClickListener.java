/*
 * Click handler on the history phone page. It either sends the saved history number for binding,
 * or, when the account needs an update, chooses between the bind page and the role upgrade page.
 */
package com.netease.mobile.link;

import android.view.View;

public final class HistoryPhoneClickListener extends BaseClickListener {

    public final HistoryPhonePage holder;

    public HistoryPhoneClickListener(HistoryPhonePage holder) {
        this.holder = holder;
    }

    @Override
    public void onCustomClick(View view) {
        // When the account needs an update, no request is sent here; the outcome is only which
        // page comes next.
        if (LinkSession.getInstance().account.needUpdate) {
            ConfigResponse guideResp = LinkSession.getInstance().getState();
            // A YD prefetch needs all three checks: the page type supports YD login, the session
            // state is enabled, and YD is available. Otherwise the role upgrade page opens at
            // once.
            if (holder.pageInfo.type.supportsYdLogin() && guideResp.isEnabled() && LinkSession.getInstance().isYdAvailable()) {
                Logger2.debug("MobileLink", "HistoryPhoneLinkView verify: YD is available");
                // 预取YD
                PrefetchMobileTask task = new PrefetchMobileTask(holder.activity, new ResultCallback2<UpdateResponse>() {
                    @Override
                    public void onResult(Result<UpdateResponse> result) {
                        boolean forceBind = false;
                        if (result.ok) {
                            UpdateResponse bindMobileResp = result.data;
                            // 预取手机号与关联手机号一致
                            if (bindMobileResp.masked.equals(LinkSession.getInstance().getLinkMobile())) {
                                forceBind = true;
                            }
                        }
                        if (forceBind) {
                            holder.manager.showPage(PageRouter.forBindPage(holder.pageInfo.type, holder.pageInfo.pageName, holder.pageInfo.callback));
                        } else {
                            LinkData linkData = PageRouter.forRoleUpgrade(holder.pageInfo.type, holder.pageInfo.pageName, holder.pageInfo.callback);
                            holder.manager.showPage(linkData);
                        }
                    }
                });
                task.execute();
            } else {
                Logger2.debug("MobileLink", "HistoryPhoneLinkView verify: YD is not available");
                LinkData linkData = PageRouter.forRoleUpgrade(holder.pageInfo.type, holder.pageInfo.pageName, holder.pageInfo.callback);
                holder.manager.showPage(linkData);
            }
        } else {
            // Accounts that need no update send a bind request with bindType 3 and the account's
            // history mobile; HistoryVerifyCallback handles the reply.
            ApiConfig account = LinkSession.getInstance().account;
            ProgressDialogHelper.getInstance().showProgress(holder.activity);
            BindMobileUpdateRequest request = new BindMobileUpdateRequest(account.getIdentity(), holder.pageInfo.type);
            request.token = account.token;
            String historyMobile = account.historyMobile;
            request.bindType = 3;
            request.mobileNum = historyMobile;
            new BindMobileUpdateCall(request, new HistoryVerifyCallback(holder)).execute();
        }
    }
}
