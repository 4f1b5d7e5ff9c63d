/*
 * Keeps process-wide logging and statistics switches in static fields. It loads them from a
 * properties file on external storage and starts LogManager with the resulting path and numeric
 * level. setLogConfig lets a caller start logging directly, bypassing the file.
 */
package tv.danmaku.cc.media.player;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import tv.danmaku.cc.media.player.log.LogManager;

public class ConfigHelper {

    public static String IJK_ENABLE_LOG = "ijk_enable_log";
    public static String IJK_LOG_LEVEL = "ijk_log_level";
    public static String IJK_LOG_PATH = "ijk_log_path";
    public static String IJK_ENABLE_STAT = "ijk_enable_stat";

    private static boolean mEnableLog = true;
    private static boolean mEnableStat = false;
    private static boolean mEnablePlayerTrace= false;
    private static String mLogConfigPath = "/sdcard/cclive.properties";
    private static String mLogFilePath = "/sdcard/cclive.log";

    private static String mLogLevel = "warn";

    public static boolean getLogEnable() {
        return mEnableLog;
    }

    /**
     * Maps a level name, in any case, to LogManager's number: trace -1, verbose 0, debug 1, info
     * 2, warn 3, error 4. Any other name also gives 0, and a null name throws.
     */
    private static int getLogLevel(String level) {
        int iLevel = 0;
        if (level.toLowerCase().equals("verbose"))
            iLevel = 0;
        else if (level.toLowerCase().equals("info"))
            iLevel = 2;
        else if (level.toLowerCase().equals("debug"))
            iLevel = 1;
        else if (level.toLowerCase().equals("warn"))
            iLevel = 3;
        else if (level.toLowerCase().equals("error"))
            iLevel = 4;
        else if (level.toLowerCase().equals("trace"))
            iLevel = -1;
        return iLevel;
    }

    public static boolean getPlayerStatEnable() {
        return mEnableStat;
    }

    public static boolean getPlayerTraceEnable(){ return  mEnablePlayerTrace;}
    public static void readConfigFile() {
        // Player trace is reset on every read, and no property sets it back to true.
        mEnablePlayerTrace = false;
        Properties config = new Properties();
        File cfgFile = new File(mLogConfigPath);
        // With no file, every flag keeps its current value, so defaults or an earlier read stay in
        // effect.
        if (!cfgFile.exists()) {
            Log.d("IJKMEDIA", "Read config. null file.");
        } else {
            try {
                config.load(new FileInputStream(cfgFile));
            } catch (IOException e) {
                e.printStackTrace();
                // A load failure leaves every flag unchanged and skips LogManager setup.
                return;
            }
            // Only the exact value "1" enables a flag; any other present value disables it, and an
            // absent key leaves it as it was.
            if (config.getProperty(IJK_ENABLE_LOG) != null)
                mEnableLog = config.getProperty(IJK_ENABLE_LOG).equals("1") ? true : false;

            if (config.getProperty(IJK_ENABLE_STAT) != null)
                mEnableStat = config.getProperty(IJK_ENABLE_STAT).equals("1") ? true : false;

            // The level and path are read, and LogManager started, only while logging is enabled.
            if (mEnableLog) {
                mLogLevel = config.getProperty(IJK_LOG_LEVEL, mLogLevel);
                String logPath = config.getProperty(IJK_LOG_PATH, "");
                Log.d("IJKMEDIA", "Read config. ijk_enable_log=" + mEnableLog
                        + " ijk_log_level=" + mLogLevel
                        + " ijk_log_path=" + logPath
                        + " getLogLevel=" + getLogLevel(mLogLevel)
                        + " enableStat=" + mEnableStat);
                // An unset or empty ijk_log_path falls back to the default log file.
                if (logPath.equals(""))
                    logPath = mLogFilePath;
                LogManager.getInstance().init(logPath, getLogLevel(mLogLevel));
            }
        }
    }

    public static void setLogConfig(
            boolean enable, String level, String filePath) {

        // Passing enable false changes nothing; it does not turn off logging that is already on.
        if (enable) {
            mEnableLog = true;
            // An empty level falls back to the stored level, but the given level is never saved
            // into mLogLevel.
            if (level.isEmpty())
            {
                level = mLogLevel;
            }
            level = level.toLowerCase();
            LogManager.getInstance().init(filePath, getLogLevel(level));
        }
    }
}
