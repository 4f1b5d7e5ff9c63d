/*
 * Saves a multi-range download: the parent task's file first, then each child task's file, each
 * with the writer for its mode (RAM bytes, list file or normal file, with RAM mode checked first).
 * A parent failure deletes its temporary file, but the children are still saved, and each child's
 * outcome goes into its finishState. Any failure makes the overall result MultiRangeError, while
 * the log shows which part failed.
 */
package com.dev.downloader.io;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.utils.LogUtil;

public class ClientMergeFileIo extends AbstractDownFileIo {
    private static final String TAG = ClientMergeFileIo.class.getSimpleName();
    private final ItemTask ref;

    public ClientMergeFileIo(ItemTask ref) {
        super(ref.downFile);
        this.ref = ref;
    }

    private ErrorState process(ItemTask itemTask) {
        if (itemTask.downFile.base.rammode) {
            return new InternalBytesIo(itemTask).process();
        } else if (itemTask.downFile.isListType()) {
            return new ListFileIo(itemTask.downFile).process();
        } else {
            return new NormalFileIo(itemTask.downFile).process();
        }
    }

    @Override
    public ErrorState process() {
        ErrorState result = ErrorState.Success;
        ErrorState save;

        save = process(ref);

        if (ErrorState.Success != save) {
            LogUtil.w(TAG, save + "," + ref.downFile);
            ref.downFile.tryDeleteTmp();
            result = save;
        }

        for (ItemTask itemTask : ref.multiChildTasks) {
            ErrorState errorState = process(itemTask);
            itemTask.finishState = errorState;
            if (ErrorState.Success != errorState) {
                LogUtil.w(TAG, errorState + "," + itemTask.downFile);
                result = errorState;
            }
        }

        if (ErrorState.Success != result) {
            result = ErrorState.MultiRangeError;
        }
        return result;
    }
}
