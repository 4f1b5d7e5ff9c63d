/*
 * Stops a GroupTask's item tasks after an error that should halt the others, such as lack of space
 * or a link error. cancelForException picks the normal or append path from base.appendmode. Both
 * paths set the group state to 12, which also blocks a second run, then cancel each task and stamp
 * it with the item error. They then adjust failCnt and report through the callback before ending
 * the group or the segment.
 */
package com.dev.downloader.task;

import com.dev.downloader.constant.ErrorState;

public class ExceptionCancelTask {
    private static final String TAG = "ExceptionCancelTask";

    private final GroupTask groupTask;
    private final GroupTask.StatePlusCallback stateCallback;

    ExceptionCancelTask(GroupTask groupTask, GroupTask.StatePlusCallback stateCallback) {
        this.groupTask = groupTask;
        this.stateCallback = stateCallback;
    }

    void appendCancelForException(ErrorState state, ErrorState itemTaskState) {
        // While the state is already 12, nothing happens, so repeated failures report only once.
        if (12 != groupTask.state) {
            if (null != groupTask.appendedItemTasks && groupTask.appendedItemTasks.size() > 0) {

                groupTask.state = 12;

                // Successes are counted before finishState is overwritten. For example, 5 appended
                // tasks with 2 successes add 3 to failCnt.
                int sucCnt = 0;
                for (ItemTask task : groupTask.appendedItemTasks) {
                    if (ErrorState.Success == task.finishState) {
                        sucCnt += 1;
                    }
                    task.cancel();
                    task.finishState = itemTaskState;
                }
                groupTask.failCnt.addAndGet(groupTask.appendedItemTasks.size() - sucCnt);
            }

            if (null != stateCallback) {
                switch (itemTaskState) {
                    // Lack of space reports the given state and ends the whole group.
                    case SpaceNotEnough:
                        // 空间不足，整组任务停止
                        stateCallback.callbackAdapter.cbFinish(null, state);
                        groupTask.taskDone();
                        break;
                    // A link error reports AppendCancelForNetwork and ends only the current
                    // segment.
                    case LinkError:
                        // 网络状况问题，只停止这次追加任务开始后的所有任务
                        stateCallback.callbackAdapter.cbFinish(null, ErrorState.AppendCancelForNetwork);
                        groupTask.onSegmentEnd();
                        break;
                    // Any other item state sends no report and ends neither the group nor the
                    // segment.
                    default:
                        break;
                }
            }
        }
    }

    void cancelForException(ErrorState state, ErrorState itemTaskState) {
        boolean isAppendMode = groupTask.base.appendmode;
        if (!isAppendMode) {

            normalCancelForException(state, itemTaskState);
        } else {
            appendCancelForException(state, itemTaskState);
        }
    }

    void normalCancelForException(ErrorState state, ErrorState itemTaskState) {
        // The guard needs a non-empty task list, so an empty group is never marked 12 or reported
        // here.
        if (null != groupTask.itemTasks && groupTask.itemTasks.size() > 0 && 12 != groupTask.state) {
            groupTask.state = 12;
            for (ItemTask task : groupTask.itemTasks) { //取消分片中的所有任务
                task.cancel();
                // 让整组任务直接失败
                task.finishState = itemTaskState;
            }
            // failCnt is set outright, not added to. For example, 10 items with 4 successes give
            // 6. finishCnt becomes the full item count.
            groupTask.failCnt.set(groupTask.itemTasks.size() - groupTask.sucCnt.get());
            groupTask.finishCnt.set(groupTask.itemTasks.size());
            // The report and the group's end both happen only when a callback is set.
            if (null != stateCallback) {
                stateCallback.callbackAdapter.cbFinish(null, state);
                groupTask.taskDone();
            }
        }
    }
}
