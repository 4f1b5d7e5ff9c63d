/*
 * Derives the file counts and elapsed times reported for a group task from its ReportInfo.
 * base.appendmode picks between the append-mode and normal-mode formulas, and the second element
 * of each pair excludes local-check work where that can be separated.
 */
package com.dev.downloader.model;

import com.dev.downloader.task.GroupTask;
import com.dev.downloader.utils.TimeRecordUtil;

public class ReportCostTimeModel {
    private final ReportInfo reportInfo;

    ReportCostTimeModel(ReportInfo reportInfo) {
        this.reportInfo = reportInfo;
    }

    /**
     * In append mode the files counted are the successes from sucCnt, and the second element
     * subtracts the locally checked files.
     */
    int[] getAppendFilesCnt() {
        int files = reportInfo.groupTask.sucCnt.get();
        return new int[]{files, files - reportInfo.localCheckCnt};
    }

    long[] getAppendModeCost() {
        // Adds the segment time to the time consumed by the appended item tasks and floors the sum
        // at 0. Both elements are equal because local-check time is not split out here.
        long rawCost = reportInfo.appendSegmentTime + TimeRecordUtil.getConsumedMilSec(reportInfo.groupTask.appendedItemTasks, false);
        long formatCost = Math.max(0, rawCost);
        return new long[]{formatCost, formatCost};
    }

    long[] getCost() {
        return reportInfo.groupTask.base.appendmode ? getAppendModeCost() : getNormalModeCost();
    }

    int[] getFilesCnt() {
        return reportInfo.groupTask.base.appendmode ? getAppendFilesCnt() : getNormalFilesCnt();
    }

    /**
     * In normal mode the files counted are the finished tasks minus the failed ones.
     */
    int[] getNormalFilesCnt() {
        int files = reportInfo.groupTask.finishCnt.get() - reportInfo.groupTask.failCnt.get();
        return new int[]{files, files - reportInfo.localCheckCnt};
    }

    long[] getNormalModeCost() {
        long rawTimeConsumed = reportInfo.groupTask.timeConsumed;
        // A recorded time of 0 or less falls back to the time measured on the group task through
        // TimeRecordUtil.
        long timeConsumed = 0 < rawTimeConsumed ? rawTimeConsumed : TimeRecordUtil.getConsumedMilSec(reportInfo.groupTask, false);
        long localCheckTime = Math.max(reportInfo.localCheckTime, 0);
        // For example, 1000 and 300 give [1000, 700], and 1000 and 0 give [1000, 1000].
        long taskTimeWithoutLocalCheck = timeConsumed - localCheckTime;

        return new long[]{Math.max(0, timeConsumed), Math.max(0, taskTimeWithoutLocalCheck)};
    }
}
