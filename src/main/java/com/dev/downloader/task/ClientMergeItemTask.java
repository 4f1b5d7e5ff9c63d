/*
 * Rebuilds an item task for the same file and group, taking over the old task's range state, range
 * string, child tasks, report and callback. As a multi-range parent, an error moves the file to
 * another mirror and drops it back to a single-range download, which restarts. Children that had
 * already succeeded are then finished, and the rest are restarted one by one. A finish runs the
 * base finish and then finishes every child. Outside Parent state the base ItemTask behaviour
 * applies.
 */
package com.dev.downloader.task;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.constant.MultiRangeState;
import com.dev.downloader.model.ConfigModel2;
import com.dev.downloader.utils.LogUtil;

public class ClientMergeItemTask extends ItemTask {

    public ClientMergeItemTask(ItemTask itemTask) {
        super(itemTask.downFile, itemTask.groupRef.get());
        multiRangeState = itemTask.multiRangeState;
        multiRange = itemTask.multiRange;
        // The same array object is shared with the wrapped task, so changes to its elements are
        // seen by both.
        multiChildTasks = itemTask.multiChildTasks;
        groupReport = itemTask.groupReport;
        callback = itemTask.callback;
    }

    @Override
    public void onError() {
        if (MultiRangeState.Parent == multiRangeState) {
            LogUtil.w(getClass().getSimpleName(), "onError - " + finishState);

            ConfigModel2 config = downFile.base.config;
            short originMirror = downFile.getMirrorIndex();
            // With no config the mirror index becomes -1; otherwise the config picks the next
            // index from the URL, current index and mirror bits.
            short mirrorIndex = null == config ? -1 : config.changeIndex(downFile.targeturl,
                    originMirror, downFile.mirrorBit);
            downFile.setMirrorIndex(mirrorIndex);
            multiRangeState = MultiRangeState.None;
            restart();

            for (ItemTask childTask : multiChildTasks) {
                if (ErrorState.Success == childTask.finishState) {
                    childTask.onFinish();
                } else {
                    // Only children still on the mirror that failed are moved; a child already
                    // switched elsewhere keeps its index.
                    if (originMirror == childTask.downFile.getMirrorIndex()) {
                        short mi = null == config ? -1 : config.changeIndex(childTask.downFile.targeturl,
                                originMirror, childTask.downFile.mirrorBit);
                        childTask.downFile.setMirrorIndex(mi);
                    }
                    childTask.multiRangeState = MultiRangeState.None;
                    // The temp file is dropped so the child restarts as a plain download instead
                    // of resuming data from the merged range.
                    childTask.downFile.tryDeleteTmp();
                    childTask.restart();
                }
            }

            // The task has left Parent state by now, so any later onError or onFinish takes the
            // plain path and never reads this array.
            multiChildTasks = null;
        } else {
            super.onError();
        }
    }

    @Override
    public void onFinish() {
        // The base finish runs first; children are finished only afterwards.
        super.onFinish();

        if (MultiRangeState.Parent == multiRangeState) {
            LogUtil.i(getClass().getSimpleName(), "onFinish - " + finishState);
            for (ItemTask tmpTask : multiChildTasks) {
                tmpTask.onFinish();
            }
        }
    }

    public void print() {
        try {
            if (null != multiRange) {
                // multiRange has the form "min-max". For example, "100-4196" logs 4096. A
                // malformed string is ignored because the catch is empty.
                String[] sp = multiRange.split("-");
                long min = Long.parseLong(sp[0]);
                long max = Long.parseLong(sp[1]);
                LogUtil.i("Merger", "size after merge: " + (max - min));
            }
        } catch (Throwable e) {
        }
    }
}
