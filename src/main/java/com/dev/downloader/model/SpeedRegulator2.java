/*
 * Throttles one item task by comparing how many bytes it downloaded since the last sample with how
 * long that took, and sleeping when the rate is above the global net limit. Each task owns its
 * instance, and the byte count and time mark persist between regulate calls. The first usable call
 * only stores a sample; later calls measure against it.
 */
package com.dev.downloader.model;

import com.dev.downloader.DownloadClient;
import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.utils.LogUtil;

public class SpeedRegulator2 {
    private final static String TAG = "SpeedRegulator2";
    public long bytes;
    public long timeMark;
    private final ItemTask ref;

    public SpeedRegulator2(ItemTask task) {
        ref = task;
    }

    static int getRunningThreadCnt() {
        try{
            return DownloadClient.getClient(null).dispatcher().runningCallsCount();
        } catch (Throwable th) {
            LogUtil.w(TAG, "" + th);
            return 1;
        }
    }

    /**
     * bytes is the task's running total, not a chunk size, because the delta is taken against the
     * previous total.
     */
    public void regulate(long bytes) {
        BaseModel base = null;
        // Nothing is throttled when the task is in state 12, was cancelled, has no global limit,
        // or is a list-type file.
        if ( 12 != ref.state && ErrorState.Cancel != ref.finishState ) {
            if ( 0 < GlobalOptions.netlimit && !ref.downFile.isListType() ) {
                base = ref.downFile.base;
            }
        }

        if ( null != base ) {
            base.netlimit = 0 >= base.netlimit ? GlobalOptions.netlimit : Math.min(base.netlimit, GlobalOptions.netlimit);
            long ts = System.currentTimeMillis();
            // A zero mark or zero byte count means no sample yet, so control falls through and
            // only stores one.
            if ( 0 < timeMark && 0 < this.bytes ) {
                long delta = bytes - this.bytes;
                long timeDelta = ts - timeMark;
                int runningThreadCnt = 1;
                // For example 2000 new bytes in 500 ms is 4000 bytes/s; at a limit of 1000 the
                // wait is 2000 - 500 = 1500 ms, or 3000 ms with 2 running calls.
                if (delta > 0 && timeDelta > 0) {
                    double bytesMs = delta * 1000.0;
                    double speed = bytesMs / timeDelta;
                    if ( speed > (double)GlobalOptions.netlimit ) {
                        // time the delta should take at the limit, minus the time it actually took
                        long time = Math.max(1L, (long)Math.ceil(bytesMs / (double)GlobalOptions.netlimit - timeDelta));
                        runningThreadCnt = getRunningThreadCnt();
                        time *= runningThreadCnt;
                        if (time > 0) {
                            LogUtil.i(TAG, "speed limit, delay: " + time + "ms");
                            try {
                                Thread.sleep(time);
                            } catch (Throwable th) {
                                LogUtil.e(TAG, "" + th);
                            }
                        }
                    }
                    // The mark is taken after the sleep, so the next interval does not include the
                    // wait.
                    this.timeMark = System.currentTimeMillis();
                    this.bytes = bytes;
                }
                // When the delta or elapsed time is not positive, the old sample is kept and
                // compared against next time.
                return;
            }
            this.timeMark = ts;
            this.bytes = bytes;
        }
    }
}
