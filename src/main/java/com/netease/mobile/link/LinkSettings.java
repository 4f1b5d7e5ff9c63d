/*
 * Static fields written by MobileLink and read by the rest of the module.
 */
package com.netease.mobile.link;

/**
 * Process-wide settings handed in through MobileLink.
 */
public final class LinkSettings {
    /** scheme and host of the bind-mobile server, prefixed to each request path */
    public static String baseUrl = "https://";
    /**
     * Changed through MobileLink.setLoadingUIVisible, which also passes the new value to
     * ProgressDialogHelper.
     */
    public static boolean progressVisible = true;
    /**
     * When this is non-empty at MobileLink.init, its font is loaded then.
     */
    public static String skinName;
    public static boolean useDefaultSkin = true;
}
