/*
 * Plain static fields with no locking or validation. GMWebviewActivity reads most of them in
 * onCreate, so later changes only reach pages created afterwards. The exception is
 * GM_WEBVIEW_SINGLE_PROCESS, which is read again on every message and on destroy.
 */
package com.netease.unisdk.gmbridge5;

/**
 * Settings of the GM page, set from ntSetGMProp and the SdkMgr props before each open (and copied
 * from the intent extras in the page's own process).
 */
public class GmSettings {
    public static int ORIENTATION = 0;
    public static int THEME_TRANSLUCENT = 0;
    public static int CUTOUT_MODE_SHORT_EDGES = 0;
    public static int CUTOUT_MARGIN = 0;
    /**
     * Unlike the other int flags, this one starts at 1, so the cutout border is drawn unless
     * turned off. GMWebviewActivity compares it with exactly 1.
     */
    public static int CUTOUT_BLACK_BORDER = 1;
    public static int ENABLE_UNISDK_PERMISSION_TIPS = 0;
    public static int DONT_SHOW_LOADING_DIALOG_WHEN_WAIT_TOKEN = 0;
    public static int DONT_SET_SCREEN_ORIENTATION_SENSOR_WHEN_PLAY_VIDEO = 0;
    public static int GM_WEBVIEW_SINGLE_PROCESS = 0;
    public static int GM_SHOW_LOADING = 0;
    public static int GM_USE_FONTS = 0;
    public static int CAMERA_PERMISSION = 0;

    public static String CUTOUT_BLACK_BORDER_COLOR;
    public static String WEBVIEW_BACKGROUND_COLOR;
    public static String UNISDK_PERMISSION_TIPS;
    public static String UNISDK_PERMISSION_TIPS2;
    public static String UNISDK_GM_PERMISSION_RECORD_TIPS;
    public static String USERAGENT_CHANNEL;
    public static String USERAGENT_EXTEND;
    public static String USERAGENT_UDID;
    public static String WEBVIEW_ORBIT_VERSION;
    public static String GM_SCHEME_PFEFIX;

    /**
     * GMWebviewActivity resets this to false in onDestroy.
     */
    public static boolean IS_HAS_START_UP = false;
    public static boolean IS_TURN_OFF_SENSOR = false;
    public static boolean IS_ENABLE_RTL = false;
}
