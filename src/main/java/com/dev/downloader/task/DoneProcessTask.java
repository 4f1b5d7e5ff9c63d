/*
 * Counts item-task completions for a GroupTask and decides when a segment or the whole group is
 * done. taskDone picks the append or normal path from the group's base config. The normal path
 * tallies successes and failures; on the last item or on a cancel it reports progress and a final
 * job state, then ends the group. The append path ends the current segment once the finish count
 * covers the appended items plus segmentCnt, while a plain Cancel ends the whole group. The
 * counters are atomics held by GroupTask.
 */
package com.dev.downloader.task;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.TimeRecordUtil;

public class DoneProcessTask {
    private static final String TAG = "DoneProcessTask";

    private final GroupTask groupTask;
    private final GroupTask.StatePlusCallback stateCallback;

    DoneProcessTask(GroupTask groupTask, GroupTask.StatePlusCallback stateCallback) {
        this.groupTask = groupTask;
        this.stateCallback = stateCallback;
    }

    void appendedTaskDone(ErrorState finishState) {

        // Elapsed time is refreshed on every appended completion, not only on the last one.
        groupTask.timeConsumed = TimeRecordUtil.getConsumedMilSec(groupTask, false);

        if (ErrorState.Cancel == finishState) {
            LogUtil.i(TAG, "Cancel");
            if (null != stateCallback) {
                // A cancel in append mode reports JobCancel and ends the group without touching
                // any counter.
                stateCallback.callbackAdapter.cbFinish(null, ErrorState.JobCancel);
            }
            groupTask.taskDone();
        } else if (ErrorState.AppendCancel == finishState) {
            LogUtil.i(TAG, "this segment cancel");

            // An append-level cancel ends only the current segment and is not counted as a success
            // or failure.
            groupTask.onSegmentEnd();
        } else {

            if (ErrorState.Success != finishState) {
                groupTask.failCnt.incrementAndGet();
            } else {
                groupTask.sucCnt.incrementAndGet();
            }

            int finishCnt = groupTask.finishCnt.incrementAndGet();
            // 所有下载任务完成
            if (finishCnt >= groupTask.appendedItemTasks.size() + groupTask.segmentCnt) {
                LogUtil.i(TAG, "this segment finish");

                if (null != stateCallback) {
                    stateCallback.callbackAdapter.cbProgress();
                }

                groupTask.onSegmentEnd();
            }
        }
    }

    void normalTaskDone(ErrorState state) {
        // A cancel skips the counters and goes straight to the final report.
        if (ErrorState.Cancel == state) {
            LogUtil.i(TAG, "Cancel");
        } else {
            if (ErrorState.Success != state) {
                groupTask.failCnt.incrementAndGet();
            } else {
                groupTask.sucCnt.incrementAndGet();
            }
            int finishCnt = groupTask.finishCnt.incrementAndGet();
            // 所有下载任务完成
            if (finishCnt < groupTask.itemTasks.size()) {   // 不是最后一个文件下载完成
                return;
            }
        }

        if (null != stateCallback) {
            stateCallback.callbackAdapter.cbProgress();

            ErrorState errorState;
            // A single failure anywhere in the group makes the result JobFailDone.
            if (groupTask.failCnt.get() > 0 || ErrorState.Cancel == state) {
                errorState = ErrorState.JobFailDone;
                if (ErrorState.Cancel == state) {
                    // A group state of -100 reports JobQueueClear instead of JobCancel.
                    errorState = -100 != groupTask.state ? ErrorState.JobCancel : ErrorState.JobQueueClear;
                }
            } else {
                errorState = ErrorState.JobSucDone;
            }
            stateCallback.callbackAdapter.cbFinish(null, errorState);
        }

        // The group is ended even when no callback is set.
        groupTask.taskDone();
    }

    void taskDone(ErrorState finishState) {
        boolean isAppendMode = groupTask.base.appendmode;
        if (isAppendMode) {
            appendedTaskDone(finishState);
        } else {
            normalTaskDone(finishState);
        }
    }
}
