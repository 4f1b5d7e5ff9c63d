/*
 * Serves exactly one of two pages, chosen by the constructor used; the other field is always null.
 * On a click it submits the page's form and then tracks a "bind_mobile" click against that page's
 * activity.
 */
package com.netease.mobile.link;

import android.view.View;

/**
 * The link button of the phone + SMS pages.
 */
public final class LinkPhoneClickListener extends BaseClickListener {
    public final OtherMobilePage otherMobilePage;
    public final RelatedLoginFragment relatedLoginPage;

    public LinkPhoneClickListener(OtherMobilePage page) {
        this.otherMobilePage = page;
        this.relatedLoginPage = null;
    }

    public LinkPhoneClickListener(RelatedLoginFragment page) {
        this.otherMobilePage = null;
        this.relatedLoginPage = page;
    }

    @Override
    public void onCustomClick(View view) {
        // Since exactly one page field is set, a null otherMobilePage means relatedLoginPage holds
        // the page.
        if (otherMobilePage != null) {
            OtherMobilePage.submitLink(otherMobilePage);
            Analytics.getInstance().trackClick(otherMobilePage.activity, "bind_mobile");
        } else {
            // Both branches track the same event name, so analytics cannot tell the two pages
            // apart.
            RelatedLoginFragment.submitLogin(relatedLoginPage);
            Analytics.getInstance().trackClick(relatedLoginPage.activity, "bind_mobile");
        }
    }
}
