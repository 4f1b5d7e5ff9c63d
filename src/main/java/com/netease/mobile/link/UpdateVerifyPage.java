/*
 * Page that shows the currently linked phone and asks the user to type a number. attachContent
 * fixes the zone for numbers outside China and wires the submit button. submitPhone sends the
 * typed number, joined with the linked number's zone code, through ChangePhoneRequest. On success
 * PhoneLinkCallback calls checkMobile, which chooses the next page from the YD availability and a
 * mobile prefetch.
 */
package com.netease.mobile.link;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public final class UpdateVerifyPage extends BasePage {
    public PhoneInputHelper2 inputHelper;

    @Override // com.netease.mobile.link.BasePage
    public final String getPageName() {
        return "bm_update_verify";
    }

    @Override // com.netease.mobile.link.BasePage
    public final int getContentLayoutId() {
        return R.layout.mobile_link__input_current_phone;
    }

    @Override // com.netease.mobile.link.BasePage
    public final void attachContent(View view) {
        this.inputHelper = new PhoneInputHelper2(this, this.activity, view.findViewById(R.id.ll_mobile_link__phone_box));
        String linkMobile = LinkSession.getInstance().getLinkMobile();
        // For numbers outside China, the zone is fixed to the linked number's code, and
        // submitPhone later uses that same code.
        if (!PhoneUtils.isChinaPhone(linkMobile)) {
            this.inputHelper.showFixedZone(PhoneUtils.splitPhone(linkMobile).code);
        }
        Button nextButton = (Button) view.findViewById(R.id.btn_mobile_link__confirm);
        if (nextButton != null) {
            nextButton.setOnClickListener(new SubmitPhoneClickListener(this).enableCustomClick());
        }
        TextView currentLinked = (TextView) view.findViewById(R.id.tv_mobile_link__current_phone);
        if (currentLinked != null) {
            currentLinked.setText(this.activity.getString(R.string.mobile_link__current_linked_phone_is, PhoneUtils.formatPhone(linkMobile)));
        }
    }

    /**
     * Does nothing if the content was never attached, and stops with a tip when the field is
     * empty.
     */
    public static void submitPhone(UpdateVerifyPage page) {
        PhoneZoneHelper inputHelper = page.inputHelper;
        if (inputHelper != null) {
            if (TextUtils.isEmpty(inputHelper.phoneInput.getText())) {
                TipController.showTip(page.activity, page.activity.getString(R.string.mobile_link__error_phone_null));
                return;
            }
            String phone = page.inputHelper.phoneInput.getText();
            ApiConfig config = LinkSession.getInstance().account;
            // The dialog stays up after a successful request until the checkMobile path dismisses
            // it.
            ProgressDialogHelper.getInstance().showProgress(page.activity);
            // The zone code comes from the account's stored linkMobile, not from the input, so the
            // new number is always joined in the linked number's zone.
            String zoneCode = PhoneUtils.splitPhone(config.linkMobile).code;
            String fullPhone = PhoneUtils.joinPhone(zoneCode, phone);
            new ChangePhoneRequest(config.getIdentity(), page.pageInfo.type.scene, fullPhone, new PhoneLinkCallback(page, config, fullPhone)).execute();
        }
    }

    public static void checkMobile(Activity activity, LinkData info, PageManager manager) {
        // Clears the return-success flag before routing.
        LinkSession.getInstance().setReturnSuccess(false);
        // When the state is disabled or YD is unavailable, the help page is shown right away
        // without a prefetch.
        if (!LinkSession.getInstance().getState().isEnabled() || !LinkSession.getInstance().isYdAvailable()) {
            Logger2.debug("MobileLink", "checkMobile: YD is not available");
            ProgressDialogHelper.getInstance().dismissProgress();
            manager.showPage(PageRouter.forHelpPage(info.type, info.pageName, info.callback));
            return;
        }
        Logger2.debug("MobileLink", "checkMobile: YD is available");
        // After the prefetch, progress is dismissed in either case. Success goes to the bind page
        // and failure to the help page. Every route keeps the original type, page name and
        // callback.
        new PrefetchMobileTask(activity, new ResultCallback2<UpdateResponse>() {
            @Override // com.netease.mobile.link.ResultCallback2
            public final void onResult(Result<UpdateResponse> result) {
                LinkData next;
                ProgressDialogHelper.getInstance().dismissProgress();
                if (result.ok) {
                    next = PageRouter.forBindPage(info.type, info.pageName, info.callback);
                } else {
                    next = PageRouter.forHelpPage(info.type, info.pageName, info.callback);
                }
                manager.showPage(next);
            }
        }).execute();
    }
}
