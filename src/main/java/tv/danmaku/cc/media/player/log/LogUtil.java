/*
 * Static helpers that send messages to the Android log, where the one-argument overloads use a
 * fixed tag. It also keeps a lazily created instance and one shared append-mode file writer for
 * the path given to setLogPath; write formats a timestamped line and appends it there. The level
 * and file-enabled settings live in static fields.
 */
package tv.danmaku.cc.media.player.log;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUtil {

    /**
     * Ordered level values from VERBOSE at 0 up to NO_LOG at 5, with TRACE below them at -1;
     * CCLog.f compares against these values.
     */
    public final static int   VERBOSE   = 0;
    public final static int   DEBUG     = 1;
    public final static int   INFO      = 2;
    public final static int   WARNING   = 3;
    public final static int   ERROR     = 4;
    public final static int   NO_LOG    = 5;
    public final static int   TRACE     = -1;
    private final static String TAG        = "IJKMEDIA";
    private static LogUtil mInstance;
    private static FileWriter mWriter;

    private static int mLogLevel = DEBUG;
    private static boolean mLogFileEnable;
    private static String mLogFile;

    public static void d(String msg){
        d(TAG, msg);
    }

    /**
     * Double-checked lazy creation; the instance only serves as the receiver for getWriterInstance
     * and getPrefixName.
     */
    private static LogUtil getInstance() {
        if (mInstance == null) {
            synchronized (LogUtil.class) {
                if (mInstance == null) {
                    mInstance = new LogUtil();
                }
            }
        }
        return mInstance;
    }

    /**
     * Walks the current stack, skipping native frames, Thread's own frames, this class's frames
     * and frames with no file name. At the first frame left it returns the current thread's name
     * in brackets; if no frame qualifies, or the walk throws, it returns the fixed minify marker.
     */
    private String getPrefixName() {
        StackTraceElement[] s = Thread.currentThread().getStackTrace();
        if (s == null || s.length == 0) {
            return "[ minify ]";
        }
        try {
            for (StackTraceElement e : s) {
                if (e.isNativeMethod())
                    continue;
                if (e.getClassName().equals(Thread.class.getName()))
                    continue;
                if (e.getClassName().equals(this.getClass().getName()))
                    continue;
                if (e.getFileName() == null)
                    continue;
                return "[ " + Thread.currentThread().getName() + " ]";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "[ minify ]";
    }

    /**
     * Builds one line from the time, level/tag, prefix and message, and appends it to the shared
     * writer. The writer is flushed only when the message holds a line break, so other lines stay
     * in its buffer. Any failure, such as no path being set or an I/O error, is printed and then
     * swallowed.
     */
    private static void write(String level, String tag, String prefixName, String message) {
        try {
            FileWriter fw = getInstance().getWriterInstance();
            String logTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss", Locale.getDefault()).format(new Date());
            if (fw != null) {
                String[] args = new String[]{logTime, ": ", level, "/", tag, " ", prefixName, ": ", message, "\n"};
                StringBuilder sb = new StringBuilder();
                for (String s : args) {
                    sb.append(s);
                }
                fw.write(sb.toString());
                if (message.contains("\n"))
                    mWriter.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the file once in append mode and reuses it, so mLogFile must be set first; changing
     * the path later does not reopen the writer.
     */
    private FileWriter getWriterInstance() throws IOException {
        if (mWriter == null) {
            mWriter = new FileWriter(mLogFile, true);
        }
        return mWriter;
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void setLogLevel(int level){
        mLogLevel = level;
    }

    public static void setLogPath(String path){
        mLogFileEnable = true;
        mLogFile = path;
    }

    /**
     * Writes at Android verbose level, the same as v.
     */
    public static void t(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void v(String msg) {
        v(TAG, msg);
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg);
    }

    public static void e(String msg){
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }
}
