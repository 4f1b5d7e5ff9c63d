/*
 * Chooses both the response writer and the post-download checker for a task, using the same branch
 * structure for each. Parent tasks of a multi-range group are matched by their task subclass.
 * Other tasks are matched by memory mode, and then by download type. Anything unmatched, including
 * a parent of another subclass, gets the random-access writer or the normal file checker.
 */
package com.dev.downloader.io;

import com.dev.downloader.constant.MultiRangeState;
import com.dev.downloader.task.ClientMergeItemTask;
import com.dev.downloader.task.EdgeComboItemTask;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.task.MultiRangeItemTask;
import com.dev.downloader.task.SplitItemTask;
import com.dev.downloader.utils.DownloadTypeUtil;

public class IoFactory {

    public static AbstractResponseIo newResponseIo(ItemTask ref) {
        if (MultiRangeState.Parent == ref.multiRangeState) {
            if (ref instanceof EdgeComboItemTask) {
                return new EdgeComboResponseIo(ref);
            } else if (ref instanceof ClientMergeItemTask) {
                return new ClientMergeResponseIo(ref);
            } else if (ref instanceof MultiRangeItemTask) {
                return new MultiRangeResponseIo(ref);
            }
        } else {
            if (ref.downFile.base.rammode) {
                return new InternalMemoryResponseIo(ref);
            } else if (!DownloadTypeUtil.shouldContinueFromBreakPoint(ref.downFile)) {
                return new SinkResponseIo(ref);
            }
        }
        return new RandomResponseIo(ref);
    }


    public static AbstractDownFileIo newDownFileIo(ItemTask ref) {
        if (MultiRangeState.Parent == ref.multiRangeState) {
            if (ref instanceof EdgeComboItemTask) {
                return new EdgeComboFileIo(ref);
            } else if (ref instanceof ClientMergeItemTask) {
                return new ClientMergeFileIo(ref);
            } else if (ref instanceof MultiRangeItemTask) {
                return new MultiRangeFileIo(ref);
            }
        } else {
            if (ref.downFile.base.rammode) {
                return new InternalBytesIo(ref);
            } else if (ref.downFile.isListType()) {
                return new ListFileIo(ref.downFile);
            } else if (ref instanceof SplitItemTask) {
                return new SplitFileIo(ref.downFile);
            }
        }
        return new NormalFileIo(ref.downFile);
    }

}
