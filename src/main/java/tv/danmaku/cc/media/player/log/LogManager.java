/*
 * Eager singleton. init forwards the level to LogUtil and then the path, in that order, on every
 * call.
 */
package tv.danmaku.cc.media.player.log;

/**
 * Points the player's log at a file and a level.
 */
public class LogManager {
    private static final LogManager sInstance = new LogManager();

    public static LogManager getInstance() {
        return sInstance;
    }

    public void init(String path, int level) {
        LogUtil.setLogLevel(level);
        LogUtil.setLogPath(path);
    }
}
