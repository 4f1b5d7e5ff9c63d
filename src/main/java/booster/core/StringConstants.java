/*
 * Builds strings from int arrays: each int indexes OBFS_TABLES, the char found there is XORed with
 * 0x88, and the results are joined in order. BoosterCore calls getString once per constant at
 * class initialization.
 */
package booster.core;

class StringConstants {
    private static final char[] OBFS_TABLES = {};
    public static final int[] HTTPS___PLAY_GOOGLE_COM_STORE_APPS_DETAILS_ID_ = {};
    public static final int[] MARKET___DETAILS_ID_ = {};
    public static final int[] COM_ANDROID_VENDING = {};
    public static final int[] NAME = {};
    public static final int[] PKG = {29, 79, 117};
    public static final int[] GID = {117, 40, 26};
    public static final int[] STATE = {};
    public static final int[] BOOSTING = {};
    public static final int[] ACCELERATE_GAME = {};
    public static final int[] _PKG_ = {};
    public static final int[] _GID_ = {};
    public static final int[] LAUNCH_PACKAGE = {};

    /**
     * A null array gives null and an empty array an empty string; every index must lie inside
     * OBFS_TABLES or an ArrayIndexOutOfBoundsException is thrown.
     */
    public static String getString(int[] chars) {
        if (chars == null) {
            return null;
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            for (int s : chars) {
                // The XOR result is an int, so the cast keeps only its low 16 bits as the char.
                stringBuilder.append((char) (OBFS_TABLES[s] ^ 0x88));
            }
            return stringBuilder.toString();
        }
    }
}
