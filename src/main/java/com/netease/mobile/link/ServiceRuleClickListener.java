/*
 * Opens a role-upgrade page's service-rule URL as a web page through the page manager, then
 * records a "service_rule" click. With no rule info or an empty URL the click does nothing, and no
 * analytics event is sent either.
 */
package com.netease.mobile.link;

import android.text.TextUtils;
import android.view.View;

public final class ServiceRuleClickListener extends BaseClickListener {
    public final RoleUpgradePage owner;
    public final ConfigResponse.GuideLink ruleInfo;

    public ServiceRuleClickListener(RoleUpgradePage roleUpgradePage, ConfigResponse.GuideLink guideLink) {
        this.owner = roleUpgradePage;
        this.ruleInfo = guideLink;
    }

    @Override
    public final void onCustomClick(View v) {
        if (this.ruleInfo != null && !TextUtils.isEmpty(this.ruleInfo.url)) {
            this.owner.manager.showPage(PageRouter.forWebPage(this.owner.pageInfo.type, this.ruleInfo.url, this.owner.pageInfo.pageName, this.owner.pageInfo.callback));
            Analytics.getInstance().trackClick(this.owner.activity, "service_rule");
        }
    }
}
