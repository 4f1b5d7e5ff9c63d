/*
 * Builds the one-pass linking page. It shows the locally detected number, wires the confirm,
 * other-option, checkbox and protocol-text clicks, and renders an agreement line whose tail is a
 * clickable link for the account's operator. Every view is looked up by id and skipped when
 * absent. The page name and the other-option text both switch on whether the page type is in
 * verify mode.
 */
package com.netease.mobile.link;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

/**
 * 本机号码一键关联页面。
 */
public final class YdPhoneStage extends BasePage {

    @Override
    public final void attachContent(View rootView) {
        TextView phone = (TextView) rootView.findViewById(R.id.tv_mobile_link__current_phone);
        Button btn_confirm = (Button) rootView.findViewById(R.id.btn_mobile_link__confirm);
        TextView btn_others = (TextView) rootView.findViewById(R.id.btn_mobile_link__others);
        TextView protocols = (TextView) rootView.findViewById(R.id.mobile_link__protocol);
        ToggleButton checkbox = (ToggleButton) rootView.findViewById(R.id.mobile_link__checkbox);
        View checkboxArea = rootView.findViewById(R.id.ll_mobile_link__checkbox_area);

        // 绑定事件
        if (btn_confirm != null) {
            // The confirm listener receives the checkbox, which is null if the layout lacks it.
            btn_confirm.setOnClickListener(
                    new ProtocolCheckClickListener(this, checkbox).enableCustomClick());
        }

        if (btn_others != null) {
            // In verify mode the other-option button offers SMS verification; otherwise it offers
            // linking another phone.
            btn_others.setText(pageInfo.type.isVerifyMode() ?
                    R.string.mobile_link__sms_verify :
                    R.string.mobile_link__link_other_phone);

            btn_others.setOnClickListener(
                    new ProtocolClickListener(this).enableCustomClick());
        }

        // 设置当前手机号码
        if (phone != null) {
            // The number is the session's prefetched one-pass value, formatted into the
            // local-phone string.
            String phoneText = activity.getString(
                    R.string.mobile_link__local_phone_is, LinkSession.getInstance().getYdPreNum());
            phone.setText(phoneText);
        }

        // 绑定事件
        if (checkbox != null) {
            checkbox.setOnCheckedChangeListener(new AgreementCheckListener2(this));
        }

        // The area and text clicks are wired only when the checkbox exists, since both listeners
        // receive it.
        if (checkbox != null && checkboxArea != null) {
            checkboxArea.setOnClickListener(new CheckboxAreaClickListener(checkbox));
        }

        if (checkbox != null && protocols != null) {
            protocols.setOnClickListener(new ProtocolTextClickListener(checkbox));
            // A transparent highlight means a tap on the link text shows no colored selection.
            protocols.setHighlightColor(
                    activity.getResources().getColor(android.R.color.transparent));

            ApiConfig account = LinkSession.getInstance().account;
            // The account's operator key picks the guide link; with no entry for it, link is null.
            ConfigResponse.GuideLink link = LinkSession.getInstance().getState().guideLinks
                    .get(account.operator);

            StringBuilder text = new StringBuilder(activity.getString(
                    R.string.mobile_link__read_and_agree));
            int prefixEndIndex = text.length();
            // The span covers exactly the appended title. For a prefix of length 6 and a title of
            // length 8, the rule spans indices 6 to 14.
            text.append(link != null ? link.title : null);

            // 设置末尾协议指定区域的内容和样式
            LinkTextUtils.LinkSpanRule rule = new LinkTextUtils.LinkSpanRule(
                    prefixEndIndex,
                    text.length(),
                    ResourceUtil.getColor(activity, R.color.mobile_link__font_h4),
                    true,
                    new RuleClickListener(this, link).enableCustomClick());

            LinkTextUtils.setLinkSpans(protocols, text.toString(), rule);
        }
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.mobile_link__yd_phone;
    }

    @Override
    public final String getPageName() {
        return pageInfo.type.isVerifyMode() ? "bm_verify_onepass" : "bm_onepass";
    }
}
