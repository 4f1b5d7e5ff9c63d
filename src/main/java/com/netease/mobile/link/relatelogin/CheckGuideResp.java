/*
 * Guide decision, with helpers that read guideType.
 */
package com.netease.mobile.link.relatelogin;

/**
 * The guide the related-login service asks for at login: 1 forced, 2 non-forced (skippable after
 * skipTime seconds), 3 only the related-login switch, anything else none.
 */
public final class CheckGuideResp {
    public int guideType;
    public int skipTime;

    /**
     * The four helpers exclude each other: exactly one is true for any guideType.
     */
    public boolean isForceGuide() {
        return guideType == 1;
    }

    public boolean isNonForceGuide() {
        return guideType == 2;
    }

    public boolean isGuideSwitch() {
        return guideType == 3;
    }

    public boolean isNonGuide() {
        // Every value outside 1 to 3, e.g. 0 or 4, counts as no guide.
        return !isForceGuide() && !isNonForceGuide() && !isGuideSwitch();
    }
}
