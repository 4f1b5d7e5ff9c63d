/*
 * Shows the currently linked phone number with cancel and confirm buttons and, when the user may
 * change it, a related-login switch. getContentLayoutId and getPageName make the same three-way
 * choice from the session (mpay login, related-login update, plain update). attachContent then
 * wires whichever views the chosen layout contains, so each lookup tolerates a missing view.
 */
package com.netease.mobile.link;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.netease.mobile.link.relatelogin.UserConfig;

public final class CurrentPhonePage extends BasePage {
    public ToggleButton relatedLoginSwitch;

    @Override
    public final int getContentLayoutId() {
        // Login type is checked first; relatedLoginUpdate only matters for other logins.
        if (LinkSession.getInstance().isMpayLogin()) {
            return R.layout.mobile_link__current_phone;
        }
        return LinkSession.getInstance().relatedLoginUpdate ? R.layout.mobile_link__current_phone_update_related_login : R.layout.mobile_link__current_phone_update;
    }

    @Override
    public final void attachContent(View view) {
        // Not every one of the three layouts holds both buttons, hence the null checks below.
        View view2 = (Button) view.findViewById(R.id.btn_mobile_link__cancel);
        View view3= (Button) view.findViewById(R.id.btn_mobile_link__confirm);
        if (view2 != null) {
            view2.setOnClickListener(new CloseClickListener(this).enableCustomClick());
        }
        if (view3 != null) {
            view3.setOnClickListener(new StatusClickListener(this).enableCustomClick());
        }
        TextView textView = (TextView) view.findViewById(R.id.tv_mobile_link__current_phone);
        if (textView != null) {
            textView.setText(PhoneUtils.formatPhone(LinkSession.getInstance().getLinkMobile()));
        }
        // the switch is only shown when related login may be changed by the user
        LinkSession session = LinkSession.getInstance();
        UserConfig userConfig;
        // The short-circuit order matters: getUserConfig is only called when relatedLoginUpdate is
        // set.
        boolean editable = session.relatedLoginUpdate
                && (userConfig = session.relatedLoginHandler.getUserConfig()).mMobileRelatedLogin
                && userConfig.mAllowUpdateRlStatus;
        if (!editable) {
            View view4 = view.findViewById(R.id.ll_mobile_link__related_login);
            if (view4 != null) {
                // INVISIBLE keeps the row's space so the layout does not shift; relatedLoginSwitch
                // stays null on this path.
                view4.setVisibility(View.INVISIBLE);
                return;
            }
            return;
        }
        this.relatedLoginSwitch = (ToggleButton) view.findViewById(R.id.tb_mobile_link__related_login_switch);
        ToggleButton tb = this.relatedLoginSwitch;
        if (tb != null) {
            // The switch starts from the stored enabled flag, and the click listener goes on the
            // view returned by ViewUtils.getClickTarget rather than on the switch itself.
            tb.setChecked(LinkSession.getInstance().relatedLoginHandler.getUserConfig().mRelatedLoginEnabled);
            ViewUtils.getClickTarget(this.relatedLoginSwitch).setOnClickListener(new RelatedLoginSwitchListener(this).enableCustomClick());
        }
    }

    @Override
    public final String getPageName() {
        String obj;
        // Must stay in step with getContentLayoutId so the page name matches the layout shown.
        if (LinkSession.getInstance().isMpayLogin()) {
            obj = "bm_status_fixed";
        } else {
            obj = LinkSession.getInstance().relatedLoginUpdate ? "user_center_bm" : "bm_status";
        }
        return obj;
    }
}
