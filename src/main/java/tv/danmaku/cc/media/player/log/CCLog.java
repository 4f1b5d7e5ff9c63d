/*
 * Forwards tagged log calls to LogUtil, and f picks the matching level method from a LogUtil level
 * constant.
 */
package tv.danmaku.cc.media.player.log;

public class CCLog {

    public static void d(String TAG, String msg) {
        LogUtil.d(TAG, msg);
    }

    public static void e(String TAG, String msg) {
        LogUtil.e(TAG, msg);
    }

    /**
     * Levels outside VERBOSE through ERROR, such as TRACE (-1) or NO_LOG (5), fall through to
     * debug output instead of being skipped.
     */
    public static void f(String TAG, int level, String msg) {
        if (level == LogUtil.VERBOSE) {
            v(TAG, msg);
        } else if (level == LogUtil.DEBUG) {
            d(TAG, msg);
        } else if (level == LogUtil.INFO) {
            i(TAG, msg);
        }else if (level == LogUtil.WARNING) {
            w(TAG, msg);
        } else if (level == LogUtil.ERROR) {
            e(TAG, msg);
        } else {
            d(TAG, msg);
        }
    }

    public static void i(String TAG, String msg) {
        LogUtil.i(TAG, msg);
    }


    public static void v(String TAG, String msg) {
        LogUtil.v(TAG, msg);
    }

    public static void w(String TAG, String msg) {
        LogUtil.w(TAG, msg);
    }
}
