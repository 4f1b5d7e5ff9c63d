/*
 * The guide text comes from the related-login handler's UserConfig. If that text is empty, a fixed
 * hint string is used instead. The text is rendered through TagTextParser. Confirm hands the page
 * to RelatedGuideClick, and cancel ends the flow as a skip.
 */
package com.netease.mobile.link;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * The login guide when only the related-login switch is asked for: turn it on, or go on without.
 */
public final class GuidePage extends BasePage {
    @Override
    public final String getPageName() {
        return "login_bm_guide";
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.mobile_link__guide;
    }

    @Override
    public final void attachContent(View view) {
        String guide = LinkSession.getInstance().relatedLoginHandler.getUserConfig().guideText;
        // An empty string and a null both count as empty here.
        if (TextUtils.isEmpty(guide)) {
            guide = activity.getString(R.string.mobile_link__related_login_guide_mobile_hint2);
        }
        // The text is parsed for tags rather than set as-is.
        TagTextParser.applyTaggedText((TextView) view.findViewById(R.id.tv_mobile_link__hint), guide);
        view.findViewById(R.id.btn_mobile_link__confirm).setOnClickListener(new RelatedGuideClick(this).enableCustomClick());
        view.findViewById(R.id.btn_mobile_link__cancel).setOnClickListener(new BaseClickListener() {
            @Override
            public void onCustomClick(View v) {
                // The flow ends through onSkip, not close or onError.
                pageInfo.callback.onSkip();
            }
        }.enableCustomClick());
    }
}
