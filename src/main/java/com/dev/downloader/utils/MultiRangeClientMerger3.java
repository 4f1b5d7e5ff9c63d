/*
 * Merges small, unfinished first/last range downloads of the same URL into client-side merged
 * tasks for patch downloads. process filters candidates, buckets them by target URL and sorts each
 * bucket by start offset. A first pass labels tasks Parent, Child or None under a byte budget and
 * a gap limit; a second pass gives each parent its children and covering range. Parents are then
 * swapped in place in the group's task list for ClientMergeItemTask wrappers, while children stay
 * in the list marked Child.
 */
package com.dev.downloader.utils;

import com.dev.downloader.constant.MultiRangeState;
import com.dev.downloader.model.BaseModel;
import com.dev.downloader.model.ConfigModel2;
import com.dev.downloader.task.ClientMergeItemTask;
import com.dev.downloader.task.GroupTask;
import com.dev.downloader.task.ItemTask;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * @描述 multirange 合并
 * <p>
 * 客户端合并
 * 范围按需执行合并！
 * </p>
 */
public class MultiRangeClientMerger3 {

    private static int getDistance(GroupTask groupTask) {
        return groupTask.base.mergespace;
    }

    /**
     * Caps mergemax just below a positive file split threshold. For example, mergemax 1048576 with
     * threshold 524288 gives 524287, so a group's byte budget stays under the split size.
     */
    private static int getSizeLimit(GroupTask groupTask) {
        int sizelimit = groupTask.base.mergemax;
        ConfigModel2 config = groupTask.base.config;
        if (config != null
                && config.fileSplit != null
                && 0 < config.fileSplit.threshold
                && sizelimit >= config.fileSplit.threshold) {
            LogUtil.w("MultiRangeClientMerger3", "mergemax(" + sizelimit + ") should not larger than file split threshold");
            sizelimit = (int) (config.fileSplit.threshold - 1);
        }
        return sizelimit;
    }

    public static void process(GroupTask groupTask) {
        final BaseModel base = groupTask.base;
        // Merging applies only to patch downloads with mergemode on and rammode off.
        if (!base.isPatchType() || base.rammode
                || !base.mergemode) {
            return;
        }

        final int sizelimit = getSizeLimit(groupTask);
        final int mergeSpace = getDistance(groupTask);

        final List<ItemTask> tasks = groupTask.itemTasks;

        List<ItemTask> cTaskList = new LinkedList<>();
        for (ItemTask task : tasks) {
            // A candidate needs fresh or empty local data, a size below the limit, an unfinished
            // download and no existing subtasks.
            if (task.downFile.isFirstLastType()
                    && (task.downFile.isRenew() || task.downFile.fmFileLength() <= 0)
                    && task.downFile.size() < sizelimit
                    && !task.downFile.dlFinished()
                    && task.tasks == null) {
                cTaskList.add(task);
            }
        }

        Map<String, List<ItemTask>> map = new HashMap<>();
        Comparator<ItemTask> comparator = new Comparator<ItemTask>() {
            @Override
            public int compare(ItemTask o1, ItemTask o2) {
                return o1.downFile.first == o2.downFile.first ? 0 : o1.downFile.first > o2.downFile.first ? 1 : -1;
            }
        };

        for (ItemTask task : cTaskList) {
            String url = task.downFile.targeturl;
            List<ItemTask> indexedTask = map.get(url);
            if (indexedTask == null) {
                indexedTask = new LinkedList<>();
                map.put(url, indexedTask);
            }
            indexedTask.add(task);
        }

        for (List<ItemTask> indexedTask : map.values()) {
            if (1 < indexedTask.size()) {
                Collections.sort(indexedTask, comparator);
            }
        }
        for (List<ItemTask> indexedTask : map.values()) {
            if (1 >= indexedTask.size()) {
                continue;
            }
            ItemTask firstTask = null, tmpTask = null;
            long lastPos = 0, totalSize = 0;
            for (ItemTask task : indexedTask) {
                long size = task.downFile.size();
                // A task opens a new group if the remaining budget cannot hold it or is spent, if
                // its gap from the previous range's last exceeds mergeSpace, or if it starts
                // before that last. The first task always opens one, because totalSize starts at
                // 0.
                boolean isFirst = !(size <= totalSize)
                        || !(0 < totalSize);
                isFirst = isFirst
                        || !((task.downFile.first - lastPos) <= mergeSpace)
                        || !(task.downFile.first >= lastPos);
                if (isFirst) {
                    // A parent directly followed by another parent has no children, so it falls
                    // back to None; as a result, every remaining Parent is followed by at least
                    // one Child.
                    if (null != tmpTask
                            && MultiRangeState.Parent == tmpTask.multiRangeState) {
                        tmpTask.multiRangeState = MultiRangeState.None;
                    }
                    totalSize = sizelimit;
                }
                // Example with sizelimit 100 and mergeSpace 10: A [0,30) of size 30 becomes
                // Parent, leaving budget 70. B [35,65) of size 30 has a gap of 5 and fits, so it
                // is Child, leaving 40. C [100,120) has a gap of 35, so it becomes Parent.
                task.multiRangeState = isFirst ? MultiRangeState.Parent : MultiRangeState.Child;
                totalSize -= size;
                lastPos = task.downFile.last;
                tmpTask = task;
            }
            // Handles the last group, which had no following parent to downgrade it; in the
            // example C, alone, becomes None. The bucket has at least two tasks, so tmpTask is
            // set.
            if (MultiRangeState.Parent == tmpTask.multiRangeState) {
                tmpTask.multiRangeState = MultiRangeState.None;
            }
            List<ItemTask> mTaskList = new LinkedList<>();
            tmpTask = null;
            firstTask = null;
            for (ItemTask task : indexedTask) {
                if (MultiRangeState.Parent == task.multiRangeState) {
                    if (null != tmpTask) {
                        if (mTaskList.size() > 0) {
                            tmpTask.multiChildTasks = mTaskList.toArray(new ItemTask[0]);
                            // firstTask holds the most recent child, so the range runs from the
                            // parent's first byte to that child's last minus one as an inclusive
                            // end, giving "0-64" in the example above.
                            tmpTask.multiRange = tmpTask.downFile.first + "-" + (firstTask.downFile.last - 1);
                        }
                    }
                    if (null != firstTask && mTaskList.isEmpty()) {
                        // Only reachable if a Parent is met with no children collected after some
                        // child was already seen, which breaks the first pass's labelling rule.
                        throw new IllegalStateException("children is empty");
                    }
                    mTaskList.clear();
                    mTaskList = new LinkedList<>();
                    tmpTask = task;
                } else if (MultiRangeState.Child == task.multiRangeState) {
                    mTaskList.add(task);
                    firstTask = task;
                }
            }
            // Closes the final group, which has no following Parent to trigger the assignment
            // above.
            if (null != tmpTask) {
                if (mTaskList.size() > 0) {
                    tmpTask.multiChildTasks = mTaskList.toArray(new ItemTask[0]);
                    tmpTask.multiRange = tmpTask.downFile.first + "-" + (firstTask.downFile.last - 1);
                }
            }
        }
        ListIterator<ItemTask> iterator = tasks.listIterator();
        while (iterator.hasNext()) {
            ItemTask task = iterator.next();
            if (MultiRangeState.Parent == task.multiRangeState) {
                // Replacing through the iterator keeps list positions, so only parent entries
                // change object; tasks outside any bucket keep the state they already had.
                iterator.set(new ClientMergeItemTask(task));
            }
        }
    }
}
