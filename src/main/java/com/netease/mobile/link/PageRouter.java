/*
 * Static factories for LinkData page descriptors. Each one pairs a PageType with the class name of
 * the page to show, the originating page name and the callback. Some choices read the level from
 * the session's ConfigResponse, and forStatus also records in the session whether the flow should
 * report success.
 */
package com.netease.mobile.link;

public final class PageRouter {

    public static LinkData forLoginType(final PageType type, final String from, final LinkCallback2 callback) {
        // A level of 2 sends the login flow to BindMobilePage. Every other level, including the
        // default 1, goes to UpdateVerifyPage.
        if (LinkSession.getInstance().getState().level == 2) {
            return new LinkData(type, BindMobilePage.class.getName(), from, callback);
        }
        return new LinkData(type, UpdateVerifyPage.class.getName(), from, callback);
    }

    public static LinkData forUpdate(final PageType type, final LinkCallback2 callback) {
        // A forced update always gets UpdateVerifyPage, while a normal update goes to
        // BindMobilePage only at level 2. Example: Update at level 2 gives BindMobilePage, and
        // ForceUpdate at level 2 gives UpdateVerifyPage.
        final boolean forced = type == PageType.ForceUpdate;
        final ConfigResponse config = LinkSession.getInstance().getState();
        final boolean needsSmsVerify = config.level == 2;
        if (!forced && needsSmsVerify) {
            return new LinkData(type, BindMobilePage.class.getName(), "", callback);
        }
        return new LinkData(type, UpdateVerifyPage.class.getName(), "", callback);
    }

    public static LinkData forBindPage(final PageType type, final String from, final LinkCallback2 callback) {
        return new LinkData(type, YdPhoneStage.class.getName(), from, callback);
    }

    public static LinkData forVerifyPage(final PageType type, final String from, final LinkCallback2 callback) {
        return new LinkData(type, SmsVerifyStage.class.getName(), from, callback);
    }

    public static LinkData forRoleUpgrade(final PageType type, final String from, final LinkCallback2 callback) {
        return new LinkData(type, BindMobilePage.class.getName(), from, callback);
    }

    public static LinkData forAccountStatus(final PageType type, final LinkCallback2 callback) {
        // This route passes null as the origin, where the other routes pass a string.
        return new LinkData(type, AccountStatusPage.class.getName(), null, callback);
    }

    public static LinkData forStatus(final PageType type, final LinkCallback2 callback) {
        // Branches on the enum ordinal, so reordering the PageType constants changes which branch
        // a type takes. Ordinals 2, 3, 5, 6 and 8 lead to follow-up pages and clear the session's
        // return-success flag; any other ordinal shows CurrentPhonePage and sets the flag. Each
        // returned LinkData carries a fixed PageType, not the type passed in.
        switch (type.ordinal()) {
            case 2:
                LinkSession.getInstance().setReturnSuccess(false);
                return new LinkData(PageType.RoleUpgrade, RoleUpgradePage.class.getName(), "", callback);
            case 3:
                LinkSession.getInstance().setReturnSuccess(false);
                return new LinkData(PageType.Verify, VerifyPage.class.getName(), "", callback);
            case 5:
                LinkSession.getInstance().setReturnSuccess(false);
                return forUpdate(PageType.Update, callback);
            case 6:
                LinkSession.getInstance().setReturnSuccess(false);
                return forUpdate(PageType.ForceUpdate, callback);
            case 8:
                LinkSession.getInstance().setReturnSuccess(false);
                return new LinkData(PageType.Status_Verify, VerifyPage.class.getName(), "", callback);
            default:
                LinkSession.getInstance().setReturnSuccess(true);
                return new LinkData(PageType.Status, CurrentPhonePage.class.getName(), "", callback);
        }
    }

    public static LinkData forHelpPage(final PageType type, final String from, final LinkCallback2 callback) {
        return new LinkData(type, OtherMobilePage.class.getName(), from, callback);
    }

    public static LinkData forSmsPage(final PageType type, final String from, final LinkCallback2 callback) {
        return new LinkData(type, RelatedLoginFragment.class.getName(), from, callback);
    }

    /**
     * This is the only route that fills the url field, which WebPageFragment loads.
     */
    public static LinkData forWebPage(final PageType type, final String url, final String from, final LinkCallback2 callback) {
        final LinkData data = new LinkData(type, WebPageFragment.class.getName(), from, callback);
        data.url = url;
        return data;
    }

    /**
     * Gives the same target page as forHelpPage.
     */
    public static LinkData forSetPage(final PageType type, final String from, final LinkCallback2 callback) {
        return new LinkData(type, OtherMobilePage.class.getName(), from, callback);
    }
}
