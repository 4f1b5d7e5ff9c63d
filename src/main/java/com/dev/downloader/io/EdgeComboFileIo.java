/*
 * Verifies a combo download by checking each child task's file on its own, without checking the
 * parent's file. Each child's result is stored on that child, and any failure makes the whole
 * check report MultiRangeError.
 */
package com.dev.downloader.io;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.utils.LogUtil;

/**
 * 逐个校验combo子任务的文件
 */
public class EdgeComboFileIo extends AbstractDownFileIo {
    private static final String TAG = EdgeComboFileIo.class.getSimpleName();

    private final ItemTask ref;

    public EdgeComboFileIo(ItemTask ref) {
        super(ref.downFile);
        this.ref = ref;
    }

    /**
     * Picks the checker the same way as for a single task: in-memory bytes first, then list files,
     * otherwise a normal file.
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

        ItemTask[] children = ref.multiChildTasks;
        for (ItemTask t : children) {
            ErrorState state = process(t);
            t.finishState = state;
            if (ErrorState.Success != state) {
                result = state;
                LogUtil.w(TAG, state + "," + t.downFile);
            }
        }


        // Every child is checked even after one fails, so each finishState is set; the specific
        // child error is only logged.
        return ErrorState.Success != result ? ErrorState.MultiRangeError : result;
    }
}
