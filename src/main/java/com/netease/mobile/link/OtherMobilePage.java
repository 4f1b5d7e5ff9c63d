/*
 * Page for linking another phone number with an SMS code. attachContent wires the phone box, the
 * SMS box and the link button. requestSmsCode sends the code request, with LinkRequestCallback as
 * the receiver. submitLink checks both fields, then sends a bind-mobile update whose result goes
 * to VerifyResultCallback. Both requests show a progress dialog first, and their callbacks dismiss
 * it.
 */
package com.netease.mobile.link;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

public final class OtherMobilePage extends BasePage {
    /**
     * Both helpers stay null until attachContent runs, and both static methods read them.
     */
    public PhoneInputHelper phoneHelper;
    public SmsInputBox smsHelper;

    @Override // com.netease.mobile.link.BasePage
    public final String getPageName() {
        return "bm_other_mobile";
    }

    @Override // com.netease.mobile.link.BasePage
    public final int getContentLayoutId() {
        return R.layout.mobile_link__input_phone_sms;
    }

    @Override // com.netease.mobile.link.BasePage
    public final void attachContent(View view) {
        this.phoneHelper = new PhoneInputHelper(this, this.activity, view.findViewById(R.id.ll_mobile_link__phone_box));
        this.smsHelper = new SmsInputBox(this.activity, view.findViewById(R.id.ll_mobile_link__sms_box), new NextStepClickListener(this).enableCustomClick(), new BindMobileKbClickListener(this));
        this.smsHelper.editText.setHint(this.activity.getString(R.string.mobile_link__input_sms_hint));
        Button linkButton = (Button) view.findViewById(R.id.btn_mobile_link__link_phone);
        if (linkButton != null) {
            linkButton.setOnClickListener(new LinkPhoneClickListener(this).enableCustomClick());
        }
    }

    /**
     * Sends the full number built by phoneHelper, with the page's scene and the account identity.
     * The dialog shown here is dismissed by LinkRequestCallback.
     */
    public static void requestSmsCode(OtherMobilePage page) {
        ApiConfig config = LinkSession.getInstance().account;
        ProgressDialogHelper.getInstance().showProgress(page.activity);
        new HttpRequest(config.getIdentity(), page.pageInfo.type.scene, page.phoneHelper.getFullPhone(), 1, 1, new LinkRequestCallback(page)).execute();
    }

    public static void submitLink(OtherMobilePage page) {
        // Does nothing if the content was never attached. An empty phone field is reported before
        // an empty code, so only one tip shows at a time.
        if (page.phoneHelper != null && page.smsHelper != null) {
            if (TextUtils.isEmpty(page.phoneHelper.phoneInput.getText())) {
                TipController.showTip(page.activity, page.activity.getString(R.string.mobile_link__error_phone_null));
            } else if (TextUtils.isEmpty(page.smsHelper.getCode())) {
                TipController.showTip(page.activity, page.activity.getString(R.string.mobile_link__error_sms_null));
            } else {
                ApiConfig config = LinkSession.getInstance().account;
                ProgressDialogHelper.getInstance().showProgress(page.activity);
                String phone = page.phoneHelper.getFullPhone();
                String code = page.smsHelper.getCode();
                BindMobileUpdateRequest request = new BindMobileUpdateRequest(config.getIdentity(), page.pageInfo.type);
                // The previous mobile is the number confirmed earlier in the flow, which
                // PhoneLinkCallback stores in inputedLinkMobile.
                request.prevMobileNum = config.inputedLinkMobile;
                new BindMobileUpdateCall(request.withMobileAndSmsCode(phone, code), new VerifyResultCallback(page)).execute();
            }
        }
    }
}
