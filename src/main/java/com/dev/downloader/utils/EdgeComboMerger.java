/*
 * Groups small files of a patch-type GroupTask that share a host into combined "edgecombo"
 * requests, so several files download through one URL. process filters eligible tasks, splits them
 * by host prefix and sorts each host group by simpleHashCode. It then walks each group, cutting it
 * into batches bounded by a file count, a byte total and a URL length. Each batch of two or more
 * becomes an EdgeComboItemTask that takes the batch's first slot in the task list; the other
 * members stay in the list marked Child. cnt and totals are static counters, reset on each call
 * and used only for the closing log line.
 */
package com.dev.downloader.utils;

import com.dev.downloader.constant.MultiRangeState;
import com.dev.downloader.model.BaseModel;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.task.EdgeComboItemTask;
import com.dev.downloader.task.GroupTask;
import com.dev.downloader.task.ItemTask;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class EdgeComboMerger {
    private static final String TAG = EdgeComboMerger.class.getSimpleName();
    private static final String STUPID_PATTERN = "://";
    /**
     * Length cap, in characters, on the combined URL; a file whose suffix would push past it
     * starts a new batch.
     */
    private static final int MAX_URL_LENGTH = 4096;
    /**
     * Caps a batch's byte budget at 4 * 1024 * 1024 = 4194304 bytes, whatever mergemax says.
     */
    private static final int MAX_SIZE_LIMIT = 4 * 1024 * 1024;
    private static int cnt = 0;
    private static long totals = 0L;

    /**
     * Maximum number of files per batch, taken directly from the base's mergefile.
     */
    private static int getCntLimit(GroupTask task) {
        return task.base.mergefile;
    }

    private static int getSizeLimit(GroupTask task) {
        return Math.min(task.base.mergemax, MAX_SIZE_LIMIT);
    }

    /**
     * @param listGroup ItemTask's url-like, e.g.
     *                  <p>
     *                  {host}/a.mp3
     *                  {host}/b.mp3
     *                  {host}/c.mp3
     *                  {host}/d.mp3
     *                  {host}/e.mp3
     *                  <p>
     *                  cntLimit=2
     *                  sizeLimit=1M -> sum(size(a.mp3), size(b.mp3)) < sizeLimit
     * @param prefixUrl will be {host}/edgecombo?a.mp3&b.mp3
     */
    private static void markGroup(List<ItemTask> listGroup, String prefixUrl, long sizeLimit, HashMap<ItemTask, EdgeComboItemTask> map) {
        // Batches of fewer than two are ignored. Callers pass the batch's summed file sizes as
        // sizeLimit, so totals accumulates merged bytes rather than configured limits.
        if (null != listGroup && 2 <= listGroup.size()) {
            ++cnt;
            totals += sizeLimit;

            ItemTask analysisItemTask = listGroup.get(0);
            // The first task is marked Child too, because the combined task takes its slot and
            // carries the whole batch.
            analysisItemTask.multiRangeState = MultiRangeState.Child;
            // The combined file sits beside the first task's file and is named by the hex hash of
            // the combined URL.
            String path = new File(new File(analysisItemTask.downFile.filepath).getParentFile(),
                    Integer.toHexString(prefixUrl.hashCode())).getPath();

            DownFile downFile = DownFile.newInstance(analysisItemTask.downFile.base,
                    new String[]{
                            prefixUrl,
                            "-1",
                            "-1",
                            sizeLimit + "",
                            "NotMD5",
                            path});
            downFile.targeturl = prefixUrl;
            EdgeComboItemTask edgeComboItemTask = new EdgeComboItemTask(analysisItemTask, downFile, listGroup.toArray(new ItemTask[0]));

            // Keyed by the first task so that the final pass can swap it for the combined task.
            map.put(analysisItemTask, edgeComboItemTask);
        }
    }

    public static void process(GroupTask task) {
        BaseModel base = task.base;

        // Only patch-type, disk-based, merge-enabled bases with a positive file count go on;
        // otherwise the task list is left untouched.
        if (!base.isPatchType()) return;         // 目前仅对patch_type业务支持
        if (base.rammode) return;                // 排除内存下载
        if (!base.mergemode) return;             // 排除全部
        if (base.mergefile <= 0) return;         // 排除全部

        // The counters are static, so they must be reset on each call.
        cnt = 0; totals = 0;
        int sizeLimit = getSizeLimit(task);      // size动态策略
        int cntLimit = getCntLimit(task);        // cnt动态策略

        List<ItemTask> itemTasks = task.itemTasks;
        List<ItemTask> listReferenceGroup = new LinkedList<>();
        for (ItemTask itemTask : itemTasks) {
            long size = itemTask.downFile.size();

            // A task is left out when its file already has a length and is not renewed, when it
            // uses first/last handling, when it reaches the size limit, or when it has no positive
            // size.
            boolean hasAheadSize = (itemTask.downFile.fmFileLength() > 0 && !itemTask.downFile.isRenew())
                    || itemTask.downFile.isFirstLastType()
                    || size >= sizeLimit;                // 大文件无需合并
            if (!hasAheadSize && (0 < size)) listReferenceGroup.add(itemTask);
        }
        if (listReferenceGroup.isEmpty())
            LogUtil.w(TAG, "no valid item for edge combo mode");
        else {
            Map<String, List<ItemTask>> fixedTasksGroup = new HashMap<>();

            // prepare, 按照host重新拆分group集合
            Comparator<ItemTask> comparator = new Comparator<ItemTask>() {
                @Override
                public int compare(ItemTask a, ItemTask b) {
                    int hashA = a.downFile.simpleHashCode();
                    int hashB = b.downFile.simpleHashCode();

                    return hashA < hashB ? -1 : (hashA == hashB ? 0 : 1);
                }
            };

            for (ItemTask itemTask : listReferenceGroup) {
                String string = stupidGetHost(itemTask.downFile.targeturl);
                List<ItemTask> listGroup = fixedTasksGroup.get(string);

                if (null == listGroup) {
                    listGroup = new LinkedList<>();
                    fixedTasksGroup.put(string, listGroup);
                }

                listGroup.add(itemTask);
            }

            Collection<List<ItemTask>> tasksGroup = fixedTasksGroup.values();
            // Groups of one are left unsorted, and the loop below never batches them.
            for (List<ItemTask> itemTasksGroup : tasksGroup)
                if (1 < itemTasksGroup.size())
                    Collections.sort(itemTasksGroup, comparator);

            // core
            long sizeLimitDecreasing = 0;
            int cntLimitDecreasing = 0;
            HashMap<ItemTask, EdgeComboItemTask> listIdaItemTaskMap = new HashMap<>();
            List<ItemTask> listAdaItemTask = null;
            StringBuilder sbAdaUrl = null;

            for (Map.Entry<String, List<ItemTask>> entry : fixedTasksGroup.entrySet()) {
                String code = entry.getKey();
                List<ItemTask> itemTasksGroup = entry.getValue();

                if (1 < itemTasksGroup.size())
                    for (ItemTask itemTask : itemTasksGroup) {
                        long size = itemTask.downFile.size();

                        String fileSuffix = itemTask.downFile.targeturl.replace(code, "");
                        // A new batch opens when the file doesn't fit the remaining bytes, the
                        // file count is used up, or the URL would exceed MAX_URL_LENGTH. With
                        // sizeLimit 1000, cntLimit 3 and sizes 300, 400, 200, 500, the budget runs
                        // 1000→700→300→100 and the count 3→0, so the first three form one batch
                        // and 500 opens the next.
                        boolean isParent = size >= sizeLimitDecreasing || 0 >= cntLimitDecreasing
                                || sbAdaUrl.length() + fileSuffix.length() > MAX_URL_LENGTH;

                        if (isParent) {
                            // Closes the previous batch: a lone file reverts to None; otherwise
                            // sizeLimit minus the remainder, the bytes spent, becomes the batch
                            // size.
                            if (null != listAdaItemTask) {
                                if (1 == listAdaItemTask.size())
                                    listAdaItemTask.get(0).multiRangeState = MultiRangeState.None;
                                else {
                                    markGroup(listAdaItemTask, sbAdaUrl.toString(),
                                            sizeLimit - sizeLimitDecreasing, listIdaItemTaskMap);
                                }
                            }

                            cntLimitDecreasing = cntLimit;
                            sizeLimitDecreasing = sizeLimit;

                            listAdaItemTask = new LinkedList<>();
                            sbAdaUrl = new StringBuilder();

                            // The combined URL is the host prefix, then "edgecombo?", then the
                            // file suffixes joined by "&".
                            sbAdaUrl.append(code).append("edgecombo?");
                        }

                        itemTask.multiRangeState = isParent ? MultiRangeState.Parent : MultiRangeState.Child;
                        sizeLimitDecreasing -= size;
                        --cntLimitDecreasing;
                        sbAdaUrl.append(isParent ? "" : "&").append(fileSuffix);
                        listAdaItemTask.add(itemTask);
                    }

                // Closes the host's last open batch with the same rule.
                if (null != listAdaItemTask) {
                    if (1 == listAdaItemTask.size())
                        listAdaItemTask.get(0).multiRangeState = MultiRangeState.None;
                    else {
                        markGroup(listAdaItemTask, sbAdaUrl.toString(),
                                sizeLimit - sizeLimitDecreasing, listIdaItemTaskMap);
                    }
                }

                // A zero byte budget forces the next host's first file to open a fresh batch,
                // since size >= 0 always holds; that is why cntLimitDecreasing needs no reset.
                sizeLimitDecreasing = 0; // 清零
                listAdaItemTask = null;
                sbAdaUrl = null;
            }

            // handle. 集合中的每个对象检测替换
            ListIterator<ItemTask> it = itemTasks.listIterator();
            while (it.hasNext()) {
                ItemTask orgin = it.next();

                EdgeComboItemTask target = listIdaItemTaskMap.get(orgin);
                if (null != target) it.set(target);
            }

            // Logs the batch count, the total merged bytes and their average, avoiding division by
            // zero when there are no batches.
            LogUtil.e(TAG, cnt + ", " + totals + ", " + (cnt > 0 ? totals / cnt : 0));
        }
    }

    /**
     * Reorders the list by alternating front and back: a, b, c, d, e becomes a, e, b, d, c.
     */
    private static void process(List<ItemTask> listGroup) {
        List<ItemTask> groupTmp = new LinkedList<>(listGroup);
        listGroup.clear();

        ListIterator<ItemTask> headItr = groupTmp.listIterator();
        ListIterator<ItemTask> footItr = groupTmp.listIterator(groupTmp.size());
        while (listGroup.size() < groupTmp.size()) // 奇偶遍历
            listGroup.add(0 == (listGroup.size() & 1) ? headItr.next() : footItr.previous());

        groupTmp.clear();
    }

    /**
     * A URL without "://", or with no slash after the host, is returned whole.
     */
    private static String stupidGetHost(String url) {
        int iqu1 = url.indexOf(STUPID_PATTERN);
        if (0 <= iqu1) {
            int idu1 = iqu1 + STUPID_PATTERN.length();
            int idu2 = url.indexOf("/", idu1 + 1);

            url = 0 <= idu2 ? url.substring(0, idu2 + 1) : url;
        }

        return url;
    }
}
