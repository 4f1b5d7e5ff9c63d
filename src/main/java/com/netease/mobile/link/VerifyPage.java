/*
 * Page that shows the currently linked phone and wires cancel and confirm buttons.
 * verifyWithYdOrSms either goes to the role-upgrade page when the YD flow cannot be used, or runs
 * a mobile prefetch whose result goes to CheckRealNameCallback. handleVerifyResult, called by
 * VerifyResultCallback, picks the next page from the bind-update response.
 */
package com.netease.mobile.link;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public final class VerifyPage extends BasePage {
    @Override // com.netease.mobile.link.BasePage
    public final String getPageName() {
        return "bm_verify";
    }

    @Override // com.netease.mobile.link.BasePage
    public final int getContentLayoutId() {
        return R.layout.mobile_link__phone_verify;
    }

    @Override // com.netease.mobile.link.BasePage
    public final void attachContent(View view) {
        Button skipButton = (Button) view.findViewById(R.id.btn_mobile_link__cancel);
        Button updateButton = (Button) view.findViewById(R.id.btn_mobile_link__confirm);
        if (skipButton != null) {
            skipButton.setOnClickListener(new UpdateStatusClickListener(this).enableCustomClick());
        }
        if (updateButton != null) {
            updateButton.setOnClickListener(new BindUpdateClickListener(this).enableCustomClick());
        }
        TextView textView = (TextView) view.findViewById(R.id.tv_mobile_link__history_phone);
        if (textView != null) {
            textView.setText(this.activity.getString(R.string.mobile_link__current_linked_is, PhoneUtils.formatPhone(LinkSession.getInstance().getLinkMobile())));
        }
        TextView textView2 = (TextView) view.findViewById(R.id.tv_mobile_link__phone_tip);
        if (textView2 != null) {
            textView2.setText(R.string.mobile_link__verify_history_phone_tip);
        }
    }

    public static void verifyWithYdOrSms(VerifyPage page) {
        ConfigResponse state = LinkSession.getInstance().getState();
        // YD is used only when the page type is a YD flow, the state is enabled and YD is
        // available; any failed condition routes to the role-upgrade page.
        if (!page.pageInfo.type.isYdFlow() || !state.isEnabled() || !LinkSession.getInstance().isYdAvailable()) {
            Logger2.debug("MobileLink", "verifyWithYDOrSMS: YD is not available");
            page.manager.showPage(PageRouter.forRoleUpgrade(page.pageInfo.type, page.pageInfo.pageName, page.pageInfo.callback));
            return;
        }
        Logger2.debug("MobileLink", "verifyWithYDOrSMS: YD is available");
        new PrefetchMobileTask(page.activity, new CheckRealNameCallback(page)).execute();
    }

    /**
     * Reads result.data without a null check; the caller shown here passes only ok results. When
     * needGuideUpdate is 1, verifyType chooses the page: 1 goes to ResultController, 2 to
     * SmsVerifyStage, and any other value, such as 0 or 3, to HistoryPhonePage. Any other
     * needGuideUpdate goes to the account status page.
     */
    public static void handleVerifyResult(Result<BindUpdateResponse> result, LinkData info, PageManager manager) {
        LinkData next;
        if (result.data.needGuideUpdate == 1) {
            int target = result.data.verifyType;
            if (target == 1) {
                next = new LinkData(info.type, ResultController.class.getName(), "", info.callback);
            } else if (target == 2) {
                next = new LinkData(info.type, SmsVerifyStage.class.getName(), "", info.callback);
            } else {
                next = new LinkData(info.type, HistoryPhonePage.class.getName(), "", info.callback);
            }
            manager.showPage(next);
            return;
        }
        manager.showPage(PageRouter.forAccountStatus(info.type, info.callback));
    }
}
