/*
 * Records a skip click event, then tells the activity callback that the user skipped.
 * GuideResultCallback attaches it to the skip view of a non-forced guide.
 */
package com.netease.mobile.link;

import android.view.View;

/**
 * 点击跳过按钮的逻辑。
 */
public final class SkipClickListener implements View.OnClickListener {

    public final MobileLinkActivity activity;

    public SkipClickListener(MobileLinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Analytics.getInstance().trackClick(activity, "skip");
        activity.callback.onSkip();
    }
}
