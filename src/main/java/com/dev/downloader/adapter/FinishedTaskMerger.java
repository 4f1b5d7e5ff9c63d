/*
 * Batches finished item tasks for a CallbackAdapter in group-callback mode and emits them as one
 * finish callback. append queues an item and flushes once the queue reaches callbackFinishCount,
 * or once callbackFinishInterval ms have passed since the last flush. Otherwise, in append mode
 * only, it asks the Worker for a later conclude. conclude builds the item array with
 * adapter.newTaskJson, counts failures and passes everything to the adapter's batched cbFinish.
 * The adapter also calls conclude before each job-level event.
 */
package com.dev.downloader.adapter;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.thread.Worker;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FinishedTaskMerger {
    private final List<ItemTask> list = new LinkedList<>();
    private long lastConcludeTime = 0;
    /**
     * Marks that a Worker-driven conclude has been requested, so only one is requested until the
     * next conclude.
     */
    private boolean timeRun = false;
    private final CallbackAdapter adapter;
    private final boolean appendMode;

    public FinishedTaskMerger(CallbackAdapter adapter) {
        this.adapter = adapter;
        appendMode = adapter.task.base.appendmode;
    }

    public void append(ItemTask task) {
        // The interval clock starts at the first append, not at construction.
        if (0 == lastConcludeTime) {
            lastConcludeTime = System.currentTimeMillis();
        }

        synchronized (this) {
            list.add(task);
        }

        final int size = list.size();
        final long callbackTime = System.currentTimeMillis();
        // A count or interval of 0 or below turns that trigger off. Example: with count 3, the
        // third queued item causes a flush.
        if ((adapter.callbackFinishCount > 0 && size >= adapter.callbackFinishCount)
                || (adapter.callbackFinishInterval > 0 && callbackTime - lastConcludeTime >= adapter.callbackFinishInterval)) {
            conclude();
        } else if (!timeRun) {
            // Outside append mode no timer is requested, so items wait for the next trigger or a
            // job-level conclude.
            if (appendMode) {//timer if needed
                timeRun = true;
                Worker.getWorkerInstance().onConclude(this);
            }
        }
    }

    public void conclude() {
        timeRun = false;
        // The interval clock restarts even when nothing is queued.
        lastConcludeTime = System.currentTimeMillis();
        synchronized (this) {
            if (list.size() > 0) {
                final long bytes = adapter.getCallbackBytes();
                boolean suc = true;
                JSONArray itemTaskArray = new JSONArray();
                int failed = 0;
                short errcode = ErrorState.Success.code;
                for (ItemTask it : list) {
                    if (ErrorState.Success != it.finishState) {
                        ++failed;
                        suc = false;
                        // The batch code is that of the last failed item in the list, or Success
                        // when every item succeeded.
                        errcode = it.finishState.code;
                    }
                    JSONObject itobj = adapter.newTaskJson(it);
                    itemTaskArray.put(itobj);
                }
                adapter.cbFinish(itemTaskArray, errcode, bytes, suc, itemTaskArray.length(), failed);
                // The list is cleared inside the lock, so items appended while it is held join the
                // next batch.
                list.clear();
            }
        }
    }

    public long getCallbackFinishInterval() {
        return adapter.callbackFinishInterval;
    }
}
