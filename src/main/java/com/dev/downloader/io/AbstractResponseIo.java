/*
 * Base for the classes that stream an HTTP response into a download target, holding shared
 * progress, error and thread-tuning logic. Subclasses add to bytesCalculate as they write and call
 * onProgress. That call throttles speed for non-list files, reports to the Worker at most every
 * 500 ms unless forced, then applies the requested CPU binding to the current thread. For
 * patch-type files, onStart registers a per-host speed record, progress updates it and onEnd
 * commits it. handleException maps write-time exceptions to the task's finishState.
 */
package com.dev.downloader.io;

import com.dev.downloader.callback.ResponseIoCallback;
import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.model.GlobalOptions;
import com.dev.downloader.model.SpeedRegulator2;
import com.dev.downloader.model.SpeedStatistics;
import com.dev.downloader.model.ThreadBoundRecord;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.thread.Worker;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.NetworkTimeoutRetryUtil;
import com.netease.ntunisdk.cpubound.CpuBound;
import okhttp3.Response;
import okhttp3.internal.http2.StreamResetException;

import java.io.FileNotFoundException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public abstract class AbstractResponseIo implements ResponseIoCallback {
    private static final long DEFAULT_PROGRESS_INTERVAL = 500;//500ms
    private final boolean shouldRegulate;
    private final SpeedRegulator2 regulator;
    private long lastProgressTime = 0;

    protected final ItemTask ref;
    protected long bytesCalculate = 0;
    /**
     * Shared by all instances. Each writer compares it with its own mode on every progress call
     * and rebinds its thread when they differ.
     */
    public static GlobalOptions.Mode boundToCpuMode = GlobalOptions.Mode.Default;
    /**
     * The CPU binding this thread is known to have, seeded from ThreadBoundRecord so an already
     * bound thread is not bound again.
     */
    private GlobalOptions.Mode mode;
    protected SpeedStatistics.SpeedRecord speedRecord;

    AbstractResponseIo(ItemTask ref) {
        this.ref = ref;
        shouldRegulate = !ref.downFile.isListType();
        regulator = new SpeedRegulator2(ref);
        mode = ThreadBoundRecord.get();
    }

    /**
     * State 12 is handled quietly: it is logged at info level and finishState is left unchanged.
     * For any other state, both header sets are logged, which needs a non-null response, and the
     * error is appended to exMsg as #A-<epoch seconds>#<class>:<message>.
     */
    protected void handleException(Exception ex, ItemTask what, Response response) {
        String TAG = this.getClass().getSimpleName();

        if (what.state == 12) {
            LogUtil.i(TAG, ex + " ### " + what.downFile);//show
        } else {
            LogUtil.e(TAG, ex + " ### " + what.downFile);
            LogUtil.e(TAG, "request headers:\n" + response.request().headers());
            LogUtil.e(TAG, "response headers:\n" + response.headers());
            what.exMsg.append("#A-").append(System.currentTimeMillis() / 1000L).append("#").append(ex.getClass().getSimpleName()).append(":").append(ex.getMessage());
        }
        if (12 != what.state) {
            // Connection failures become WriteRetry while retry.writeRetry() allows it, else
            // LinkError, and they schedule a delayed network check. SocketTimeoutException is not
            // a SocketException, so read timeouts reach the next branch.
            if (ex instanceof StreamResetException || ex instanceof SocketException) {
                what.finishState = what.retry.writeRetry() ? ErrorState.WriteRetry : ErrorState.LinkError;
                NetworkTimeoutRetryUtil.onDelayNetworkCheckAndCallback(what);
            } else if (ex instanceof SocketTimeoutException) {
                what.finishState = ErrorState.ReadContentTimeout;
            } else if (ex instanceof FileNotFoundException) {
                what.finishState = ErrorState.WriteFileError;
            } else {
                what.finishState = what.retry.writeRetry() ? ErrorState.WriteRetry : ErrorState.WriteFileError;
            }
        }
    }

    protected void handleException(Exception ex, Response response) {
        handleException(ex, ref, response);
    }

    private void onUpdate() {
        if (ref.downFile.isPatchType()) {
            if (null != speedRecord) {
                speedRecord.update(bytesCalculate);
            } else {
                LogUtil.i(getClass().getSimpleName(), "no speed record - 1");
            }
        }
    }

    protected void onStart(Response response) {
        if (ref.downFile.isPatchType()) {
            this.bytesCalculate = 0;
            speedRecord = new SpeedStatistics.SpeedRecord(response.request().url().host(), ref);
            SpeedStatistics.register(speedRecord);
        }
    }

    protected void onEnd() {
        if (ref.downFile.isPatchType()) {
            if (null != speedRecord) {
                speedRecord.update(bytesCalculate);
                SpeedStatistics.update(speedRecord);
            } else {
                LogUtil.e(getClass().getSimpleName(), "no speed record - 2");
            }
        }
    }

    protected void onProgress() {
        onProgress(false);
    }

    /**
     * Example with a positive callbackInterval: the first call reports, because lastProgressTime
     * starts at 0; a call 300 ms later is skipped, and one 600 ms after the first reports again.
     * With callbackInterval 0, only forced calls report. Regulation and CPU binding run on every
     * call.
     */
    protected void onProgress(boolean force) {
        if (shouldRegulate) {
            regulator.regulate(bytesCalculate);
        }

        if (!force) {
            long now = System.currentTimeMillis();
            if (null != ref && ref.downFile.base.callbackInterval > 0 && now - lastProgressTime > DEFAULT_PROGRESS_INTERVAL) {
                Worker.getWorkerInstance().onProgress(ref);
                lastProgressTime = now;
                onUpdate();
            }
        } else {
            Worker.getWorkerInstance().onProgress(ref);
            onUpdate();
        }

        toBound();
    }

    /**
     * Default counts as success without binding. Any Throwable from CpuBound is logged and
     * ignored, and mode changes only on success, so a failed bind is tried again on the next
     * progress call.
     */
    protected void toBound() {
        if (mode != boundToCpuMode && GlobalOptions.Mode.None != boundToCpuMode) {
            try {
                boolean bindResult = false;
                if (GlobalOptions.Mode.Default == boundToCpuMode) {
                    bindResult = true;
                    LogUtil.i(getClass().getSimpleName(), "Default, do nothing");
                } else if (GlobalOptions.Mode.Low == boundToCpuMode) {
                    bindResult = CpuBound.bindToLowerCpu();
                    LogUtil.i(getClass().getSimpleName(), "bindToLowerCpu=" + bindResult);
                } else {
                    bindResult = CpuBound.bindToHigherCpu();
                    LogUtil.i(getClass().getSimpleName(), "bindToHigherCpu=" + bindResult);
                }
                if (bindResult) {
                    mode = boundToCpuMode;
                    ThreadBoundRecord.bound(boundToCpuMode);
                }
            } catch (Throwable e) {
                String TAG = this.getClass().getSimpleName();
                LogUtil.w(TAG, "" + e);
            }
        }
    }
}
