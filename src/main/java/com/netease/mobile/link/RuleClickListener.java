/*
 * Opens the guide link's URL as a web page from the YdPhoneStage, keeping the current page's type,
 * name and callback, and records a service_rule click.
 */
package com.netease.mobile.link;

import android.text.TextUtils;
import android.view.View;

public final class RuleClickListener extends BaseClickListener {
    public final YdPhoneStage owner;
    public final ConfigResponse.GuideLink rule;

    public RuleClickListener(final YdPhoneStage owner, final ConfigResponse.GuideLink rule) {
        this.owner = owner;
        this.rule = rule;
    }

    @Override
    public final void onCustomClick(final View view) {
        // A null rule or an empty URL makes the click do nothing, and no analytics event is sent.
        if (rule != null && !TextUtils.isEmpty(rule.url)) {
            PageManager pageManager = owner.manager;
            LinkData page = owner.pageInfo;

            LinkData nextPage = PageRouter.forWebPage(page.type, rule.url, page.pageName, page.callback);
            pageManager.showPage(nextPage);
            Analytics.getInstance().trackClick(owner.activity, "service_rule");
        }
    }
}
