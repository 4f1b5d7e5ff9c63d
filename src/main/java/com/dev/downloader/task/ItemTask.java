/*
 * Downloads one file of a group. A HEAD request can learn the size first, then start either
 * enqueues one GET through OkHttp or starts SplitItemTask segments. The GET callback checks free
 * storage, passes the body to IoFactory's response and file writers, and routes the result to the
 * Worker singleton's onFinish, onError, retry or modeRetry. After a failure, modeRestart moves to
 * another CDN mirror and then into a resolve mode that uses HTTP DNS addresses and a backup
 * client. The shared state field marks cancellation with 12 and keeps later notifications quiet;
 * startTask reads the size that startHead may have stored.
 */
package com.dev.downloader.task;

import com.dev.downloader.DownloadClient;
import com.dev.downloader.callback.HeadDoneCallback;
import com.dev.downloader.callback.StateCallback;
import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.constant.MultiRangeState;
import com.dev.downloader.constant.Via;
import com.dev.downloader.exception.NoNetworkException;
import com.dev.downloader.io.IoFactory;
import com.dev.downloader.model.ConfigModel2;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.model.HttpDnsModel2;
import com.dev.downloader.model.RamLimitCount;
import com.dev.downloader.model.ReportInfo;
import com.dev.downloader.model.RetryModel;
import com.dev.downloader.thread.Worker;
import com.dev.downloader.utils.ConnectivityUtil;
import com.dev.downloader.utils.DownloadTypeUtil;
import com.dev.downloader.utils.ErrorStateUtil;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.NetworkTimeoutRetryUtil;
import com.dev.downloader.utils.RealConIpUtil;
import com.dev.downloader.utils.StorageUtil;
import com.dev.downloader.utils.TimeRecordUtil;
import com.dev.downloader.utils.Untitles;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.util.concurrent.atomic.AtomicInteger;

public class ItemTask {

    private static final String TAG = "ItemTask";
    /**
     * Held in httpCode until a GET response arrives and stores its real status.
     */
    public static final short INVALID_HTTP_CODE = 999;

    public final DownFile downFile;
    /**
     * The group may be collected while this task runs, so each use first checks get() for null.
     */
    public final WeakReference<GroupTask> groupRef;
    /**
     * Created only when split produced at least one segment; start resets it to zero before
     * launching them.
     */
    protected AtomicInteger tasksCnt;
    public RetryModel retry;
    public SplitItemTask[] tasks;
    public ItemTask[] multiChildTasks;
    public String multiRange;
    protected StateCallback callback;
    private Call getCall;
    private Call headCall;
    public ReportInfo groupReport;
    //下载统计相关
    public long bytesRead = 0;
    public long bytesTransfer = 0;
    public long bytesTotal = 0;
    /**
     * Values set here: -100 initial, -1 in progress, 0 finished, 100 error, 12 cancelled. Once
     * cancel() sets 12, onError, onFinish, onProgress and restart leave it unchanged.
     */
    public int state = -100;
    public ErrorState finishState = ErrorState.Ready;
    public short httpCode = INVALID_HTTP_CODE;
    public boolean checkSuc = false;
    public long timeConsumed = 0;
    public String range = "[]";
    public String pickIp = "";

    public Via via = Via.Network;
    public MultiRangeState multiRangeState = MultiRangeState.None;
    //聚合对象
    public byte[] bytes = null;
    //错误信息
    public StringBuilder exMsg = new StringBuilder();

    public ItemTask(DownFile file, GroupTask group) {
        downFile = file;
        retry = new RetryModel();
        groupRef = new WeakReference<>(group);
        prepareTask();
    }

    public void prepareTask() {
        setBytesTotal();
    }

    /**
     * Returns false when already cancelled, or when a group exists and NetworkTimeoutRetryUtil
     * reports the network did not come back, in which case the whole group is cancelled. Otherwise
     * it returns true and flags a network switch in the group report; the loop body runs at most
     * once.
     */
    private boolean blockWithNetworkLost() {
        boolean ret = true;
        while (true) {
            if (12 == state) {
                ret = false;
                break;
            }
            boolean netRenew = NetworkTimeoutRetryUtil.getInstance().poll(downFile.base);
            if (groupRef.get() != null) {
                if (!netRenew) {
                    ret = false;
                    groupRef.get().cancelForNetworkBreak();
                    break;
                }
                groupReport.network_switch = 1;
            }
            return ret;
        }
        return ret;
    }

    /**
     * The DownFile and this task are attached as typed tags, so code holding the Call can read
     * them with request.tag(Class).
     */
    private Request build(boolean get) {
        Request.Builder b = new Request.Builder()
                .url(downFile.targeturl)
                .tag(DownFile.class, downFile)
                .tag(ItemTask.class, this);
        short priority = downFile.base.priority;
        if (get) {
            b.get();
        } else {
            b.head();
        }
        return b.build();
    }

    private void cancelForSpaceNotEnough() {
        Worker.getWorkerInstance().onSpaceNotEnough(this);
    }

    /**
     * Once retry has entered resolve mode, each attempt uses a backup client chosen by the current
     * resolve retry count.
     */
    private OkHttpClient getClient() {
        OkHttpClient client;
        if (retry.isResolveMode()) {
            LogUtil.i(TAG, "backup client");
            client = DownloadClient.getBackupClient(downFile.base, retry.resolveModeRetry());
        } else {
            client = DownloadClient.getClient(downFile.base);
        }
        return client;
    }

    /**
     * Sends a HEAD only when the size is not already configured and DownloadTypeUtil allows it.
     * callback.onDone runs once on every path: skipped, failed or answered. A failed or non-2xx
     * HEAD leaves the size unknown.
     */
    private void head(final HeadDoneCallback callback) {
        boolean grabbed = setBytesTotal();
        if (!grabbed) {
            if (DownloadTypeUtil.shouldDoHead(downFile)) {
                Request request = build(false);
                headCall = getClient().newCall(request);
                headCall.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (state == 12) {
                            LogUtil.i(TAG, "head - onFailure on cancel: " + call + ", " + e);
                        } else {
                            LogUtil.e(TAG, "head - onFailure: " + call + ", " + e);
                        }
                        if (callback != null) {
                            callback.onDone();
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        LogUtil.i(TAG, "head - onResponse: " + call + ", " + response + ", req acc type: " + response.request().header("Accept-Encoding"));
                        if (response.isSuccessful()) {
                            // Not append mode: the size from a HEAD is the whole file, so bytes
                            // already in the temp file are not added.
                            setBytesTotal(response, false);
                        }
                        response.close();
                        if (callback != null) {
                            callback.onDone();
                        }
                    }
                });
            } else if (callback != null) {
                callback.onDone();
            }
        } else if (callback != null) {
            callback.onDone();
        }
    }

    /**
     * A positive configured size wins; zero or a negative value means unknown and returns false.
     */
    private boolean setBytesTotal() {
        boolean grabbed = false;
        long cfgLen = downFile.size();
        if (0L < cfgLen) {
            bytesTotal = cfgLen;
            grabbed = true;
        }
        return grabbed;
    }

    /**
     * With 416 the requested range starts past the end, so the temp file is taken as complete and
     * its length becomes both read and total bytes. With append, the total is temp length plus
     * Content-Length: 4000 bytes on disk and 6000 remaining gives 10000.
     */
    private void setBytesTotal(Response response, boolean append) {
        if (416 == response.code()) {
            bytesRead = bytesTotal = downFile.tmpFileLength();
        }

        long cfgLen = downFile.size();
        if (0L < cfgLen) {
            bytesTotal = cfgLen;
        } else if (416 == response.code()) {
            setSize(bytesTotal);
        } else {
            long len = Untitles.getContentLength(response);
            setSize((append ? downFile.tmpFileLength() : 0L) + len);
        }
    }

    /** Stores the item's size; an append-mode job's total counts the item once its size is known. */
    private void setSize(long size) {
        bytesTotal = size;
        downFile.setSize(bytesTotal);
        GroupTask group = groupRef.get();
        if (group != null && downFile.base.appendmode) {
            group.appendedSized += bytesTotal;
        }
    }

    /**
     * A finished task (state 0) keeps its state, but its calls and segments are still cancelled.
     * The state is set before the calls, so the failure callbacks that cancellation triggers see
     * 12 and only log.
     */
    public void cancel() {
        if (state != 0) {
            state = 12;
            finishState = ErrorState.Cancel;
        }
        Call call = headCall;
        if (call != null) {
            call.cancel();
        }
        call = getCall;
        if (call != null) {
            call.cancel();
        }
        // Reads the array once into a local so a concurrent reassignment of tasks cannot change it
        // mid-loop.
        SplitItemTask[] split = tasks;
        if (split != null) {
            for (SplitItemTask task : split) {
                task.cancel();
            }
        }
    }

    public void modeRestart(boolean outerCall) {
        ConfigModel2 config = downFile.base.config;
        // Only list and patch downloads with a config can switch mirrors; every other case ends in
        // onError.
        boolean modeChangeCond =
                config != null && (downFile.isListType() || downFile.isPatchType());
        if (modeChangeCond) {
            ConfigModel2 finalConfig = config;
            //校验CDN
            boolean retryStateExceed = retry.inRetryState() && retry.retryState() >= downFile.base.retry;
            // The mirrors count as used up when the index is already negative or the retry-state
            // count reached base.retry; for example with retry 3, a count of 3 exceeds it.
            boolean cdnExceed = downFile.getMirrorIndex() < 0 || retryStateExceed;
            //判断CDN地址是否用尽
            if (cdnExceed) {
                // Resolve retries remain only when HTTP DNS resolve data exists and
                // resolveModeRetry is below base.failover; otherwise retryExceed is true.
                boolean retryExceed = !finalConfig.isHttpDnsResolveEmpty() && retry.resolveModeRetry() < downFile.base.failover ? false : true;
                // Entering resolve mode deletes the temp file so the next host starts the file
                // from byte zero.
                boolean cdnModeChangeCond = !retry.isResolveMode() && !retryExceed;
                //尚未进入解析模式且解析重试次数未用尽
                if (cdnModeChangeCond) {
                    if (downFile.isPatchType()) {
                        retry.markResolveMode();
                        downFile.tryDeleteTmp();
                        // For patch files the HTTP DNS lookup runs here and blocks this thread;
                        // only an IOException from it ends the download.
                        if (!new HttpDnsTask2(downFile.base, downFile.targeturl).syncReqIfNecessary()) {
                            onError();
                            return;
                        }
                    } else if (downFile.isListType()) {
                        retry.markResolveMode();
                        downFile.tryDeleteTmp();
                        String domain = HttpUrl.get(downFile.targeturl).host();
                        // List files do not query now; HttpDnsModel2 is given the config's resolve
                        // data, going by the method name only when it holds none for this host.
                        HttpDnsModel2.updateWhenNone(domain, finalConfig.resolve.update);
                    }
                } else {
                    if (retryExceed) {
                        retry.markRetryFailState();
                        onError();
                        return;
                    } else {
                        retry.markResolveMode();
                        downFile.tryDeleteTmp();
                        // Already in resolve mode with retries left: the cached addresses are
                        // rotated by the retry count so another address is tried.
                        HttpDnsModel2.rotate(retry.resolveModeRetry());
                    }
                }
            }
            // Only external callers report the failed mirror to the config, which can then steer
            // later index choices.
            if (outerCall) {
                finalConfig.fail(downFile.targeturl, downFile.getMirrorIndex());
            }
            //切换CDN
            downFile.setMirrorIndex(
                    retryStateExceed ? (short) -1 : finalConfig.changeIndex(downFile.targeturl, downFile.getMirrorIndex(), downFile.mirrorBit));
            retry.markRetryState();
            restart();
        } else {
            LogUtil.e(TAG, "null config or not target type");
            onError();
        }

    }

    protected Callback newGetCallback() {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                boolean finish = false;
                if (state == 12) {
                    LogUtil.i(TAG, "onFailure for cancel: " + downFile + ", " + e);
                } else {
                    LogUtil.e(TAG, "onFailure: " + downFile + ", " + e + ", " + call.request().headers());
                    // Each failure adds "#B-", the epoch second, then "#Name:message", so exMsg
                    // holds the history of all attempts.
                    exMsg.append("#B-").append(System.currentTimeMillis() / 1000).append("#").append(e.getClass().getSimpleName()).append(":").append(e.getMessage());
                }
                // ErrorStateUtil classifies the exception; the later InvalidDomain check reads the
                // finishState in effect after this call.
                ErrorStateUtil.setErrorCode(ItemTask.this, e);
                if (e instanceof NoNetworkException
                        || e instanceof ConnectException) {
                    // Connection failures wait for the network; if it returns and the task is not
                    // cancelled, the same request is retried.
                    NetworkTimeoutRetryUtil.onDelayNetworkCheckAndCallback(ItemTask.this);
                    finish = blockWithNetworkLost();
                    if (finish && 12 != state) {
                        Worker.getWorkerInstance().retry(ItemTask.this);
                    }
                } else {
                    if (finishState == ErrorState.Cancel || state == 12) {
                        return;
                    }
                    // Other failures switch mirror or resolve mode only while a network is
                    // available and the download type has a retry mode; otherwise they fall
                    // through to onError.
                    if (ConnectivityUtil.isNetworkAvailable(downFile.base)) {
                        boolean result = DownloadTypeUtil.hasRetryMode(downFile);
                        if (result) {
                            Worker.getWorkerInstance().modeRetry(ItemTask.this, ErrorState.InvalidDomain == finishState);
                            finish = true;
                        }
                    }
                }

                if (!finish && 12 != state) {
                    Worker.getWorkerInstance().onError(ItemTask.this);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.i(TAG, "onResponse: " + downFile + ", " + response + ", req acc type: " + response.request().header("Accept-Encoding"));
                //获取请求返回来源
                boolean fromCache = null == response.networkResponse();
                LogUtil.i(TAG, "response from: " + (fromCache ? "cache" : "network"));
                if (fromCache) {
                    via = Via.Cache;
                }
                // The first response after a mode retry tells the callback which kind of retry it
                // was.
                if (retry.inRetryState()) {
                    onDownloadRetry();
                }
                httpCode = (short) response.code();
                // 416 is handled like success because setBytesTotal then treats the temp file as
                // complete.
                if (response.isSuccessful() || 416 == response.code()) {
                    setBytesTotal(response, true);
                    // The check compares the whole file size, not the bytes still missing, with
                    // free internal storage.
                    if (bytesTotal > StorageUtil.getAvailableInternalMemorySize(downFile.base)) {
                        finishState = ErrorState.SpaceNotEnough;
                        LogUtil.i(TAG, "Downfile not space");
                        Worker.getWorkerInstance().onError(ItemTask.this);
                        cancelForSpaceNotEnough();
                        response.close();
                        return;
                    }
                    downFile.onDlStart();
                    // If the response writer refuses the response, finishState keeps its earlier
                    // value; after start or restart that is Ready, which ends in the final else
                    // branch.
                    if (IoFactory.newResponseIo(ItemTask.this).onResponse(call, response)) {
                        finishState = IoFactory.newDownFileIo(ItemTask.this).process();
                    }
                    timeConsumed = TimeRecordUtil.getConsumedMilSec(downFile);
                    if (ErrorState.WriteRetry == finishState) {
                        // A write that needs a retry waits for the network first; if that fails or
                        // the task was cancelled, the response is closed with no notice.
                        boolean finish = !blockWithNetworkLost() || 12 == state;
                        if (finish) {
                            response.close();
                            return;
                        }
                    }
                    if (ErrorState.Success != finishState) {
                        // The connected IP is kept only for failed transfers, for diagnosis.
                        pickIp = RealConIpUtil.get(call);
                    }
                    //取消时不回调任何通知
                    if (finishState != ErrorState.Cancel && state != 12) {
                        if (ErrorState.MultiRangeError == finishState) {
                            Worker.getWorkerInstance().onError(ItemTask.this);
                        } else if (ErrorState.Success == finishState) {
                            Worker.getWorkerInstance().onFinish(ItemTask.this);
                        } else if (ErrorState.WriteRetry == finishState) {
                            Worker.getWorkerInstance().retry(ItemTask.this);
                        } else if (ErrorState.WriteFileError == finishState || ErrorState.SingleFileTooLargeForInternalMemory == finishState
                                || ErrorState.InternalMemoryNotEnough == finishState) {
                            Worker.getWorkerInstance().onError(ItemTask.this);
                        } else {
                            boolean result = DownloadTypeUtil.hasRetryMode(downFile);
                            if (result) {
                                Worker.getWorkerInstance().modeRetry(ItemTask.this, false);
                            } else {
                                Worker.getWorkerInstance().onError(ItemTask.this);
                            }
                        }
                    }
                    //无论成功、取消或失败都必须关闭
                    response.close();
                } else {
                    // Any other non-2xx status is a link error and goes through the same
                    // retry-or-fail choice.
                    finishState = ErrorState.LinkError;
                    boolean result = DownloadTypeUtil.hasRetryMode(downFile);
                    if (result) {
                        Worker.getWorkerInstance().modeRetry(ItemTask.this, false);
                    } else {
                        Worker.getWorkerInstance().onError(ItemTask.this);
                    }
                    response.close();
                }
            }
        };
    }

    /**
     * Type 1 means a mirror retry; type 2 means at least one resolve-mode retry has been used.
     */
    public void onDownloadRetry() {
        if (callback != null && 12 != state) {
            short type = 1;
            if (retry.resolveModeRetry() > 0) {
                type = 2;
            }
            callback.onDownloadRetry(type);
        }
    }

    /**
     * A cancelled task keeps state 12 and skips the error callbacks, but the failure is still
     * logged.
     */
    public void onError() {
        if (12 != state) {
            state = 100;
        }
        if (100 == state) {
            downFile.onDlError();
            if (callback != null) {
                callback.onError(this, finishState);
            }
        }
        LogUtil.w(TAG, "onError (" + android.os.Process.myPid() + ") Download Params=\"" + downFile.targeturl + "\" Filepath=\"" + downFile.filepath + "\" Range=" + range + " Bytes=" + bytesRead + " Cost=" + (timeConsumed / 1000f));
    }

    public void onFinish() {
        if (12 != state) {
            state = 0;
            checkSuc = true;
        }
        if (state == 0) {
            // A server that sent no Content-Length gives the size when the body ends.
            if (0L >= bytesTotal) {
                setSize(bytesRead);
            }
            downFile.onDlFinish();
            if (callback != null) {
                callback.onFinish(this);
            }
        }
        LogUtil.i(TAG, "onFinish (" + android.os.Process.myPid() + ") Download Params=\"" + downFile.targeturl + "\" Filepath=\"" + downFile.filepath + "\" Range=" + range + " Bytes=" + bytesRead + " Cost=" + (timeConsumed / 1000f));
        // The group report is saved even when the task was cancelled.
        if (null != groupReport) {
            Worker.getLoggerInstance().saveIngReportDelay(groupReport);
        }
    }

    public void onNetworkLost() {
        if (callback != null && 12 != state) {
            callback.onNetworkLost();
        }
    }

    /**
     * Unlike the other notifications, progress still reaches the callback after cancellation; only
     * the state update is skipped.
     */
    public void onProgress() {
        if (12 != state) {
            state = -1;
        }
        if (callback != null) {
            callback.onProgress();
        }
    }

    /**
     * Tells this item's callback first, then asks the group to cancel all its items for lack of
     * space.
     */
    public void onSpaceNotEnough() {
        if (callback != null && 12 != state) {
            callback.onSpaceNotEnough();
        }
        if (groupRef.get() != null) {
            groupRef.get().cancelForNotEnoughSpace();
        }
    }

    public void restart() {
        if (12 != state) {
            finishState = ErrorState.Ready;
            start();
        }
    }

    public void setCallback(StateCallback callback) {
        this.callback = callback;
    }

    /**
     * No split when threadnum is at most 1 or in RAM mode; SplitItemTask.split decides how the
     * bytes are divided.
     */
    public void split(long bytes) {
        short num = downFile.base.threadnum;
        if (1 >= num) {
            LogUtil.w(TAG, "no split perform cause threadnum=" + num);
        } else if (downFile.base.rammode) {
            LogUtil.w(TAG, "no split perform cause in rammode");
        } else {
            tasks = SplitItemTask.split(this, num, bytes);
            if (tasks.length > 0) {
                tasksCnt = new AtomicInteger(0);
            }
        }
    }

    /**
     * A temp file already as long as the configured size (e.g. 10000 of 10000) is checked by the
     * file writer without a request; if the check fails, the file is downloaded again.
     */
    protected void start() {
        if (!downFile.dlFinished()) {
            if (0L != downFile.tmpFileLength() && downFile.tmpFileLength() == downFile.size()) {
                LogUtil.i(TAG, "tmpFileLength == size");
                finishState = IoFactory.newDownFileIo(this).process();
                if (ErrorState.Success == finishState) {
                    taskAlreadyDone();
                    return;
                }
            }
            if (12 != state) {
                if (tasks != null) {
                    if (tasks.length > 0) {
                        tasksCnt.set(0);
                    }
                    for (SplitItemTask task : tasks) {
                        // Segments take this item's current mirror index, so after a mirror switch
                        // they all use the same mirror.
                        task.downFile.setMirrorIndex(downFile.getMirrorIndex());
                        if (task.downFile.dlFinished()) {
                            task.taskAlreadyDone();
                        } else {
                            task.start();
                        }
                    }
                } else {
                    Request request = build(true);
                    getCall = getClient().newCall(request);
                    getCall.enqueue(newGetCallback());
                }
            }
        }
    }

    /**
     * outCallback must not be null, because onDone calls it without a check.
     */
    public void startHead(final HeadDoneCallback outCallback) {
        head(new HeadDoneCallback() {
            @Override
            public void onDone() {
                outCallback.onDone();
            }
        });
    }

    public void startTask(RamLimitCount count) {
        long len = downFile.size();
        // A null count skips the RAM limit check; otherwise the file size is added and must pass
        // the check.
        if (count == null || count.update(len).check()) {
            // Only patch files that are not in append mode and not yet split are split, and only
            // above the config threshold: a 80 MB file with a 50 MB threshold is split.
            if (tasks == null && downFile.isPatchType() && !downFile.base.appendmode
                    && downFile.base.config != null && downFile.base.config.fileSplit != null && len > downFile.base.config.fileSplit.threshold) {
                LogUtil.i(TAG, "split after head: " + this);
                split(len);
            }
            // Multi-range child tasks are not started here.
            if (MultiRangeState.Child != multiRangeState) {
                start();
            }
        } else {
            finishState = ErrorState.InternalMemoryNotEnough;
            onError();
        }
    }

    /**
     * Reports success without a request: read bytes are set to the known total so progress shows
     * complete.
     */
    public void taskAlreadyDone() {
        bytesRead = bytesTotal;
        finishState = ErrorState.Success;
        Worker.getWorkerInstance().onFinish(this);
    }

}
