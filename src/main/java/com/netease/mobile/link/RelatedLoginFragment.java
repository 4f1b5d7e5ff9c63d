/*
 * Page where the user enters a phone number and an SMS code for related login. attachContent
 * builds the phone box and the SMS box. requestSms sends a code to the entered phone, and
 * SmsSendCallback then starts the countdown. submitLogin checks both inputs and sends a bind
 * update, and SendCodeCallback2 opens the account status page on success.
 */
package com.netease.mobile.link;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 关联登录的手机号与短信验证码输入页
 */
public final class RelatedLoginFragment extends BasePage {

    public MobilePhoneZoneHelper phoneBox;
    public SmsInputBox smsBox;

    @Override
    public final String getPageName() {
        return "login_bm_mobile";
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.mobile_link__input_phone_sms_related_login;
    }

    @Override
    public final void attachContent(View contentView) {
        // When the page has a title, the built-in title view is hidden and the hint's top margin
        // is set to the space_40 dimension.
        if (!TextUtils.isEmpty(pageInfo.title)) {
            contentView.findViewById(R.id.tv_mobile_link__title).setVisibility(View.GONE);
            final View hint = contentView.findViewById(R.id.tv_mobile_link__hint);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) hint.getLayoutParams();
            layoutParams.topMargin = activity.getResources().getDimensionPixelSize(R.dimen.mobile_link__space_40);
            hint.setLayoutParams(layoutParams);
        }
        final TextView hint = contentView.findViewById(R.id.tv_mobile_link__hint);
        // A guide text from the related-login user config takes priority. An empty one falls back
        // to the bundled hint string, and the chosen text is then parsed for tags.
        String guide = LinkSession.getInstance().relatedLoginHandler.getUserConfig().guideText;
        if (TextUtils.isEmpty(guide)) {
            guide = LinkSession.getInstance().context.getString(R.string.mobile_link__related_login_guide_mobile_hint2);
        }
        TagTextParser.applyTaggedText(hint, guide);
        phoneBox = new MobilePhoneZoneHelper(this, activity, contentView.findViewById(R.id.ll_mobile_link__phone_box));
        smsBox = new SmsInputBox(activity, contentView.findViewById(R.id.ll_mobile_link__sms_box),
                new NextClickListener(this).enableCustomClick(),
                new BindMobileClickListener(this));
        smsBox.editText.setHint(activity.getString(R.string.mobile_link__input_sms_hint));
        final View codeSend = contentView.findViewById(R.id.btn_mobile_link__link_phone);
        codeSend.setOnClickListener(new LinkPhoneClickListener(this).enableCustomClick());
    }

    /**
     * Shows the progress dialog, then sends the code for the page type's scene and the full phone
     * number from the phone box. SmsSendCallback hides the dialog again.
     */
    public static void requestSms(RelatedLoginFragment page) {
        final ApiConfig config = LinkSession.getInstance().account;
        ProgressDialogHelper.getInstance().showProgress(page.activity);
        final String scene = page.pageInfo.type.scene;
        final String fullPhone = page.phoneBox.getFullPhone();
        // 发送短信
        new HttpRequest(config.getIdentity(), scene, fullPhone,
                1, 1,
                new SmsSendCallback(page)).execute();
    }

    public static void submitLogin(RelatedLoginFragment page) {
        // Does nothing until attachContent has built both input boxes.
        if (page.phoneBox == null || page.smsBox == null) {
            return;
        }

        String tip;
        // Checks run in order, so a missing phone is reported before a missing code. A request is
        // sent only when both are present.
        if (TextUtils.isEmpty(page.phoneBox.phoneInput.getText())) {
            // 提示"请输入手机号码"
            tip = page.activity.getString(R.string.mobile_link__error_phone_null);
        } else if (TextUtils.isEmpty(page.smsBox.getCode())) {
            // 提示"请输入短信验证码"
            tip = page.activity.getString(R.string.mobile_link__error_sms_null);
        } else {
            final ApiConfig config = LinkSession.getInstance().account;
            ProgressDialogHelper.getInstance().showProgress(page.activity);
            // 请求用户绑定
            final String fullPhone = page.phoneBox.getFullPhone();
            final String smsCode = page.smsBox.getCode();
            final BindMobileUpdateRequest request = new BindMobileUpdateRequest(config.getIdentity(), page.pageInfo.type);
            // The link mobile entered earlier is sent along as prevMobileNum.
            request.prevMobileNum = config.inputedLinkMobile;
            new BindMobileUpdateCall(request.withMobileAndSmsCode(fullPhone, smsCode),
                    new SendCodeCallback2(page)).execute();
            // Returns here so that the tip below is shown only when a check fails.
            return;
        }

        TipController.showTip(page.activity, tip);
    }
}
