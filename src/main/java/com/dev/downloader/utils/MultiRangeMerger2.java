/*
 * Packs several first/last range downloads of one URL into single multi-range requests when the
 * config enables multi-range. Candidates are bucketed by target URL and sorted by start offset. A
 * first pass labels tasks Parent or Child under a byte budget and a limit of CNT_LIMIT ranges per
 * request; a second pass gives each parent its children and a range list from getRange. Parents
 * without children end as None, and each remaining parent is swapped in the group's task list for
 * a MultiRangeItemTask.
 */
package com.dev.downloader.utils;

import com.dev.downloader.constant.MultiRangeState;
import com.dev.downloader.model.BaseModel;
import com.dev.downloader.model.ConfigModel2;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.task.GroupTask;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.task.MultiRangeItemTask;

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
 * 仅支持FirstLastType
 * 范围按需执行合并！
 * </p>
 */
public class MultiRangeMerger2 {

    /**
     * Builds a comma-separated list of inclusive ranges, parent first and then the children in
     * sorted order. last is exclusive, so parent [0,100) with child [200,250) gives "0-99,
     * 200-249".
     */
    private static String getRange(ItemTask parent) {
        StringBuilder sb = new StringBuilder();
        DownFile df0 = parent.downFile;
        sb.append(df0.first).append("-").append(df0.last - 1);
        for (ItemTask child : parent.multiChildTasks) {
            DownFile df = child.downFile;
            sb.append(", ").append(df.first).append("-").append(df.last - 1);
        }
        return sb.toString();
    }

    /**
     * MultiRange单次请求分段数量（range数量）上限。
     * <p>
     * MultiRange merger max segment run
     * </p>
     */
    private static final short CNT_LIMIT = 1000;

    private static int getSizeLimit(GroupTask group) {
        return group.base.mergemax;
    }

    public static void process(GroupTask group) {
        BaseModel base = group.base;
        if (base.isOtherType() || base.rammode
                || !base.mergemode) {
            return;
        }
        ConfigModel2 configModel2 = base.config;
        if (configModel2 == null || configModel2.multiRange == null
                || !configModel2.multiRange.enable) {
            LogUtil.i("MultiRangeMerger2", "config multi-range disabled");
            return;
        }
        // Unlike the client merger, mergemax is used as-is with no file split cap.
        final int sizelimit = getSizeLimit(group);
        final List<ItemTask> tasks = group.itemTasks;

        List<ItemTask> cTaskList = new LinkedList<>();
        for (ItemTask task : tasks) {
            // There is no gap, overlap or finished check, so ranges need not be adjacent; each one
            // is listed separately in the range string.
            if (task.downFile.isFirstLastType()
                    && (task.downFile.fmFileLength() <= 0 || task.downFile.isRenew())
                    && task.downFile.size() < sizelimit) {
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
            Collections.sort(indexedTask, comparator);
        }
        for (List<ItemTask> indexedTask : map.values()) {
            if (1 >= indexedTask.size()) {
                continue;
            }
            ItemTask firstTask = null, tmpTask = null;
            int totalSize = 0;
            short cnt = 0;
            for (ItemTask task : indexedTask) {
                boolean isFirst;
                DownFile df = task.downFile;
                // Open-ended ranges keep whatever state they had, never join a group and leave the
                // running budget and count untouched.
                if (df.last < 0) {
                    continue;
                }
                // Size comes from the offsets here, not from downFile.size().
                long size = df.last - df.first;
                // A new group starts when the range exceeds the remaining budget or the range
                // count is used up; cnt starts at 0, so the first usable task always opens one.
                // With sizelimit 100, sizes 40, 50 and 20 give Parent (60 left), Child (10 left),
                // then Parent again since 20 > 10.
                isFirst = !(size <= totalSize)
                        || !(0 < cnt);
                if (isFirst) {
                    if (null != tmpTask
                            && MultiRangeState.Parent == tmpTask.multiRangeState) {
                        tmpTask.multiRangeState = MultiRangeState.None;
                    }
                    totalSize = sizelimit;
                    // A group holds at most CNT_LIMIT ranges: the parent uses one, and after 999
                    // children cnt reaches 0.
                    cnt = CNT_LIMIT;
                }
                task.multiRangeState = isFirst ? MultiRangeState.Parent : MultiRangeState.Child;
                totalSize -= size;
                --cnt;
                tmpTask = task;
            }
            // tmpTask is null when every task in the bucket was skipped as open-ended.
            if (null != tmpTask
                    && MultiRangeState.Parent == tmpTask.multiRangeState) {
                tmpTask.multiRangeState = MultiRangeState.None;
            }
            List<ItemTask> mTaskList = new LinkedList<>();
            tmpTask = null;
            for (ItemTask task : indexedTask) {
                if (MultiRangeState.Parent == task.multiRangeState) {
                    if (null != tmpTask) {
                        if (mTaskList.size() > 0) {
                            tmpTask.multiChildTasks = mTaskList.toArray(new ItemTask[0]);
                            tmpTask.multiRange = getRange(tmpTask);
                        } else {
                            // A parent that collected no children reverts to None instead of being
                            // wrapped.
                            tmpTask.multiRangeState = MultiRangeState.None;
                        }
                    }
                    mTaskList.clear();
                    mTaskList = new LinkedList<>();
                    tmpTask = task;
                } else if (MultiRangeState.Child == task.multiRangeState) {
                    mTaskList.add(task);
                }
            }
            // Closes the final group, which has no following Parent to trigger the assignment
            // above.
            if (null != tmpTask) {
                if (mTaskList.size() > 0) {
                    tmpTask.multiChildTasks = mTaskList.toArray(new ItemTask[0]);
                    tmpTask.multiRange = getRange(tmpTask);
                } else {
                    tmpTask.multiRangeState = MultiRangeState.None;
                }
            }
        }
        ListIterator<ItemTask> iterator = tasks.listIterator();
        while (iterator.hasNext()) {
            ItemTask task = iterator.next();
            if (MultiRangeState.Parent == task.multiRangeState) {
                iterator.set(new MultiRangeItemTask(task));
            }
        }
    }
}
