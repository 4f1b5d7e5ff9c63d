/*
 * Builds the one-pass login page from the current LinkSession. attachContent renders the hint from
 * tagged text and shows the prefetched number. It wires both the checkbox row and the terms text
 * to toggle the same checkbox. The terms title comes from the guide link stored for the account's
 * operator. Confirm runs ProtocolCheckClick against that checkbox, and the other button runs
 * SubmitClick.
 */
package com.netease.mobile.link;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

/**
 * The login guide's one-pass page: the prefetched number, the carrier's terms to agree to, and
 * the way to the phone + SMS page.
 */
public final class ProtocolPage extends BasePage {
    @Override
    public final String getPageName() {
        return "login_bm_onepass";
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.mobile_link__yd_phone_related_login;
    }

    @Override
    public final void attachContent(View view) {
        // Markup in the hint string is rendered through Html, so its tags show as styling.
        TagTextParser.applyTaggedText((TextView) view.findViewById(R.id.tv_mobile_link__hint),
                activity.getString(R.string.mobile_link__related_login_guide_mobile_hint2));
        ((TextView) view.findViewById(R.id.tv_mobile_link__current_phone)).setText(
                activity.getString(R.string.mobile_link__local_phone_is, LinkSession.getInstance().getYdPreNum()));
        ToggleButton checkbox = (ToggleButton) view.findViewById(R.id.mobile_link__checkbox);
        view.findViewById(R.id.ll_mobile_link__checkbox_area).setOnClickListener(new CheckboxAreaClickListener(checkbox));
        TextView protocol = (TextView) view.findViewById(R.id.mobile_link__protocol);
        protocol.setOnClickListener(new ProtocolTextClickListener(checkbox));
        // When there is no link for the operator this is null, and the text then ends with the
        // read-and-agree string alone.
        ConfigResponse.GuideLink link = LinkSession.getInstance().getState().guideLinks.get(LinkSession.getInstance().account.operator);
        protocol.setText(activity.getString(R.string.mobile_link__read_and_agree) + (link != null ? link.title : ""));
        view.findViewById(R.id.btn_mobile_link__confirm).setOnClickListener(new ProtocolCheckClick(this, checkbox).enableCustomClick());
        TextView others = (TextView) view.findViewById(R.id.btn_mobile_link__others);
        others.setText(R.string.mobile_link__link_other_phone);
        others.setOnClickListener(new SubmitClick(this).enableCustomClick());
    }
}
