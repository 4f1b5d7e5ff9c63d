/*
 * Settings object returned by RelatedLoginHandler.getUserConfig; all its fields are public and
 * mutable.
 */
package com.netease.mobile.link.relatelogin;

/**
 * Related-login settings: the service's (related login offered, status may be changed, guide
 * wanted) and the user's own (related login on), plus the guide text.
 */
public final class UserConfig {
    public boolean mMobileRelatedLogin;
    public boolean mAllowUpdateRlStatus;
    public boolean mGuideRelatedMobile;
    public boolean mRelatedLoginEnabled;
    public String guideText;
}
