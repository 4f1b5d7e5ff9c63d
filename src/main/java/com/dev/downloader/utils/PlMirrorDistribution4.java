/*
 * Assigns each download file a mirror index so that files are spread over the configured mirror
 * items in proportion to each item's score. distribute picks the patch or list path from the
 * group's base model, and both paths hand matching tasks to process. The patch path runs process
 * once per mirror unit and then splits files larger than the configured threshold.
 * distribute4Append handles a single appended task by taking ConfigModel2.pickHighest over the
 * item array that applies to it. process skips files whose index is already set, so when tags
 * overlap, a unit processed earlier keeps its files.
 */
package com.dev.downloader.utils;

import com.dev.downloader.model.BaseModel;
import com.dev.downloader.model.ConfigModel2;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.task.GroupTask;
import com.dev.downloader.task.ItemTask;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PlMirrorDistribution4 {

    /**
     * Returns true only when str contains every tag. An empty tag list returns true.
     */
    private static boolean contains(String str, String... tags) {
        boolean all = true;
        for (String tag : tags) {
            if (!str.contains(tag)) {
                all = false;
                break;
            }
        }
        return all;
    }

    public static void distribute(GroupTask task) {
        BaseModel baseModel = task.base;
        if (baseModel.isPatchType()) {
            distributePatch(task);
        } else if (baseModel.isListType()) {
            distributeList(task);
        }
    }

    public static void distribute4Append(ItemTask task) {
        BaseModel baseModel = task.downFile.base;
        ConfigModel2 config = baseModel.config;
        if (config != null && config.mirror != null) {
            ConfigModel2.Mirror.Item[] array = null;
            if (baseModel.isPatchType()) {
                for (ConfigModel2.Mirror.Unit unit : config.mirror.units) {
                    // A later matching unit overwrites array, so the last unit whose tag and
                    // project id both appear in the URL decides the items.
                    if (contains(task.downFile.targeturl, unit.tag, config.projectid)) {
                        array = unit.items;
                    }
                }
            } else if (baseModel.isListType()) {
                array = config.mirror.updateUnit.items;
            }
            if (array != null) {
                task.downFile.setMirrorIndex(ConfigModel2.pickHighest(array));
            }
        }
    }

    private static void distributeList(GroupTask task) {
        ConfigModel2 config = task.base.config;
        if (config != null) {
            ConfigModel2.Mirror mirror = config.mirror;
            if (mirror != null) {
                process(task.itemTasks, mirror.updateUnit.items, mirror.updateUnit.tag, config.projectid);
            }
        }
    }

    private static void distributePatch(GroupTask task) {
        ConfigModel2 config = task.base.config;
        if (config != null) {
            ConfigModel2.Mirror mirror = config.mirror;
            if (mirror != null) {
                List<ItemTask> itemTasks = task.itemTasks;
                for (ConfigModel2.Mirror.Unit unit : mirror.units) {
                    process(itemTasks, unit.items, unit.tag, config.projectid);
                }
                // Splitting runs after every unit has assigned its mirrors, and it uses the same
                // size() value that the sort in process uses.
                for (ItemTask tmp : itemTasks) {
                    long size = tmp.downFile.size();
                    if (size > config.fileSplit.threshold) {
                        tmp.split(size);
                    }
                }
            }
        }
    }

    /**
     * Gives each still-unassigned file whose URL contains all tags an item index: the largest
     * files go to the lowest indexes, and the rest go to the last item.
     */
    private static void process(List<ItemTask> itemTasks, ConfigModel2.Mirror.Item[] items, String... tags) {
        if (items == null || items.length == 0) {
            return;
        }
        LinkedList<DownFile> downFiles = new LinkedList<>();
        for (ItemTask itemTask : itemTasks) {
            // A negative mirror index marks a file as unassigned. Files placed by an earlier call
            // are left alone.
            if (contains(itemTask.downFile.targeturl, tags) && itemTask.downFile.getMirrorIndex() < 0) {
                downFiles.add(itemTask.downFile);
            }
        }
        if (downFiles.isEmpty()) {
            return;
        }
        int count = 0;
        for (ConfigModel2.Mirror.Item item : items) {
            count += item.score;
        }
        // A total score of zero or less would make the quota division meaningless, so nothing is
        // assigned.
        if (count <= 0) {
            return;
        }
        int[] limits = new int[items.length];
        int num = downFiles.size();
        for (int i = 0; i != limits.length; ++i) {
            // Integer division floors each quota. With 7 files and scores 5, 3 and 2 (total 10),
            // the quotas are 3, 2 and 1.
            limits[i] = num * items[i].score / count;
        }

        // Sorts in descending size order, so the first items receive the largest files.
        Collections.sort(downFiles, new Comparator<DownFile>() {
            @Override
            public int compare(DownFile lhs, DownFile rhs) {
                return rhs.size() == lhs.size() ? 0 : (rhs.size() > lhs.size() ? 1 : -1);
            }
        });

        // Item 0 is skipped when its quota is zero, and the last item is never filled here. An
        // item with a zero quota at index 1 or above still gets one file, because the count is
        // checked only after a file has been assigned. In the 5/3/2 example, item 0 takes the 3
        // largest files, item 1 takes the next 2, and 2 files are left.
        int idx = limits[0] > 0 ? 0 : 1;
        for (; idx < limits.length - 1; ++idx) {
            for (Iterator<DownFile> iter = downFiles.iterator(); iter.hasNext(); ) {
                DownFile downFile = iter.next();
                downFile.setMirrorIndex((short) idx);
                limits[idx]--;
                iter.remove();
                if (limits[idx] <= 0) {
                    break;
                }
            }
        }

        // 兜-1
        boolean isOnlyOne = 1 == downFiles.size();
        // Files that are left go to the last item, or to item 0 when exactly one remains. In the
        // example, the last 2 files get index 2.
        for (DownFile downFile : downFiles) {
            if (downFile.getMirrorIndex() < 0) {
                downFile.setMirrorIndex((short) (isOnlyOne ? 0 : limits.length - 1));
            }
        }
        downFiles.clear();

    }

}
