/*
 * Keeps retry bookkeeping: a write-retry budget restored by reset, a retry-state counter that
 * stops counting once marked failed, and a count of resolve-mode retries.
 */
package com.dev.downloader.model;

/**
 * 重试信息
 */
public class RetryModel {
    public static final long WRITE_RETRY_DELAY = 2000;
    private static final short WRITE_RETRY_CNT = 1;
    private short writeRetryLeft;
    private static final short RETRY_STATE_NONE = 0;
    private static final short RETRY_STATE_FAIL = -1;
    private short retryState = RETRY_STATE_NONE;

    private short resolveModeRetry = 0;

    public RetryModel() {
        reset();
    }

    public boolean inRetryState() {
        return retryState > 0;
    }

    public boolean isResolveMode() {
        return resolveModeRetry > 0;
    }

    public void markResolveMode() {
        ++resolveModeRetry;
    }

    public void markRetryFailState() {
        retryState = RETRY_STATE_FAIL;
    }

    /**
     * Counting stops once the state is -1, so a failed state stays failed.
     */
    public void markRetryState() {
        if (retryState >= 0) {
            retryState += 1;
        }
    }

    public void reset() {
        writeRetryLeft = WRITE_RETRY_CNT;
    }

    public short resolveModeRetry() {
        return resolveModeRetry;
    }

    public short retryState() {
        return retryState;
    }

    //false: 重试次数达上限
    public boolean writeRetry() {
        // Returns true while retries were left; with a budget of 1, the first call after reset
        // gives true and later calls give false.
        boolean isFirst = writeRetryLeft > 0;
        writeRetryLeft -= 1;
        return isFirst;
    }
}
