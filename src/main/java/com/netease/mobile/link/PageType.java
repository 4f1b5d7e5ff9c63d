/*
 * Each flow carries a fixed server scene and a page name that starts out equal to the scene but
 * can be changed. Three checks classify the flows by type.
 */
package com.netease.mobile.link;

/**
 * The flows. The ordinals are fixed by the switch statements in PageRouter.forStatus,
 * BindMobileUpdateRequest.getSubFlowType and ProtocolClickListener.
 */
public enum PageType {
    GuideInLogin("login_guide"),
    Link("link"),
    RoleUpgrade("role_upgrade"),
    Verify("verify"),
    Status_Update("status_update"),
    Update("update"),
    ForceUpdate("force_update"),
    Status("status"),
    Status_Verify("status_verify"),
    Verify_Update("verify_update");

    /** the scene sent to the server */
    public final String scene;
    /** the scene name the pages of this flow report; a flow may take over another's */
    public String pageName;

    PageType(String scene) {
        this.scene = scene;
        // The page name starts equal to the scene; it is not final, so it can be changed later.
        this.pageName = scene;
    }

    public boolean isVerifyMode() {
        // Two constants count as verify mode: Verify and Status_Verify.
        return this == Verify || this == Status_Verify;
    }

    public boolean isYdFlow() {
        // This check and supportsYdLogin give the same answer: true for every flow except
        // RoleUpgrade.
        return this != RoleUpgrade;
    }

    public boolean supportsYdLogin() {
        return this != RoleUpgrade;
    }
}
