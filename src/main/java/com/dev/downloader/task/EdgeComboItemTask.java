/*
 * Acts as a parent over an array of child tasks for one file and starts in Parent state with the
 * original task's callback and report. Progress and finish copy byte counts and the check result
 * from the first child, so the parent shows what child 0 did. On error the parent leaves Parent
 * state, moves to another mirror and clears its temp data and read count. Children that already
 * succeeded are finished, and the others are prepared again and restarted. The first child gets a
 * relay callback that copies its counters and state onto this task before passing each event to
 * the original callback.
 */
package com.dev.downloader.task;

import com.dev.downloader.callback.StateCallback;
import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.constant.MultiRangeState;
import com.dev.downloader.model.ConfigModel2;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.utils.LogUtil;

public class EdgeComboItemTask extends ItemTask {

    public EdgeComboItemTask(ItemTask itemTask, DownFile downFile, ItemTask[] multiChildTasks) {
        super(downFile, itemTask.groupRef.get());
        // Parent state from construction means the first onError takes the recovery branch below.
        this.multiRangeState = MultiRangeState.Parent;
        this.setCallback(itemTask.callback);
        this.groupReport = itemTask.groupReport;
        this.multiChildTasks = multiChildTasks;
    }

    @Override
    public void onError() {
        String className = getClass().getSimpleName();
        if (MultiRangeState.Parent == multiRangeState) {
            LogUtil.w(className, "onError - " + finishState);

            ConfigModel2 config = downFile.base.config;
            short originMirror = downFile.getMirrorIndex();
            // With no config the index becomes -1; otherwise the config chooses the next mirror
            // for this URL.
            short mirrorIndex = null == config ? -1 : config.changeIndex(downFile.targeturl,
                    originMirror, downFile.mirrorBit);
            downFile.setMirrorIndex(mirrorIndex);
            multiRangeState = MultiRangeState.None;
            // Parent data and bytesRead are reset; the relay callback refills the counters from
            // the first child when it errors or finishes.
            downFile.tryDeleteTmp();
            bytesRead = 0L;

            StateCallback originCb = callback;
            // Forwards every event unchanged to the original callback. onError and onFinish first
            // copy the child's bytesRead, bytesTransfer and state onto this parent.
            StateCallback childIgnoreCb = new StateCallback() {
                @Override
                public void onDownloadRetry(short errorId) {
                    originCb.onDownloadRetry(errorId);
                }

                @Override
                public void onError(ItemTask task, ErrorState errorState) {
                    bytesRead = task.bytesRead;
                    bytesTransfer = task.bytesTransfer;
                    state = task.state;

                    originCb.onError(task, errorState);
                }

                @Override
                public void onFinish(ItemTask task) {
                    bytesRead = task.bytesRead;
                    bytesTransfer = task.bytesTransfer;
                    state = task.state;

                    // checkSuc is taken only on finish, so an erroring child leaves the parent's
                    // value as it was.
                    checkSuc = task.checkSuc;

                    originCb.onFinish(task);
                }

                @Override
                public void onJobStart() {
                    originCb.onJobStart();
                }

                @Override
                public void onLocalCheck() {
                    originCb.onLocalCheck();
                }

                @Override
                public void onNetworkLost() {
                    originCb.onNetworkLost();
                }

                @Override
                public void onProgress() {
                    originCb.onProgress();
                }

                @Override
                public void onRequestStart() {
                    originCb.onRequestStart();
                }

                @Override
                public void onSpaceNotEnough() {
                    originCb.onSpaceNotEnough();
                }
            };

            // Only the first element of the array gets the relay; later children keep the
            // callbacks they already had.
            boolean firstChild = true;
            for (ItemTask childTask : multiChildTasks) {
                if (firstChild) {
                    // The relay is set before onFinish or restart, so those calls already report
                    // through it.
                    childTask.setCallback(childIgnoreCb);
                }

                if (ErrorState.Success == childTask.finishState) {
                    childTask.onFinish();
                } else {
                    // Only children still on the failed mirror are moved; a child that has already
                    // switched keeps its index.
                    if (originMirror == childTask.downFile.getMirrorIndex()) {
                        short mi = null == config ? -1 : config.changeIndex(childTask.downFile.targeturl,
                                originMirror, childTask.downFile.mirrorBit);
                        childTask.downFile.setMirrorIndex(mi);
                    }
                    // The order is prepare, leave Parent state, drop temp data, then restart, so
                    // the child runs as a plain download from the beginning.
                    childTask.prepareTask();
                    childTask.multiRangeState = MultiRangeState.None;
                    childTask.downFile.tryDeleteTmp();
                    childTask.restart();
                }
                firstChild = false;
            }
        } else {
            LogUtil.e(className, "this will not call !!!");
            super.onError();
        }
    }

    @Override
    public void onFinish() {
        // Only acts in Parent state.
        if (MultiRangeState.Parent == multiRangeState) {
            LogUtil.i(getClass().getSimpleName(), "onFinish - " + finishState);
            boolean firstChild = true;
            for (ItemTask childTask : multiChildTasks) {
                childTask.onFinish();

                if (firstChild) {
                    // Copied after the child's own onFinish, so these are its final values.
                    bytesRead = childTask.bytesRead;
                    bytesTotal = childTask.bytesTotal;
                    bytesTransfer = childTask.bytesTransfer;
                    checkSuc = childTask.checkSuc;
                }
                firstChild = false;
            }
        }
    }

    @Override
    public void onProgress() {
        if (MultiRangeState.Parent == multiRangeState) {
            // Child 0 supplies the counters before the base progress handling runs, so reported
            // progress is child 0's.
            ItemTask childTask = multiChildTasks[0];
            if (null != childTask) {
                bytesRead = childTask.bytesRead;
                bytesTotal = childTask.bytesTotal;
                bytesTransfer = childTask.bytesTransfer;
            }
        }
        super.onProgress();
    }
}
