/*
 * Page offering to link the number that the session pre-reports through YD. attachContent adjusts
 * the header, shows that number, and wires the confirm and other-phone buttons, the agreement
 * toggle and its tap areas. It also builds the agreement line, whose title part links to the guide
 * for the account's operator. showRoleUpgradeConfirm is a separate helper that opens a confirm
 * dialog.
 */
package com.netease.mobile.link;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

public final class RoleUpgradePage extends BasePage {
    @Override // com.netease.mobile.link.BasePage
    public final String getPageName() {
        return "role_login_bm_local";
    }

    @Override // com.netease.mobile.link.BasePage
    public final int getContentLayoutId() {
        return R.layout.mobile_link__yd_phone_related_login;
    }

    @Override // com.netease.mobile.link.BasePage
    public final void attachContent(View view) {
        // When pageInfo carries a non-empty title, the layout's own title is hidden and the hint
        // gets the space_40 top margin. The cast assumes the hint's layout params are LinearLayout
        // params.
        if (!TextUtils.isEmpty(this.pageInfo.title)) {
            view.findViewById(R.id.tv_mobile_link__title).setVisibility(View.GONE);
            View hintView = view.findViewById(R.id.tv_mobile_link__hint);
            LinearLayout.LayoutParams hintLp = (LinearLayout.LayoutParams) hintView.getLayoutParams();
            hintLp.topMargin = this.activity.getResources().getDimensionPixelSize(R.dimen.mobile_link__space_40);
            hintView.setLayoutParams(hintLp);
        }
        TagTextParser.applyTaggedText((TextView) view.findViewById(R.id.tv_mobile_link__hint), this.activity.getString(R.string.mobile_link__role_upgrade_link_new_hint));
        TextView currentPhoneView = (TextView) view.findViewById(R.id.tv_mobile_link__current_phone);
        Button button = (Button) view.findViewById(R.id.btn_mobile_link__confirm);
        TextView othersView = (TextView) view.findViewById(R.id.btn_mobile_link__others);
        TextView protocolView = (TextView) view.findViewById(R.id.mobile_link__protocol);
        ToggleButton toggleButton = (ToggleButton) view.findViewById(R.id.mobile_link__checkbox);
        View checkboxArea = view.findViewById(R.id.ll_mobile_link__checkbox_area);
        // The confirm button is handed the agreement toggle, and enableCustomClick gives it and
        // the other-phone button the debounced path.
        button.setOnClickListener(new ProtocolClickListener3(this, toggleButton).enableCustomClick());
        othersView.setText(R.string.mobile_link__link_other_phone);
        othersView.setOnClickListener(new ClickAction(this).enableCustomClick());
        currentPhoneView.setText(LinkSession.getInstance().getYdPreNum());
        toggleButton.setOnCheckedChangeListener(new AgreementCheckListener(this));
        checkboxArea.setOnClickListener(new CheckboxAreaClickListener(toggleButton));
        protocolView.setOnClickListener(new ProtocolTextClickListener(toggleButton));
        // A transparent highlight keeps a tap on the link span from painting a colored background.
        protocolView.setHighlightColor(this.activity.getResources().getColor(android.R.color.transparent));
        // The guide is looked up by the account's operator and may be absent from the map.
        ConfigResponse.GuideLink guideLink = LinkSession.getInstance().getState().guideLinks.get(LinkSession.getInstance().account.operator);
        StringBuilder sb = new StringBuilder(this.activity.getString(R.string.mobile_link__read_and_agree));
        // start marks where the guide title begins, so only the title is styled and clickable. For
        // example, a prefix of 8 characters and a title of 6 gives a span from 8 to 14.
        int start = sb.length();
        sb.append(guideLink != null ? guideLink.title : null);
        LinkTextUtils.setLinkSpans(protocolView, sb.toString(), new LinkTextUtils.LinkSpanRule(start, sb.length(), ResourceUtil.getColor(this.activity, R.color.mobile_link__font_h4), true, new ServiceRuleClickListener(this, guideLink).enableCustomClick()));
    }

    /**
     * Inserts tip into the formatted confirm message. listener handles the confirm button, and the
     * other button's own handler does nothing.
     */
    public static void showRoleUpgradeConfirm(Activity a, String tip, View.OnClickListener listener) {
        AlertDialogHelper dialogHelper = AlertDialogHelper.show(a, String.format(a.getString(R.string.mobile_link__role_upgrade_confirm_tip), tip), listener, new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
            }
        });
        dialogHelper.confirmText = "role_update_confirm";
        dialogHelper.cancelText = "confirm";
        dialogHelper.title = "cancel";
        // The page switch, named by confirmText, is logged only when a dialog was actually
        // created.
        if (dialogHelper.dialog != null) {
            Analytics.getInstance().getAgent().logPageSwitch(dialogHelper.activity, dialogHelper.confirmText);
        }
    }
}
