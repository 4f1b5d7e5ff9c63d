/*
 * Builds the SMS verification page for the history mobile number. attachContent wires the code
 * input box, the back and confirm buttons and the tip text. sendSmsCode checks the typed code and
 * sends it through SmsVerifyTask, together with the account's identity, update ticket and the page
 * type's scene, and SmsVerifyCallback handles the reply.
 */
package com.netease.mobile.link;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 输入短信验证码验证的页面。
 */
public final class SmsVerifyStage extends BasePage {

    public SmsInputBox smsBox;

    /**
     * Does nothing until attachContent has created smsBox; an empty code shows a tip instead of
     * sending anything.
     */
    public static void sendSmsCode(SmsVerifyStage stage) {
        // 验证码输入框存在时才处理
        if (stage.smsBox != null) {
            // 检测是否存在验证码
            if (TextUtils.isEmpty(stage.smsBox.getCode())) {
                String error = stage.activity.getString(R.string.mobile_link__error_sms_null);
                TipController.showTip(stage.activity, error);
            } else {
                String sms = stage.smsBox.getCode();
                ApiConfig account = LinkSession.getInstance().account;

                // 显示一个等待对话框
                ProgressDialogHelper.getInstance().showProgress(stage.activity);
                // 构建验证码验证请求
                UpdateBoundGamesRequest request = new UpdateBoundGamesRequest(
                        account.getIdentity(),
                        account.updateTicket,
                        stage.pageInfo.type.scene);
                // smsCode is set after construction and before the task runs, so the request
                // carries the typed code.
                request.smsCode = sms;

                // SmsVerifyCallback closes the progress dialog shown above and opens the status
                // page on success.
                new SmsVerifyTask(request, new SmsVerifyCallback(stage)).execute();
            }
        }
    }

    @Override
    public final void attachContent(View rootView) {
        // 初始化对应的界面
        // 需要设置发送按钮和修改按钮

        String phone = LinkSession.getInstance().getHistoryMobile();
        // The send-code listener and the input callback both receive the same history mobile, read
        // once above.
        smsBox = new SmsInputBox(
                activity,
                rootView.findViewById(R.id.ll_mobile_link__sms_box),
                new SendCodeClickListener(this, phone).enableCustomClick(),
                new SmsInputCallback(this, phone));
        String text = activity.getString(R.string.mobile_link__input_sms_hint);
        smsBox.editText.setHint(text);

        // Each button is optional in the layout; a missing one is simply not wired.
        Button btn_back = (Button) rootView.findViewById(R.id.btn_mobile_link__cancel);
        Button btn_confirm = (Button) rootView.findViewById(R.id.btn_mobile_link__confirm);

        // 绑定事件
        if (btn_back != null) {
            btn_back.setOnClickListener(
                    new NextStepClickListener2(this).enableCustomClick());
        }

        if (btn_confirm != null) {
            btn_confirm.setOnClickListener(
                    new SmsConfirmClickListener(this, phone).enableCustomClick());
        }

        // 设置对应的提示
        TextView zone = (TextView) rootView.findViewById(R.id.tv_mobile_link__history_phone);
        if (zone != null) {
            // The tip embeds the history mobile as formatted by PhoneUtils.formatPhone.
            String x = activity.getString(R.string.mobile_link__unified_update_phone_sms_tip,
                    PhoneUtils.formatPhone(phone));
            zone.setText(x);
        }
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.mobile_link__input_sms_update_all;
    }

    @Override
    public final String getPageName() {
        return "bm_unify_verify";
    }
}
