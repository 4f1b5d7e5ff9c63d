/*
 * Turns download-engine state events into JSON objects sent to a DownloadJobCallback through
 * onProgress and onFinish. Per-item results go out either right away, one object per item, or
 * through a FinishedTaskMerger that batches them into one "tasks" array. Job-level events (start,
 * request start, local check, retry, network lost, space shortage, job end) pass a null item and
 * are tagged type "job". Progress is throttled by wall-clock time and measured against a total
 * size summed from the group's item tasks. onError and onFinish send a progress update, then the
 * finish object, then call the GroupTask's taskDone.
 */
package com.dev.downloader.adapter;

import android.text.TextUtils;

import com.dev.downloader.callback.DownloadJobCallback;
import com.dev.downloader.callback.StateCallback;
import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.plugin.NotificationProgress;
import com.dev.downloader.task.GroupTask;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.TimeRecordUtil;
import com.dev.downloader.utils.Untitles;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * download job callback
 */
public class CallbackAdapter implements StateCallback {

    private static final String TAG = CallbackAdapter.class.getSimpleName();
    private static final long DEFAULT_NL_INTERVAL = 5 * 1000;//5 seconds
    private static final long DEFAULT_PROGRESS_INTERVAL = 500;//0.5 seconds, ms
    /**
     * Static, so the network-lost throttle is shared by every adapter instance rather than kept
     * per job.
     */
    private static long preNlTime = 0;

    /**
     * Time of the last progress callback; zero means no progress call has been seen yet.
     */
    private long prePgTime = 0;
    /**
     * Largest elapsed time seen so far, in ms, so the computed speed never uses a shrinking
     * duration.
     */
    private long tms = 0;
    private double preProgress = 0;

    /**
     * One-shot flags: the retry and space-not-enough job events are each reported at most once per
     * adapter.
     */
    private boolean didRetryCallback = false;
    private boolean didSneCallback = false;

    private long calculatedSize = 0;//byte
    /**
     * Stays true while any item still lacks a known total, so the sum is recomputed on each
     * callback until every size is known.
     */
    private boolean shouldCalculatedSize = true;

    /**
     * One instance is reused for every progress callback, and its keys are overwritten each time.
     */
    private final JSONObject pgObject;
    private final long progressInterval;

    private final boolean callbackFinishFilter;
    public final int callbackFinishInterval, callbackFinishCount;
    private final boolean useGroupCallback;
    private FinishedTaskMerger finishedTaskMerger;
    public DownloadJobCallback callback;
    public GroupTask task;
    private final NotificationProgress npPlugin;
    private final boolean pluginReady;

    public CallbackAdapter(GroupTask groupTask, DownloadJobCallback callback) {
        this.callback = callback;
        task = groupTask;
        pgObject = new JSONObject();

        // Example: callbackInterval 200 gives progressInterval 500, which is written back to base.
        // A value of 0 or below is left unchanged, and a negative value turns progress off in
        // onProgress.
        progressInterval = Math.max(task.base.callbackInterval, DEFAULT_PROGRESS_INTERVAL);
        if (task.base.callbackInterval > 0 && progressInterval != task.base.callbackInterval) {
            task.base.callbackInterval = (int) progressInterval;
        }

        callbackFinishFilter = task.base.callbackFinishFilter;
        callbackFinishInterval = task.base.callbackFinishInterval;
        callbackFinishCount = task.base.callbackFinishCount;
        useGroupCallback = task.base.useGroupCallback();
        // Without group callback the merger stays null, which the job-level branch of cbFinish
        // checks.
        if (useGroupCallback) finishedTaskMerger = new FinishedTaskMerger(this);

        npPlugin = new NotificationProgress(task.orbitId.value(), progressInterval);
        pluginReady = npPlugin.ready();
    }

    //will not throws exception
    private void append(JSONObject obj, Object... datas) {
        try {
            // Reads datas as key/value pairs and ignores an odd trailing element: with 5 items,
            // only the pairs at 0 and 2 are stored. A failing put skips all pairs after it.
            for (int i = 0, im = datas.length - 1; i < im; i += 2) {
                obj.put(String.valueOf(datas[i]), datas[i + 1]);
            }
        } catch (Exception e) {
        }
    }

    //download progress
    private double getProgress(long callbackBytes) {
        // Returns 0 when no bytes or no size is known, which also avoids dividing by zero.
        // Example: 300 of 1200 bytes gives 0.25 before Untitles.get4.
        if (0 < callbackBytes && 0 < calculatedSize) {
            double pg = Untitles.get4(1.0D * callbackBytes / calculatedSize);
            if (!task.base.appendmode) {
                //others mode only, forbidden up and down.
                pg = preProgress = Math.max(preProgress, pg);
            }
            return pg;
        }
        return 0D;
    }

    private void toCalculateSize() {
        // In append mode the total is taken from task.appendedSized on every call.
        if (task.base.appendmode) {
            calculatedSize = task.appendedSized;
        } else if ((calculatedSize == 0 || shouldCalculatedSize) && task.itemTasks != null && task.itemTasks.size() > 0) {
            boolean notFound = false;
            long size = 0;
            for (ItemTask at : task.itemTasks) {
                if (0 >= at.bytesTotal) {
                    notFound = true;
                } else {
                    size += at.bytesTotal;
                }
            }
            shouldCalculatedSize = notFound;
            calculatedSize = size;
        }
    }

    /**
     * A non-null item means a per-item result; a null item means a job-level event. Nothing is
     * sent when no callback is set.
     */
    public void cbFinish(ItemTask it, ErrorState fn) {
        if (this.callback != null) {
            toCalculateSize();
            if (it != null) {
                final boolean suc = ErrorState.Success == fn;
                // With the filter on, successful items are not reported at all, but failures still
                // are.
                if (suc && callbackFinishFilter) return;

                final long callbackBytes = getCallbackBytes();
                final boolean rammode = it.downFile.base.rammode;
                // Ram-mode items are always sent one by one, even in group mode, because their
                // object carries the file bytes.
                if (rammode || !useGroupCallback) {
                    JSONObject obj = new JSONObject();
                    // The error text is empty on success; otherwise it is the state's desc, or the
                    // enum name when desc is empty.
                    String srcErrorDesc = ErrorState.Success == fn ? "" : (TextUtils.isEmpty(fn.desc) ? fn.name() : fn.desc);
                    // count and failed are -1 to mark a single-item object, unlike the batched
                    // form.
                    append(obj, "downloadid", task.base.downloadid, "orbitid", task.orbitId.value(), "code", (int) fn.code, "size", calculatedSize, "bytes", callbackBytes, "filename", it.downFile.filepath, "filepath", it.downFile.filepathOrigin, "via", it.via.value, "finished", suc, "type", "task", "error", srcErrorDesc, "count", -1, "failed", -1);
                    try {
                        if (rammode) {
                            // The bytes are attached, then the item's reference is cleared, and
                            // this object is passed as it is. The other branch passes a copy
                            // rebuilt from the object's text.
                            obj.putOpt("filebytes", it.bytes);
                            it.bytes = null;
                            LogUtil.i(TAG, "onFinish - " + obj);
                            this.callback.onFinish(obj);
                        } else {
                            LogUtil.i(TAG, "onFinish - " + obj);
                            this.callback.onFinish(new JSONObject(obj.toString()));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    finishedTaskMerger.append(it);
                }
            } else {
                // Any queued item results are flushed before the job-level object is sent.
                if (finishedTaskMerger != null) finishedTaskMerger.conclude();
                JSONObject obj = new JSONObject();
                // Matched by fn text, ignoring case. Only a matching event gets real size, bytes,
                // count and failed; every other job event gets -1 for all four.
                if (ErrorState.JobSucDone.fn.equalsIgnoreCase(fn.fn)) {
                    long normalizedBytes = getNormalizedBytes();
                    append(obj, "size", calculatedSize, "bytes", normalizedBytes, "count", task.itemTasks.size(), "failed", task.failCnt.get());
                    if (pluginReady) npPlugin.finish();
                } else {
                    append(obj, "size", -1L, "bytes", -1L, "count", -1, "failed", -1);
                }
                // filename and filepath carry the state's fn text. A non-empty task.error replaces
                // the state's desc.
                append(obj, "downloadid", task.base.downloadid, "orbitid", task.orbitId.value(), "code", (int) fn.code, "filename", fn.fn, "filepath", fn.fn, "finished", ErrorState.JobSucDone == fn, "type", "job", "error", TextUtils.isEmpty(task.error) ? fn.desc : task.error);
                task.reportInfo.status = fn.code;
                try {
                    LogUtil.i(TAG, "onFinish - " + obj);
                    this.callback.onFinish(new JSONObject(obj.toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Batched form, called from FinishedTaskMerger.conclude. It uses the last calculatedSize
     * without recomputing it, and "tasks" holds one object per item from newTaskJson.
     */
    public void cbFinish(JSONArray itemTaskArray, short errcode, long bytes, boolean finished, int count, int failed) {
        JSONObject obj = new JSONObject();
        append(obj, "downloadid", task.base.downloadid, "orbitid", task.orbitId.value(), "code", (int) errcode, "size", calculatedSize, "bytes", bytes, "via", "", "finished", finished, "type", "task", "filename", "", "filepath", "", "error", "", "count", count, "failed", failed, "tasks", itemTaskArray);
        try {
            LogUtil.i(TAG, "onFinish - " + obj);
            this.callback.onFinish(new JSONObject(obj.toString()));
        } catch (JSONException e) {
        }
    }

    public void cbProgress() {
        if (this.callback != null) {
            toCalculateSize();
            final long callbackBytes = getCallbackBytes();
            // Example: 2,000,000 bytes over 4000 ms gives speed 500,000 bytes per second and cost
            // 4.0 seconds. Speed is 0 when there are no bytes or no elapsed time.
            this.tms = Math.max(this.tms, TimeRecordUtil.getConsumedMilSec(task.base, false));
            final double progress = this.getProgress(callbackBytes);
            final long speed = 0L < callbackBytes && 0L != this.tms ? 1000L * callbackBytes / this.tms : 0L;
            append(pgObject, "downloadid", task.base.downloadid, "orbitid", task.orbitId.value(), "progress", progress, "size", calculatedSize, "bytes", callbackBytes, "speed", speed, "cost", Untitles.get2(this.tms / 1000F));
            LogUtil.i(TAG, "onProgress - " + pgObject);
            this.callback.onProgress(pgObject);

            //show notification
            if (pluginReady) npPlugin.update(callbackBytes, calculatedSize);
        }
    }

    /**
     * Items with a zero total are skipped. An item not yet checked counts 95% of its read bytes
     * (1000 becomes 950), and the sum is added to task.callbackBytes.
     */
    public long getCallbackBytes() {
        long bytes = 0;
        List<ItemTask> its = task.base.appendmode ? task.appendedItemTasks : task.itemTasks;
        for (ItemTask at : its) if (0 != at.bytesTotal) {
            bytes += at.checkSuc ? at.bytesRead : at.bytesRead * 95 / 100;
        }
        return task.callbackBytes + bytes;
    }

    /**
     * Only items whose state is 0 add their full bytesRead on top of task.normalizedBytes.
     */
    public long getNormalizedBytes() {
        long bytes = 0;
        List<ItemTask> its = task.base.appendmode ? task.appendedItemTasks : task.itemTasks;
        for (ItemTask at : its) if (0 == at.state) bytes += at.bytesRead;
        return task.normalizedBytes + bytes;
    }

    /**
     * Builds one entry of a batch's "tasks" array. If building fails, the object is returned empty
     * or partly filled.
     */
    public JSONObject newTaskJson(ItemTask at) {
        JSONObject obj = new JSONObject();
        try {
            final ErrorState fn = at.finishState;
            final boolean finished = ErrorState.Success == fn;
            String pdesc = ErrorState.Success == fn ? "" : (TextUtils.isEmpty(fn.desc) ? fn.name() : fn.desc);
            append(obj, "code", (int) fn.code, "filename", at.downFile.filepath, "filepath", at.downFile.filepathOrigin, "via", at.via.value, "finished", finished, "error", pdesc);
        } catch (Exception e) {
        }
        return obj;
    }

    @Override
    public void onDownloadRetry(short retries) {
        if (this.callback != null && !didRetryCallback) {
            cbFinish(null, ErrorState.DownloadRetry);
            didRetryCallback = true;
        }
    }

    @Override
    public void onError(ItemTask current, ErrorState fn) {
        // Progress is tried first, though it may be throttled. The finish object follows, and
        // taskDone comes only after the item is reported.
        onProgress();
        cbFinish(current, fn);
        task.taskDone(fn);
    }

    @Override
    public void onFinish(ItemTask current) {
        onProgress();
        cbFinish(current, ErrorState.Success);
        task.taskDone(ErrorState.Success);
    }

    @Override
    public void onJobStart() {
        if (this.callback != null) cbFinish(null, ErrorState.JobStart);
    }

    @Override
    public void onLocalCheck() {
        if (this.callback != null) cbFinish(null, ErrorState.LocalCheck);
    }

    @Override
    public void onNetworkLost() {
        if (this.callback != null) {
            final long tms = System.currentTimeMillis();
            // At most one network-lost event per 5 seconds across all adapters. The report flag
            // below is set even when the event is throttled or no callback exists.
            if (tms - preNlTime > DEFAULT_NL_INTERVAL) {
                cbFinish(null, ErrorState.NetworkLost);
                preNlTime = tms;
            }
        }
        task.reportInfo.network_lost = 1;
    }

    @Override
    public void onProgress() {
        // A negative interval turns progress off. The first call only records the start time: with
        // 500 ms, calls at 0, 300 and 600 emit only at 600.
        if (task.base.callbackInterval >= 0) {
            final long tms = System.currentTimeMillis();
            if (0 == prePgTime) prePgTime = tms;
            if (tms - prePgTime > progressInterval) {
                cbProgress();
                prePgTime = tms;
            }
        }
    }

    @Override
    public void onRequestStart() {
        if (this.callback != null) cbFinish(null, ErrorState.JobRequestStart);
    }

    @Override
    public void onSpaceNotEnough() {
        if (this.callback != null && !didSneCallback) {
            cbFinish(null, ErrorState.SpaceNotEnoughForJob);
            didSneCallback = true;
        }
    }
}
