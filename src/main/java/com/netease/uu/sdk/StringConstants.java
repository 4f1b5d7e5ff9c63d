/*
 * Rebuilds strings from int arrays: getString uses each int as an index into OBFS_TABLES and XORs
 * the char found there with 0x88. Each int must therefore be a valid index into that table.
 */
package com.netease.uu.sdk;

class StringConstants {
    private static final char[] OBFS_TABLES = { };

    /**
     * Returns null for a null array; an index outside OBFS_TABLES throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getString(int[] value) {
        if (value == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int v : value) {
            builder.append((char) (OBFS_TABLES[v] ^ 0x88));
        }
        return builder.toString();
    }

    /**
     * Each array below is an index sequence for getString; UUBooster resolves them in its static
     * field initializers.
     */
    public static final int[] COM_NETEASE_UU = { };
    public static final int[] UU_PROVIDER_URI_KEY = { };
    public static final int[] GP_URL_KEY = { };
    public static final int[] OFFICIAL_SITE_KEY = { };
    public static final int[] MARKET_SCHEME_KEY = { };
    public static final int[] COM_ANDROID_VENDING = { };
    public static final int[] NAME = { };
    public static final int[] PKG = { 29, 79, 117 };
    public static final int[] GID = { 117, 40, 26 };
    public static final int[] STATE = { };
    public static final int[] BOOSTING = { };
    public static final int[] UU_LAUNCH_HASH_KEY = { };
    public static final int[] URL_PREFIX_KEY = { };
    public static final int[] ACCELERATE_GAME = { };
    public static final int[] PKG_PATH_KEY = { };
    public static final int[] GID_PATH_KEY = { };
    public static final int[] LAUNCH_PACKAGE = { };
}
