/*
 * Caches file contents per path and does disk writes and deletes in the background, one at a time
 * and in call order. writeFile and deleteFile update the cache first, then queue a SyncTask on the
 * instance's SerialExecutor, which hands tasks one by one to a shared single-thread executor.
 * readFile answers from the cache when the path is cached and otherwise reads on the caller's
 * thread without caching the result. The three public methods lock the singleton, so cache access
 * is serialized.
 */
package com.netease.ntunisdk.core.storage;

import android.text.TextUtils;

import com.netease.ntunisdk.core.logs.LoggingCore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AutoSyncFile {

    /**
     * Each command is wrapped so that when it ends, even by an exception, the next queued one is
     * handed to syncExecutor; submit order is kept.
     */
    static class SerialExecutor implements Executor {
        final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
        /**
         * The wrapped task currently handed over, or null when the queue is idle.
         */
        Runnable active;

        protected synchronized void scheduleNext() {
            // A null poll means the queue is drained; active stays null so the next execute starts
            // it again.
            if ((active = tasks.poll()) != null) {
                syncExecutor.execute(active);
            }
        }

        public synchronized void execute(final Runnable command) {
            tasks.offer(new Runnable() {
                public void run() {
                    try {
                        command.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            // Only an idle queue starts here; otherwise the running task's finally picks the new
            // one up.
            if (active == null) {
                scheduleNext();
            }
        }
    }

    /**
     * A single file operation chosen by type; after a read, data holds the file's bytes or null.
     */
    public static class SyncTask implements Runnable {

        public static final int TYPE_READ = 0;
        public static final int TYPE_WRITE = 1;
        public static final int TYPE_DELETE = 2;

        String path;
        byte[] data;
        int type;

        public SyncTask(int type, String path, byte[] data) {
            this.type = type;
            this.path = path;
            this.data = data;
        }

        /**
         * Returns the whole file, or null for an empty path, a missing file or any exception.
         */
        protected byte[] readFile(String path) {
            if (TextUtils.isEmpty(path)) {
                return null;
            }

            FileInputStream stream = null;
            try {
                File file = new File(path);
                if (!file.exists()) {
                    return null;
                }

                stream = new FileInputStream(file);
                byte[] buffer = new byte[stream.available()];
                stream.read(buffer);
                return buffer;
            } catch (Exception e) {
                LoggingCore.logStacktrace(e);
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception e) {
                        LoggingCore.logStacktrace(e);
                    }
                }
            }
            return null;
        }

        @Override
        public void run() {
            switch (type) {
                // Replaces the file: the old one is deleted, missing parent directories are made,
                // then all bytes are written. Null data or an empty path does nothing.
                case 1: //write
                    byte[] data = this.data;
                    String path = this.path;
                    if (data != null && !TextUtils.isEmpty(path)) {
                        FileOutputStream stream = null;
                        try {
                            File file = new File(path);
                            if (file.exists()) {
                                file.delete();
                            }

                            File parent = file.getParentFile();
                            if (parent != null && !parent.exists()) {
                                parent.mkdirs();
                            }

                            file.createNewFile();
                            stream = new FileOutputStream(file);
                            stream.write(data);
                        } catch (Exception e) {
                            LoggingCore.logStacktrace(e);
                        } finally {
                            if (stream != null) {
                                try {
                                    stream.close();
                                } catch (Exception e) {
                                    LoggingCore.logStacktrace(e);
                                }
                            }
                        }
                    }
                    break;

                // Exceptions from the delete are swallowed.
                case 2: //delete
                    path = this.path;
                    try {
                        File file = new File(path);
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception e) {}
                    break;

                case 0: //read
                    // Replaces whatever data was passed in, with null when the file is missing or
                    // unreadable.
                    this.data = readFile(this.path);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * One background thread does all queued file work.
     */
    private static final Executor syncExecutor = Executors.newSingleThreadExecutor();

    private final SerialExecutor queue = new SerialExecutor();

    private static AutoSyncFile instance;
    /**
     * The last bytes written per path, or an empty array after a delete; only writes and deletes
     * fill it.
     */
    HashMap<String, byte[]> cache = new HashMap<String, byte[]>();

    private AutoSyncFile() {}

    public static AutoSyncFile getInstance() {
        if (instance == null) {
            synchronized (AutoSyncFile.class) {
                if (instance == null) {
                    instance = new AutoSyncFile();
                }
            }
        }
        return instance;
    }

    public void deleteFile(String path) {
        synchronized (this) {
            // Cached as empty first, so later reads of this path return an empty array rather
            // than the deleted bytes still on disk.
            cache.put(path, new byte[]{});
            queue.execute(new SyncTask(SyncTask.TYPE_DELETE, path, null));
        }
    }

    /**
     * A cached path returns the cached array; an uncached one runs the read right here on the
     * caller's thread.
     */
    public byte[] readFile(String path) {
        synchronized (this) {
            if (cache.containsKey(path)) {
                return cache.get(path);
            }

            byte[] data = new byte[]{};
            SyncTask task = new SyncTask(SyncTask.TYPE_READ, path, data);

            //Run read file immediately
            task.run();

            // A path never written and absent on disk gives a zero-length array, not null.
            return task.data != null ? task.data : data;
        }
    }

    public void writeFile(String path, byte[] data) {
        synchronized (this) {
            // The cache is updated before queueing, so a readFile right after sees the new bytes
            // before the disk write has run.
            cache.put(path, data);

            queue.execute(new SyncTask(SyncTask.TYPE_WRITE, path, data));
        }
    }
}
