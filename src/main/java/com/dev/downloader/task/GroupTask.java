/*
 * Runs one download job from construction to a single end. The constructor builds the BaseModel,
 * one ItemTask per file, the report and the callback chain. check validates parameters before
 * anything starts. start runs the distribution and merge passes, checks local files, and then
 * gives each non-disk item a head step followed by its download. Cancellation, exception cancels
 * and segment end all lead to the no-argument taskDone. The ended flag makes that step run once:
 * it stops the periodic report, sends the final report and runs onEnd.
 */
package com.dev.downloader.task;

import com.dev.downloader.adapter.CallbackAdapter;
import com.dev.downloader.callback.DownloadJobCallback;
import com.dev.downloader.callback.HeadDoneCallback;
import com.dev.downloader.callback.StateCallback;
import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.constant.Via;
import com.dev.downloader.model.BaseModel;
import com.dev.downloader.model.ConfigModel2;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.model.HostProjectMap;
import com.dev.downloader.model.OrbitId;
import com.dev.downloader.model.RamLimitCount;
import com.dev.downloader.model.ReportInfo;
import com.dev.downloader.model.SessionId;
import com.dev.downloader.model.SpeedStatistics;
import com.dev.downloader.thread.Worker;
import com.dev.downloader.utils.EdgeComboMerger;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.MultiRangeClientMerger3;
import com.dev.downloader.utils.MultiRangeMerger2;
import com.dev.downloader.utils.PlMirrorDistribution4;
import com.dev.downloader.utils.TimeRecordUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * One download job: its files as item tasks, the callbacks to the caller, the report. Runs on the
 * worker thread; onEnd runs once when the job is over.
 */
public class GroupTask {
    private static final String TAG = "GroupTask";

    public final BaseModel base;
    public final SessionId sessionId;
    public final OrbitId orbitId;
    public List<ItemTask> itemTasks = new LinkedList<>();
    public List<ItemTask> appendedItemTasks = new LinkedList<>();
    /**
     * appendedSized is the summed size of the files in append mode, with negative sizes counted as
     * 0.
     */
    public long appendedSized = 0, callbackBytes = 0, normalizedBytes = 0;
    /**
     * Atomic counters of failed, succeeded and finished items. onSegmentEnd reads failCnt to pick
     * the job outcome.
     */
    public final AtomicInteger failCnt = new AtomicInteger(0), sucCnt = new AtomicInteger(0), finishCnt = new AtomicInteger(0);
    public ReportInfo reportInfo;
    public String error;
    /** -100 not started, -1 running, 12 cancelled */
    public int state = -100;
    /**
     * Set once, in taskDone, from the time mark made in start.
     */
    public long timeConsumed = 0;
    /**
     * Incremented by each onSegmentEnd call.
     */
    public int segmentCnt = 0;

    private final StatePlusCallback stateCallback;
    private final DoneProcessTask doneProcessTask;
    private final ExceptionCancelTask exceptionCancelTask;
    private final LocalFileCheckTask localFileCheckTask = new LocalFileCheckTask();
    private final Runnable onEnd;
    /**
     * Once true, cancel, the periodic report, the exception cancels and taskDone all do nothing.
     */
    private boolean ended = false;

    /**
     * Reposts itself every PERIOD_UPDATE_DELAY until the job ends. taskDone also removes the
     * pending post.
     */
    private final Runnable ingReport = new Runnable() {
        @Override
        public void run() {
            if (!ended) {
                Worker.getLoggerInstance().reportOnIng(reportInfo);
                Worker.getWorkerInstance().postDelayed(this, ReportInfo.PERIOD_UPDATE_DELAY);
            }
        }
    };

    /**
     * Exceptions from parsing propagate, and DownloadManager answers them with InvalidParams. The
     * done and exception tasks are built last because they take the finished stateCallback.
     */
    public GroupTask(JSONObject json, DownloadJobCallback callback, Runnable onEnd) {
        base = BaseModel.newInstance(json);
        sessionId = SessionId.newInstance();
        orbitId = OrbitId.newInstance(sessionId);
        this.onEnd = onEnd;
        for (DownFile file : DownFile.newInstances(base, json)) {
            itemTasks.add(new ItemTask(file, this));
        }
        if (base.appendmode) {
            // In append mode this is the same list object as itemTasks, not a copy.
            appendedItemTasks = itemTasks;
            for (ItemTask task : itemTasks) {
                // For example, sizes 100, -1 and 50 give appendedSized = 150.
                appendedSized += Math.max(0L, task.downFile.size());
            }
        }
        reportInfo = ReportInfo.newInstance(this, json);
        stateCallback = new StatePlusCallback(new CallbackAdapter(this, callback), this);
        doneProcessTask = new DoneProcessTask(this, stateCallback);
        exceptionCancelTask = new ExceptionCancelTask(this, stateCallback);
    }

    /**
     * Returns the error text of the first invalid parameter, or null.
     */
    public String check(JSONObject json, int pkgLimitSize) {
        // Checks run in order: the list as a whole, then an empty job, then each file. The first
        // non-empty message wins, and each file's check must return a non-null string.
        String err = DownFile.checkDlList(base, json, pkgLimitSize);
        if (err == null && itemTasks.isEmpty()) {
            err = "invalid param [downfile]: no file to download";
        }
        if (err == null) {
            for (ItemTask task : itemTasks) {
                String r = task.downFile.check();
                if (!r.isEmpty()) {
                    err = r;
                    break;
                }
            }
        }
        return err;
    }

    /**
     * Answers the caller with a job event that ends nothing, e.g. InvalidParams.
     */
    public void answer(ErrorState state, String error) {
        // Sends only the event. taskDone is not called, so onEnd never runs for a job that never
        // started.
        this.error = error;
        stateCallback.callbackAdapter.cbFinish(null, state);
    }

    /**
     * state becomes -1 first, so a cancel during the local check can be seen at the 12 test below.
     */
    public void start() {
        state = -1;
        TimeRecordUtil.mark(this);
        TimeRecordUtil.mark(base);
        base.print();
        stateCallback.onJobStart();

        ConfigModel2 config = base.fetchConfig();
        // The report URL comes from the fetched config, when that config has a report section.
        if (config != null && config.report != null) {
            reportInfo.url = config.report.url;
        }
        for (ItemTask task : itemTasks) {
            HostProjectMap.append(task.downFile);
        }
        // The distribution and merge passes run before callbacks are attached, so the child tasks
        // they create also get the report and the callback.
        PlMirrorDistribution4.distribute(this);
        MultiRangeClientMerger3.process(this);
        MultiRangeMerger2.process(this);
        EdgeComboMerger.process(this);
        for (ItemTask task : itemTasks) {
            task.groupReport = reportInfo;
            task.setCallback(stateCallback);
            // Children of a multi-range parent need the same report and callback as top-level
            // items.
            if (task.multiChildTasks != null) {
                for (ItemTask child : task.multiChildTasks) {
                    child.groupReport = reportInfo;
                    child.setCallback(stateCallback);
                }
            }
        }

        stateCallback.onLocalCheck();
        boolean allDone;
        try {
            // The check runs on its own executor, but get() blocks this thread until it finishes.
            // If the check throws, allDone is false and the download proceeds.
            allDone = LocalFileCheckTask.LocalFileCheckExecutor.submit(() -> localFileCheckTask.check(this)).get();
        } catch (Exception e) {
            LogUtil.e(TAG, "local check: " + e);
            allDone = false;
        }
        // Nothing is started when every file was already complete locally, or when the job was
        // cancelled meanwhile.
        if (allDone || 12 == state) {
            return;
        }

        final RamLimitCount ramLimitCount;
        // The first RamLimitCount rejects a job that is too large for memory and ends it at once.
        // The second, with an empty list, is the one budget that every item's startTask shares.
        if (base.rammode) {
            if (!new RamLimitCount(this).check()) {
                stateCallback.callbackAdapter.cbFinish(null, ErrorState.InternalMemoryNotEnoughForJob);
                taskDone();
                return;
            }
            ramLimitCount = new RamLimitCount(base, new ArrayList<DownFile>());
        } else {
            ramLimitCount = null;
        }

        // Events go out in a fixed order: request start, start report, speed statistics, then the
        // first periodic report.
        stateCallback.onRequestStart();
        reportInfo.markStartIf();
        Worker.getLoggerInstance().reportOnStart(reportInfo);
        SpeedStatistics.start(this);
        Worker.getWorkerInstance().postDelayed(ingReport, ReportInfo.PERIOD_UPDATE_DELAY);

        // Iterates a copy, so changes to itemTasks made while items start cannot disturb the loop.
        for (final ItemTask task : new ArrayList<>(itemTasks)) {
            // Disk items need no request.
            if (Via.Disk == task.via) {
                continue;
            }
            task.startHead(new HeadDoneCallback() {
                @Override
                public void onDone() {
                    // Each item's download begins only after its own head step reports done.
                    task.startTask(ramLimitCount);
                }
            });
        }
    }

    /**
     * Cancels the running job: every item stops silently and the caller gets the cancel event.
     */
    public void cancel() {
        // Ignored once the job has ended, so a second cancel sends no second event.
        if (ended) {
            return;
        }
        localFileCheckTask.cancel();
        // state is set before the items are cancelled, so a segment end afterwards reports
        // JobCancel.
        state = 12;
        for (ItemTask task : itemTasks) {
            task.cancel();
        }
        taskDone(ErrorState.Cancel);
    }

    /**
     * The public end passes through DoneProcessTask with the outcome. The package-private
     * no-argument overload is the final step.
     */
    public void taskDone(ErrorState finishState) {
        doneProcessTask.taskDone(finishState);
    }

    void taskDone() {
        // Runs its body once. Timing, stopping the periodic report, stopping speed statistics and
        // the end report all come before onEnd, which lets DownloadManager start the next job.
        if (ended) {
            return;
        }
        ended = true;
        timeConsumed = TimeRecordUtil.getConsumedMilSec(this, false);
        Worker.getWorkerInstance().removeCallbacks(ingReport);
        SpeedStatistics.stop(this);
        Worker.getLoggerInstance().reportOnEnd(reportInfo);
        LogUtil.i(TAG, "job end: " + base.downloadid + ", cost " + timeConsumed + "ms");
        if (onEnd != null) {
            onEnd.run();
        }
    }

    public void cancelForNetworkBreak() {
        if (!ended) {
            // The first state is for the job and the second for its items.
            exceptionCancelTask.cancelForException(ErrorState.JobFailDoneForNetwork, ErrorState.LinkError);
        }
    }

    public void cancelForNotEnoughSpace() {
        if (!ended) {
            // Same flow as the network break, with the storage states.
            exceptionCancelTask.cancelForException(ErrorState.JobFailDoneForStorage, ErrorState.SpaceNotEnough);
        }
    }

    /**
     * The files of an append-mode job form one segment; no later segment is joined, so the job
     * ends with it.
     */
    void onSegmentEnd() {
        // The report and segment count are updated even after the job has ended.
        reportInfo.appendSegment();
        ++segmentCnt;
        if (!ended) {
            // Precedence is cancelled, then any failure, then success. For example, 3 files with 1
            // failure and no cancel give JobFailDone.
            stateCallback.callbackAdapter.cbFinish(null, 12 == state ? ErrorState.JobCancel
                    : failCnt.get() > 0 ? ErrorState.JobFailDone : ErrorState.JobSucDone);
            taskDone();
        }
    }

    /**
     * Passes the item states on to the caller's adapter and counts retries for the report.
     */
    static class StatePlusCallback implements StateCallback {
        /**
         * Package-visible so GroupTask can send cbFinish directly, for example in answer and
         * onSegmentEnd.
         */
        final CallbackAdapter callbackAdapter;
        private final GroupTask group;

        StatePlusCallback(CallbackAdapter callbackAdapter, GroupTask group) {
            this.callbackAdapter = callbackAdapter;
            this.group = group;
        }

        @Override
        public void onDownloadRetry(short retries) {
            // The retry is counted for the report before the adapter hears of it. All other events
            // are forwarded unchanged.
            group.reportInfo.dl_retry++;
            callbackAdapter.onDownloadRetry(retries);
        }

        @Override
        public void onError(ItemTask task, ErrorState finishState) {
            callbackAdapter.onError(task, finishState);
        }

        @Override
        public void onFinish(ItemTask task) {
            callbackAdapter.onFinish(task);
        }

        @Override
        public void onJobStart() {
            callbackAdapter.onJobStart();
        }

        @Override
        public void onLocalCheck() {
            callbackAdapter.onLocalCheck();
        }

        @Override
        public void onNetworkLost() {
            callbackAdapter.onNetworkLost();
        }

        @Override
        public void onProgress() {
            callbackAdapter.onProgress();
        }

        @Override
        public void onRequestStart() {
            callbackAdapter.onRequestStart();
        }

        @Override
        public void onSpaceNotEnough() {
            callbackAdapter.onSpaceNotEnough();
        }
    }
}
