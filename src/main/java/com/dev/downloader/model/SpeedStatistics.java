/*
 * Measures download speed per mirror domain for patch downloads and periodically checks mirrors
 * for slow ones. register puts a SpeedRecord into an in-progress set per domain, the record's
 * owner feeds it byte totals, and update moves its bytes into a finished StatisticsRecord for that
 * domain. start schedules a periodic message on the logger worker; the callback, which init must
 * register first, totals speed, checks every config's mirrors, resets the period and schedules
 * itself again. All static maps are shared across threads and guarded by the class lock.
 */
package com.dev.downloader.model;

import android.os.Handler;
import android.os.Message;

import com.dev.downloader.task.GroupTask;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.thread.Worker;
import com.dev.downloader.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class SpeedStatistics {
    private final static String TAG = SpeedStatistics.class.getSimpleName();

    // min average file size
    private final static int THRESHOLD = 1 << 22;
    /**
     * Number of period totals kept; the peak is only computed once this many exist.
     */
    private static final int MAX_QUEUE = 3;

    private static HashMap<String, SpeedStatistics.StatisticsRecord> records = null;
    private static HashMap<String, HashSet<SpeedStatistics.SpeedRecord>> ingRecords = null;
    private static Queue<Long> maxSpeedHistory = null;

    private static boolean init = false;

    private static class PeriodicMessageCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Message -400 is the periodic check; arg1 carries the period, so the message is
                // re-sent with the same delay.
                case -400: {
                    long[] infos = updateHistory();
                    LogUtil.i(TAG,"updated speed for this period is " + Arrays.toString(infos));
                    Collection<ConfigModel2> list = ConfigModel2.getAll();
                    // With no configs the loop stops here, since neither reset nor rescheduling
                    // happens.
                    if ( null == list || list.isEmpty() ) {
                        break;
                    }

                    for(ConfigModel2 model : list) {
                        checkSpeed(model);
                    }

                    SpeedStatistics.reset();
                    Message tmp = Message.obtain(msg.getTarget(), msg.what, msg.arg1, msg.arg2);
                    Worker.getLoggerInstance().sendMessageDelayed(tmp, tmp.arg1);
                    break;
                }
                case -401: {
                    SpeedStatistics.reset();
                    break;
                }
            }
            return false;
        }
    }

    /**
     * Returns the speed summed over all domains for this period and the peak of the last three
     * totals, or 0 as the peak while fewer than three are stored.
     */
    private static long[] updateHistory() {
        synchronized (SpeedStatistics.class) {
            if ( null == maxSpeedHistory ) {
                maxSpeedHistory = new LinkedList<>();
            }

            long totalSpeed = 0;
            long maxTotalSpeed = 0;

            if ( null != records ) {
                for (Map.Entry<String, StatisticsRecord> entry : records.entrySet()) {
                    String domain = entry.getKey();
                    StatisticsRecord record = entry.getValue();
                    long speed = 0;
                    // A domain with both finished and in-progress records is measured as one
                    // combined span.
                    if ( null != ingRecords && ingRecords.containsKey(domain) ) {
                        speed = record.speed(ingRecords.get(domain));
                    } else {
                        speed = record.speed();
                    }

                    totalSpeed += speed;
                }
            }

            if ( null != ingRecords ) {
                // Domains that only have in-progress records add each record's speed separately.
                for ( String domain : ingRecords.keySet() ) {
                    if ( null == records || !records.containsKey(domain) ) {
                        for(SpeedRecord sr : ingRecords.get(domain)) {
                            totalSpeed += sr.speed();
                        }
                    }
                }
            }

            maxSpeedHistory.offer(totalSpeed);
            // Offer before poll keeps the queue at three entries, dropping the oldest.
            if ( MAX_QUEUE < maxSpeedHistory.size() ) {
                maxSpeedHistory.poll();
            }

            if ( MAX_QUEUE > maxSpeedHistory.size() ) {
                LogUtil.i(TAG,"no result due to period num less than " + MAX_QUEUE);
            } else {
                for (Long val : maxSpeedHistory) {
                    maxTotalSpeed = Math.max(maxTotalSpeed, val);
                }
            }
            return new long[] {totalSpeed, maxTotalSpeed};
        }
    }

    /**
     * Starts a new period: finished records are dropped, and in-progress records are cut so only
     * bytes after this moment count toward the next period.
     */
    private static void reset() {
        synchronized (SpeedStatistics.class) {
            if ( null != records ) {
                records.clear();
            }

            if ( null != ingRecords ) {
                for (HashSet<SpeedRecord> srs : ingRecords.values()) {
                    for (SpeedRecord sr : srs) {
                        sr.cut();
                    }
                }
            }
        }
    }

    /**
     * Bytes per second for a domain, merging its finished record with in-progress ones; an unknown
     * domain gets a fresh empty record whose speed is 0 unless in-progress records exist.
     */
    public static long speed(String domain) {
        synchronized (SpeedStatistics.class) {
            long ret;
            StatisticsRecord sr = null;
            if ( null != records ) {
                sr = records.get(domain);
            }

            if ( null == sr ) {
                sr = new StatisticsRecord();
            }

            if ( null != ingRecords ) {
                ret = sr.speed(ingRecords.get(domain));
            } else {
                ret = sr.speed();
            }
            return ret;
        }
    }

    public static void start(GroupTask groupTask) {
        BaseModel base = groupTask.base;
        // Statistics run only for patch groups with no net limit set, at least one file of known
        // size, a large enough average file, and a config with a removable section.
        if ( !base.isPatchType() ) {
            LogUtil.i(TAG, "not patch type, no statistics");
            return;
        }

        if ( 0 < GlobalOptions.netlimit ) {
            LogUtil.i(TAG, "netlimit set, no statistics");
            return;
        }

        long totalSize = 0;
        int cnt = 0;
        // Files of unknown or zero size are left out of both the total and the count; for example
        // sizes 2 MiB, 8 MiB and 0 give an average of 5 MiB, which passes the threshold.
        for (ItemTask subTask : groupTask.itemTasks) {
            long fileSize = subTask.downFile.size();
            if ( 0 < fileSize ) {
                totalSize += fileSize;
                ++cnt;
            }
        }

        if ( 0 >= cnt ) {
            LogUtil.i(TAG, "no valid cnt calculated, no statistics");
            return;
        }

        if ( THRESHOLD > totalSize / cnt  ) {
            LogUtil.i(TAG, "pre file size limit, no statistics");
            return;
        }

        ConfigModel2 config = base.config;
        if (config == null) {
            return;
        }

        if ( null == config.removable ) {
            return;
        }

        Worker worker = Worker.getLoggerInstance();
        // Removing any pending check first keeps at most one periodic cycle queued.
        worker.removeMessages(-400);
        int time = getSlowCDNTime(config);
        worker.sendMessageDelayed(Message.obtain(worker, -400, time, 0), time);
    }

    public static void stop(GroupTask groupTask) {
        BaseModel base = groupTask.base;
        if ( !base.isPatchType() ) {
            return;
        }

        ConfigModel2 config = base.config;
        if (config == null) {
            return;
        }

        Worker worker = Worker.getLoggerInstance();
        // Cancels the pending check and resets the current period through message -401.
        worker.removeMessages(-400);
        worker.sendEmptyMessage(-401);
    }

    /**
     * Registers the callback on the logger worker once; later calls do nothing.
     */
    public static void init() {
        if ( !init ) {
            init = true;
            SpeedStatistics.PeriodicMessageCallback cb = new SpeedStatistics.PeriodicMessageCallback();
            Worker worker = Worker.getLoggerInstance();
            Worker.registerCallback(worker, cb);
        }
    }

    private static void checkSpeed(ConfigModel2 config) {
        if ( null == config ) {
            return;
        }

        ConfigModel2.Removable removable = config.removable;
        // Only configs with removable mirrors enabled and a mirror list are checked, one unit at a
        // time.
        if (removable == null || !removable.enable || config.mirror == null) {
            return;
        }
        for (ConfigModel2.Mirror.Unit unit : config.mirror.units) {
            check(unit.validCnt, unit.items, config, unit.tag);
        }
    }

    private static void check(int validCnt, ConfigModel2.Mirror.Item[] items, ConfigModel2 config, String topDmain) {
        if ( 0 >= validCnt ) {
            return;
        }

        // With one usable mirror left among several there is nothing to compare against, so the
        // unit is skipped.
        if ( 1 == validCnt && 1 != items.length) {
            LogUtil.w(TAG, "channel [" + topDmain + "] with only one mirror left, low speed control will not run(1)");
            return;
        }

        long maxSpeed = 0;
        // speeds is indexed like items; skipped items keep 0 and are ignored in the second loop.
        long[] speeds = new long[items.length];
        int i = 0;
        for (ConfigModel2.Mirror.Item item : items) {
            ++i;
            if (item.score <= 0 || null == item.address) {
                continue;
            }

            long speed = SpeedStatistics.speed(item.address);
            maxSpeed = Math.max(maxSpeed, speed);
            speeds[i-1] = speed;
        }

        // SlowCDNPercent is applied as a fraction of the fastest mirror; for example a peak of
        // 1,000,000 bytes/s and 0.3 gives 300,000.
        long slowCDNPercent = (long) (maxSpeed * config.removable.SlowCDNPercent);
        long slowCDNSpeed = config.removable.SlowCDNSpeed;

        if ( 0 >= slowCDNPercent || 0 >= slowCDNSpeed ) {
            return;
        }

        for ( i = items.length - 1; i >= 0; --i ) {
            ConfigModel2.Mirror.Item item = items[i];
            if ( 0 >= item.score || null == item.address ) {
                continue;
            }
            long speed = speeds[i];
            if ( 0 >= speed ) {
                continue;
            }

            LogUtil.i(TAG, item.address + " # " + speed + " # " + slowCDNPercent + " : " + slowCDNSpeed);
            // A mirror is flagged only when it is below both the relative and the absolute bound;
            // for example 200,000 bytes/s against 300,000 and 250,000 is flagged. This only logs
            // and changes no item.
            if (speed < slowCDNPercent && speed < slowCDNSpeed) {
                LogUtil.w(TAG, "channel [" + item.address + "] speed may be lower than expected");
            }

            // Reaching here with one valid mirror means the unit has a single item, so the loop
            // stops after it.
            if ( 1 == validCnt ) {
                LogUtil.w(TAG, "channel [" + topDmain + "] with only one mirror left, low speed control will not run(2)");
                break;
            }
        }
    }

    private static int getSlowCDNTime(ConfigModel2 config) {
        int time = 0;
        if ( null != config ) {
            time = config.removable.SlowCDNTime;
        }
        // A missing or short configured period is raised to 10,000 ms; for example 5000 becomes
        // 10000.
        if ( 10000 > time ) {
            // time must be at least 10s
            time = 10000;
            LogUtil.w(TAG, "SlowCDNTime should not less than 10s");
        }
        return time;
    }

    /**
     * Finished bytes and their time span for one domain within the current period.
     */
    private static class StatisticsRecord {
        public long amount = 0;
        public long startTime = 0;
        public long endTime = 0;
        StatisticsRecord() {
            // Starting at creation time means the span covers at least from creation to the latest
            // finished record.
            startTime = endTime = System.currentTimeMillis();
        }

        public void update(SpeedStatistics.SpeedRecord subRecord) {
            // Only bytes after the last cut are added, and the start is the later of record start
            // and cut, so earlier periods are not counted again.
            amount += subRecord.edSize - subRecord.cutSize;
            startTime = Math.min(startTime, Math.max(subRecord.cutTime, subRecord.startTime));
            endTime = Math.max(endTime, subRecord.endTime);
        }

        public long speed() {
            long timeSpan = endTime - startTime;
            // Bytes per second; for example 5,000,000 bytes over 2500 ms gives 2,000,000.
            return 0 < timeSpan ? 1000 * amount / timeSpan : 0;
        }

        /**
         * Merges in-progress records into local copies, leaving this record's fields unchanged;
         * records never updated after creation are skipped.
         */
        public long speed(HashSet<SpeedStatistics.SpeedRecord> records) {
            if(null == records) {
                return speed();
            }
            long amount = this.amount;
            long startTime = this.startTime;
            long endTime = this.endTime;
            for(SpeedStatistics.SpeedRecord sr : records) {
                if ( sr.endTime > sr.startTime ) {
                    startTime = Math.min(startTime, Math.max(sr.startTime, sr.cutTime));
                    endTime = Math.max(endTime, sr.endTime);
                    amount += sr.edSize - sr.cutSize;
                }
            }

            return startTime >= endTime ? 0 : 1000 * amount / (endTime - startTime);
        }
    }

    /**
     * One request's progress toward a domain; edSize is the cumulative byte count and the cut
     * fields mark where the current period began.
     */
    public static class SpeedRecord {
        public String domain;
        public long startTime = 0;
        public long endTime = 0;
        public long cutTime = 0;
        public long cutSize = 0;
        /**
         * Held weakly so a record does not keep a finished task in memory.
         */
        public WeakReference<ItemTask> taskRef;
        public long edSize = 0;
        public SpeedRecord(String domain, ItemTask subTask) {
            this.domain = domain;
            startTime = System.currentTimeMillis();
            taskRef = new WeakReference<>(subTask);
        }

        public void update(long bytes) {
            edSize = bytes;
            endTime = System.currentTimeMillis();
        }

        public void cut() {
            cutSize = edSize;
            cutTime = System.currentTimeMillis();
        }

        public long speed() {
            // Speed counts from the later of start and last cut; for example 3,000,000 bytes with
            // 1,000,000 cut, over 1000 ms since the cut, gives 2,000,000 bytes/s.
            long base = Math.max(startTime, cutTime);
            if ( endTime <= base ) {
                return 0;
            }
            return (edSize - cutSize) * 1000 / (endTime - base);
        }
    }

    /**
     * Drops every in-progress record for the domain and restarts each task still reachable;
     * restarted tasks are no longer counted unless registered again.
     */
    public static void checkIngTasks(String topDomain) {
        synchronized (SpeedStatistics.class) {
            if ( null != ingRecords ) {
                HashSet<SpeedStatistics.SpeedRecord> srs = ingRecords.remove(topDomain);
                if (null != srs) {
                    for (SpeedStatistics.SpeedRecord sr : srs) {
                        WeakReference<ItemTask> ref = sr.taskRef;
                        if (null != ref && null != ref.get()) {
                            ref.get().restart();
                        }
                    }
                    srs.clear();
                }
            }
        }
    }

    public static void update(SpeedRecord subRecord) {
        synchronized (SpeedStatistics.class) {
            if ( null == records ) {
                records = new HashMap<>();
            }

            // The first finished record for a domain creates its statistics entry, so that domain
            // then appears in period totals.
            SpeedStatistics.StatisticsRecord record = records.get(subRecord.domain);
            if ( null == record ) {
                record = new SpeedStatistics.StatisticsRecord();
                records.put(subRecord.domain, record);
            }
            record.update(subRecord);

            if ( null == ingRecords ) {
                return;
            }

            HashSet<SpeedRecord> sset = ingRecords.get(subRecord.domain);
            if ( null != sset ) {
                // SpeedRecord does not override equals, so this removes only this exact instance.
                sset.remove(subRecord);
            }
        }
    }

    public static void register(SpeedRecord subRecord) {
        synchronized (SpeedStatistics.class) {
            if ( null == ingRecords ) {
                ingRecords = new HashMap<>();
            }
            HashSet<SpeedRecord> sset = ingRecords.get(subRecord.domain);
            if ( null == sset ) {
                sset = new HashSet<>();
                ingRecords.put(subRecord.domain, sset);
            }
            sset.add(subRecord);
        }
    }

}
