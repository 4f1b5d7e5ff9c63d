/*
 * Writes tagged log lines to logcat and, when file output is on, to an orbit3_*.log file through a
 * background handler. e and w always reach logcat, while i needs logOpen. File lines also need
 * writeFileOpen: they are posted as -360 messages to the logger Worker, where LogFileHandler
 * appends them to a lazily opened Okio sink and queues a -361 flush 10 seconds later. init must
 * run first, since it picks the folder, names the file, sets both switches and registers the
 * handler. setWriteFile prunes old log files when enabling and drops the pending flush when
 * disabling.
 */
package com.dev.downloader.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dev.downloader.DownloadManager;
import com.dev.downloader.thread.Worker;
import okio.BufferedSink;
import okio.Okio;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * @描述 业务日志类，可自定义存入文件
 */
public class LogUtil {

    /*** log tag 前缀 */
    private final static String TAG = "DlCompact#";

    /**
     * Gates i() output and whether e, w and i forward lines to the file path; setTerminalLogOpen
     * keeps it true whenever writeFileOpen is already set.
     */
    private static boolean logOpen = false;
    /*** 日志文件名 */
    private static File logFile;

    /**
     * Held weakly, so the context can be cleared; setLFOpen then turns on logcat output but leaves
     * file writing as it was.
     */
    private static WeakReference<Context> contextRef;

    /**
     * Opened by sinkMsg on the first file line and reused for every later line; only the handler's
     * -361 flush pushes its buffer to disk.
     */
    private static BufferedSink sink;
    private static File logBaseFolder;
    /**
     * Timestamp format for file lines, created lazily inside the handler, which is its only user.
     */
    private static SimpleDateFormat format;
    /*** 是否写文件 */
    private static boolean writeFileOpen = false;

    /**
     * Added to logcat messages only; file lines carry level, tag, separator and message without
     * it.
     */
    private static final String LOG_PREFIX = "[UNISDK ORBIT] ";

    public static void e(String tag, String msg) {
        Log.e(TAG + tag, LOG_PREFIX + msg);
        if (logOpen) {
            writeFile("Error/", tag, ": ", msg);
        }
    }

    public static void i(String tag, String msg) {
        if (logOpen) {
            Log.i(TAG + tag, LOG_PREFIX + msg);
            writeFile("Info/", tag, ": ", msg);
        }
    }

    /**
     * @描述 初始化日志类
     * <p>
     * getExternalCacheDir可能为null
     * </p>
     */
    public static void init(Context context) {
        logBaseFolder = context.getExternalCacheDir();
        // setWriteFile skips pruning while the folder is null.
        if (logBaseFolder == null) {
            /* failed. */
            logBaseFolder = context.getExternalFilesDir("orbit3log");
        }
        final String timer = new SimpleDateFormat("MMdd_HHmmss", Locale.US).format(new Date());
        // The name is orbit3_ plus a MMdd_HHmmss stamp, so sorting names by string also sorts them
        // by creation time within a year, which pruning relies on.
        logFile = new File(logBaseFolder, new StringBuilder("orbit3_")
                .append(timer).append(".log").toString());
        // Logcat output for i() turns on if either debug flag is set; file writing below follows
        // DownloadManager.debugOpen() only.
        setTerminalLogOpen(UniBaseUtil.isUniSdkDebugOn() || DownloadManager.debugOpen());
        setWriteFile(context, DownloadManager.debugOpen());
        contextRef = new WeakReference<>(context);
        // Lets LogFileHandler handle the -360 and -361 messages that writeFile and the handler
        // itself post on the logger Worker.
        Worker.registerCallback(Worker.getLoggerInstance(), new LogFileHandler());
    }

    /**
     * @描述 打开日志开关，并打开写文件
     */
    public static void setLFOpen() {
        setTerminalLogOpen(true);
        if (contextRef == null || contextRef.get() == null) {
            return;
        }
        setWriteFile(contextRef.get(), true);
    }

    private static void setTerminalLogOpen(boolean logOpen) {
        // ORs in writeFileOpen so that, with file output on, logOpen stays true and e, w and i
        // keep forwarding lines to the file.
        LogUtil.logOpen = logOpen || writeFileOpen;
    }

    /**
     * @描述 设置是否写日志文件，打开时清理旧日志文件
     */
    public static void setWriteFile(Context context, boolean write) {
        if (write) {
            if (logBaseFolder != null) {
                // Only files matching this class's own prefix and suffix are candidates for
                // deletion.
                final File[] files = logBaseFolder.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        final String name = pathname.getName();
                        return pathname.isFile() && name.startsWith("orbit3_") && name.endsWith(".log");
                    }
                });
                final int maxLogLimit = 9;
                // Keeps the newest nine. With 12 matching files, del is 3 and the three smallest
                // names, the oldest stamps, are deleted; with exactly 9, nothing is deleted. The
                // current logFile only exists once its sink has been opened.
                if (files != null && files.length >= maxLogLimit) {
                    Arrays.sort(files, new Comparator<File>() {
                        @Override
                        public int compare(File o1, File o2) {
                            return o1.getName().compareTo(o2.getName());
                        }
                    });
                    final int del = files.length - maxLogLimit;
                    for (int i = 0; i < del; i++) {
                        files[i].delete();
                    }
                }
            }
        } else {
            // cancel pending flush
            Worker.getLoggerInstance().removeMessages(-361);
        }
        // With false, writeFile stops queuing lines, and sinkMsg drops any -360 lines still queued
        // when they are handled.
        writeFileOpen = write;
    }

    private static void sinkMsg(String msg) {
        if (writeFileOpen) {
            try {
                // Okio.sink(File) starts the file empty rather than appending to it.
                if (sink == null && logFile != null) {
                    sink = Okio.buffer(Okio.sink(logFile));
                }
                if (sink != null) {
                    sink.writeUtf8(msg);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                Log.e(TAG, e + "");
            }
        }
    }

    public static void w(String tag, String msg) {
        Log.w(TAG + tag, LOG_PREFIX + msg);
        if (logOpen) {
            writeFile("Warning/", tag, ": ", msg);
        }
    }

    /**
     * Packs the four pieces into one String[], so the handler writes them in order after its
     * timestamp and no formatting runs on the caller's thread.
     */
    private static void writeFile(String level, String tag, String sepecial, String format) {
        if (writeFileOpen) {
            // -360: write a log line
            Message.obtain(Worker.getLoggerInstance(), -360, new String[]{level, tag, sepecial, format}).sendToTarget();
        }
    }

    private static class LogFileHandler implements Handler.Callback {
        /**
         * Set when a -361 flush is queued and cleared only after an emit succeeds; together with
         * hasMessages it lets a burst of lines share one pending flush.
         */
        private boolean scheduled = false;

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // write a log line
                case -360: {
                    if (format == null) {
                        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
                    }
                    // Each file line is built as timestamp, space, level, tag, separator, message
                    // and newline, for example a timestamp followed by "Info/Tag: text".
                    sinkMsg(format.format(new Date()));
                    sinkMsg(" ");
                    if (msg.obj instanceof String) {
                        sinkMsg(((String) msg.obj));
                    } else if (msg.obj instanceof String[]) {
                        for (String s : (String[]) msg.obj) {
                            sinkMsg(s);
                        }
                    }
                    sinkMsg("\n");
                    // The flush runs 10 seconds after the first unflushed line, and later lines do
                    // not push it back. If emit failed, scheduled stays true but no -361 remains
                    // queued, so the next line queues a new flush.
                    if (!scheduled || !Worker.getLoggerInstance().hasMessages(-361)) {
                        scheduled = true;
                        Worker.getLoggerInstance().sendEmptyMessageDelayed(-361, 10 * 1000);
                    }
                    break;
                }
                // flush buffered log to file
                case -361: {
                    if (sink != null) {
                        try {
                            // emit writes the buffered bytes through to the file but leaves the
                            // sink open for later lines.
                            sink.emit();
                            scheduled = false;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                default:
            }
            // Returning false reports the message as not consumed by this callback.
            return false;
        }
    }
}
