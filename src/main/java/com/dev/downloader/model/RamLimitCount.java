/*
 * Estimates the peak memory a group of downloads needs as the largest sum of threadnum consecutive
 * positive file sizes. check compares that peak with base.ramlimit. Both constructors feed sizes
 * through update in list order.
 */
package com.dev.downloader.model;

import com.dev.downloader.task.GroupTask;
import com.dev.downloader.task.ItemTask;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class RamLimitCount {
    private BaseModel base;

    private final Queue<Long> cache = new LinkedList<>();
    private long accumulate = 0;  // 当前队列的累加值
    private long max   = 0;  // 计算一组文件的最大需要内存容量

    public RamLimitCount(BaseModel base, List<DownFile> fileList) {
        this.base = base;
        for (DownFile df : fileList) {
            long size = df.size();
            if (size > 0) {
                update(size);
            }
        }
    }

    public RamLimitCount(GroupTask task) {
        this.base = task.base;
        for (ItemTask itemTask : task.itemTasks) {
            long size = itemTask.downFile.size();
            if (size > 0) {
                update(size);
            }
        }
    }

    // 计算获取最大占用内存
    private long get() {
        return max;
    }

    // threadnum 为 size 维度，cache 缓存 size 的具体值，然后 max 取较大值，并进行 ramlimit 的判断
    public RamLimitCount update(long len) {
        if (len > 0) {
            cache.offer(len);
            accumulate += len;

            if (cache.size() > base.threadnum) {
                Long temp = cache.poll();
                if (null != temp) {
                    accumulate -= temp.longValue();
                }
            }

            max = Math.max(accumulate, max);
        }

        return this;
    }

    /**
     * An empty file list leaves the peak at 0, so the check passes whenever ramlimit is at least
     * 0.
     */
    public boolean check() {

        // TODO 计算绑定的线程数，offer host 个数 * size，poll 一个的逻辑如上

        return base.ramlimit >= get();
    }
}
