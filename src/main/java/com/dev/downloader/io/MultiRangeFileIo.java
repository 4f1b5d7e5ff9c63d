/*
 * Verifies a multi-range download by checking the parent task's own file first and then each
 * child's file. Each child gets its own finishState, while the parent's result is only logged. Any
 * failure anywhere is reported as MultiRangeError.
 */
package com.dev.downloader.io;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.utils.LogUtil;

/**
 * 校验多段下载的父任务及各子任务文件
 */
public class MultiRangeFileIo extends AbstractDownFileIo {
    private static final String TAG = MultiRangeFileIo.class.getSimpleName();

    private final ItemTask ref;

    public MultiRangeFileIo(ItemTask ref) {
        super(ref.downFile);
        this.ref = ref;
    }

    /**
     * Uses the same selection as for a single task: in-memory bytes, then list files, otherwise a
     * normal file.
     */
    private ErrorState process(ItemTask task) {
        if (task.downFile.base.rammode) {
            return new InternalBytesIo(task).process();
        } else if (task.downFile.isListType()) {
            return new ListFileIo(task.downFile).process();
        }
        return new NormalFileIo(task.downFile).process();
    }

    @Override
    public ErrorState process() {
        ErrorState result = ErrorState.Success;

        {
            // The parent file is checked by the same rules as the children, but its state is not
            // stored on the task.
            ErrorState state = process(ref);
            if (ErrorState.Success != state) {
                result = state;
                LogUtil.w(TAG, state + "," + ref.downFile);
            }
        }

        ItemTask[] children = ref.multiChildTasks;
        for (ItemTask t : children) {
            ErrorState state = process(t);
            t.finishState = state;
            if (ErrorState.Success != state) {
                result = state;
                LogUtil.w(TAG, state + "," + t.downFile);
            }
        }


        // All files are checked even after an earlier failure, so every child's finishState is set
        // before the combined result is returned.
        return ErrorState.Success != result ? ErrorState.MultiRangeError : result;
    }
}
