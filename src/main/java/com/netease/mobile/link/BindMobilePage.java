/*
 * Runs the SMS check of the currently linked phone. attachContent builds the SMS box and buttons,
 * requestSmsCode asks the server to send a code, and submitLink sends the typed code and hands a
 * successful reply to VerifyPage to choose the next page. The SMS box exists only after
 * attachContent, so submitLink returns without effect when it is missing. Both calls show a
 * progress dialog and dismiss it in the callback before acting on the result.
 */
package com.netease.mobile.link;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Proves the linked phone by an SMS code (verify level 2, role upgrade); from here the user may
 * also unbind it or prove the account another way.
 */
public final class BindMobilePage extends BasePage {
    public SmsInputBox smsBox;

    @Override
    public final String getPageName() {
        return "bm_sms_verify";
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.mobile_link__bind_mobile;
    }

    @Override
    public final void attachContent(View view) {
        // Read once for the label and the SMS box; the confirm button reads the session again when
        // tapped.
        String phone = LinkSession.getInstance().getLinkMobile();
        TextView current = (TextView) view.findViewById(R.id.tv_mobile_link__current_phone);
        current.setText(activity.getString(R.string.mobile_link__current_linked_is, PhoneUtils.formatPhone(phone)));
        // Both SMS box listeners get this page and the phone shown here.
        smsBox = new SmsInputBox(activity, view.findViewById(R.id.ll_mobile_link__sms_box),
                new MobileClickListener(this, phone).enableCustomClick(), new VerifySmsClickListener(this, phone));
        smsBox.editText.setHint(activity.getString(R.string.mobile_link__input_sms_hint));
        Button confirm = (Button) view.findViewById(R.id.btn_mobile_link__confirm);
        confirm.setOnClickListener(new BaseClickListener() {
            @Override
            public void onCustomClick(View v) {
                // Uses the linked phone as it is at tap time, not the one captured when the page
                // was built.
                submitLink(BindMobilePage.this, LinkSession.getInstance().getLinkMobile());
            }
        }.enableCustomClick());
        view.findViewById(R.id.btn_mobile_link__others).setOnClickListener(new UnbindMobileClick(this).enableCustomClick());
        view.findViewById(R.id.btn_mobile_link__cancel).setOnClickListener(new RoleUpgradeClickListener(this).enableCustomClick());
    }

    /**
     * Sends the SMS code to the linked phone.
     */
    public final void requestSmsCode(String phone) {
        ApiConfig config = LinkSession.getInstance().account;
        ProgressDialogHelper.getInstance().showProgress(activity);
        // On success the SMS box starts its countdown; on failure only the server message is shown
        // and no countdown starts.
        new HttpRequest(config.getIdentity(), pageInfo.type.scene, phone, 4, 2, new ResultCallback2<UpdateResponse>() {
            @Override
            public void onResult(Result<UpdateResponse> result) {
                ProgressDialogHelper.getInstance().dismissProgress();
                if (result.ok) {
                    smsBox.startCountdown(activity);
                } else {
                    TipController.showTip(activity, result.message);
                }
            }
        }).execute();
    }

    /**
     * Updates with the code of the linked phone (bind type 4); the reply picks the next page.
     */
    public static void submitLink(final BindMobilePage page, String phone) {
        // smsBox is null until attachContent has run.
        if (page.smsBox == null) {
            return;
        }
        String code = page.smsBox.getCode();
        // An empty code stops here with a tip and sends nothing.
        if (TextUtils.isEmpty(code)) {
            TipController.showTip(page.activity, page.activity.getString(R.string.mobile_link__error_sms_null));
            return;
        }
        ApiConfig config = LinkSession.getInstance().account;
        ProgressDialogHelper.getInstance().showProgress(page.activity);
        BindMobileUpdateRequest request = new BindMobileUpdateRequest(config.getIdentity(), page.pageInfo.type);
        request.bindType = 4;
        request.smsCode = code;
        new BindMobileUpdateCall(request, new ResultCallback2<BindUpdateResponse>() {
            @Override
            public void onResult(Result<BindUpdateResponse> result) {
                ProgressDialogHelper.getInstance().dismissProgress();
                if (result.ok) {
                    // Only a successful reply moves the flow on; a failure keeps the user on this
                    // page with the server's message.
                    VerifyPage.handleVerifyResult(result, page.pageInfo, page.manager);
                } else {
                    TipController.showTip(page.activity, result.message);
                }
            }
        }).execute();
    }
}
