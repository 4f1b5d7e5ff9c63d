/*
 * Records per-model byte counts and slows the calling download thread when a count passes the
 * global net limit. append and remove change a shared static map under the class lock. regulate
 * reads that map and the time already spent on the model, then sleeps for a share of the overrun
 * split across the running calls.
 */
package com.dev.downloader.model;

import com.dev.downloader.DownloadClient;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.TimeRecordUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Throttles downloading by delaying the calling thread when the global net limit is exceeded
 */
@Deprecated
public class SpeedRegulator {
    private final static String TAG = SpeedRegulator.class.getSimpleName();

    /**
     * Created lazily on the first append, so regulate does nothing until a count has been
     * recorded.
     */
    private static Map<BaseModel, Long> map;

    /**
     * Record the byte count of a download model
     */
    public static void append(BaseModel base, long bytes) {
        synchronized (SpeedRegulator.class) {
            if (null == map) {
                map = new HashMap<>();
            }
            map.put(base, bytes);
        }
    }

    static int getRunningThreadCnt() {
        try{
            // On any failure the count falls back to 1, so the delay is then not divided among
            // threads.
            return DownloadClient.getClient(null).dispatcher().runningCallsCount();
        } catch (Throwable th) {
            LogUtil.w(TAG, "" + th);
            return 1;
        }
    }

    public static void regulate(ItemTask task) {
        if ( null != map ) {
            try {
                BaseModel base = task.downFile.base;
                int netlimit = GlobalOptions.netlimit;

                if ( 0 < netlimit ) {
                    // Takes the model's own limit if positive, otherwise the global one, and keeps
                    // the smaller of the two.
                    base.netlimit = 0 >= base.netlimit ? netlimit : Math.min(base.netlimit, netlimit);

                    Long val = map.get(base);
                    if ( null != val && val > netlimit ) {
                        float spentTime = TimeRecordUtil.getConsumedMilSec(base, false);
                        int runningThreadCnt = getRunningThreadCnt();
                        // Delay in milliseconds is the overrun scaled by the time already spent,
                        // per unit of limit, divided by running calls; for example 3000 bytes
                        // against a limit of 1000, 500 ms spent and 2 calls gives 2000 * 500 /
                        // 1000 / 2 = 500 ms.
                        float time = (val - netlimit) * spentTime / netlimit / runningThreadCnt;
                        if ( 0 < time ) {
                            LogUtil.i(TAG, "speed limit, delay: " + (int)time + "ms (" + runningThreadCnt + ")");
                            Thread.sleep((int)time);
                        }
                    }
                }
            } catch (Throwable th) {
                LogUtil.e(TAG, "" + th);
            }
        }
    }

    public static void remove(BaseModel base) {
        synchronized (SpeedRegulator.class) {
            if ( null != map ) {
                map.remove(base);
            }
        }
    }
}
