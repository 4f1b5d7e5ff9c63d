/*
 * Finds items whose files are already fully on disk, so they can finish without any network work.
 * Jobs that renew, are list type or use RAM mode are never checked. check walks the group's items,
 * counts each finished one in the report, marks it as served from disk and completes it through
 * taskAlreadyDone. The shared single-thread executor runs such checks in order, and cancel stops
 * the walk between items.
 */
package com.dev.downloader.task;

import com.dev.downloader.constant.Via;
import com.dev.downloader.model.BaseModel;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.utils.Untitles;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocalFileCheckTask {
    public static final ExecutorService LocalFileCheckExecutor = Executors.newSingleThreadExecutor(Untitles.threadFactory("Orbit File Check"));
    /**
     * Read between items only, so an item already being handled still completes.
     */
    private boolean cancel = false;

    public static boolean checkDl(DownFile downfile) {
        BaseModel base = downfile.base;
        if (!base.isrenew && !base.isListType() && !base.rammode) {
            return downfile.dlFinished();
        } else {
            return false;
        }
    }

    public void cancel() {
        cancel = true;
    }

    public boolean check(GroupTask group) {
        boolean ret = false;
        BaseModel base = group.base;
        if (!base.isrenew && !base.isListType() && !base.rammode) {
            for (ItemTask task : group.itemTasks) {
                if (cancel) {
                    break;
                }
                DownFile file = task.downFile;
                if (file.dlFinished()) {
                    group.reportInfo.localCheckCnt++;
                    task.via = Via.Disk;
                    // When no size was known, the length of the finished file is used so that
                    // progress reads complete.
                    if (0 >= task.bytesTotal) {
                        task.bytesTotal = file.fmFileLength();
                    }
                    task.taskAlreadyDone();
                }
            }
            // True only when the report's count of local hits equals the number of items; a
            // cancelled walk usually falls short.
            if (group.itemTasks.size() == group.reportInfo.localCheckCnt) {
                ret = true;
            }
        }
        return ret;
    }


}
