/*
 * Moves cached event records from the pair's EventDatabase to the server in batches and keeps the
 * cache within the limits set by ClientConfig. uploadLogs checks Wi-Fi if asked, drops expired
 * records, queries up to maxItemsOneRound records, and sends them in chunks of uploadBatch. Each
 * chunk is deleted only after its request returns without an exception. saveEvent inserts a record
 * and trims the cache to maxCacheItems. uploadLogs, uploadLogsAsync and saveEvent hold the
 * class-level lock, so they run one at a time; isCacheEmpty and removeEventTypes do not take it.
 */
package com.netease.mcount.tracker;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mcount.device.MCountUtils;
import com.netease.mcount.report.EventRecord;
import com.netease.mcount.storage.sqlite.EventDatabase;
import com.netease.mcount.upload.ApiCallException;
import com.netease.mcount.upload.EventUploadRequest;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class LogUploader {

    public static void uploadLogs(final Context context, final String appKey, final String channel, final boolean wifiOnly) {
        synchronized (LogUploader.class) {
            if (wifiOnly && !MCountUtils.isWifiNetwork(context)) {
                MCountUtils.logDebug(appKey, channel, "logs can only be uploaded in wifi.");
                return;
            }

            // expireTime is in seconds and the 1000L makes the product a long millisecond count.
            // Example: expireTime 86400 deletes records older than the corrected time minus
            // 86,400,000 ms.
            EventDatabase.getInstance(context, appKey, channel).deleteEventsBefore(MCountUtils.getCorrectedTime() - ConfigManager.getInstance(appKey, channel).getConfig(context).expireTime * 1000L);

            List<EventRecord> events = EventDatabase.getInstance(context, appKey, channel).queryEvents(ConfigManager.getInstance(appKey, channel).getConfig(context).maxItemsOneRound);
            // When the query returns nothing, the whole table is cleared so no leftover rows
            // remain before returning.
            if (events == null || events.size() == 0) {
                EventDatabase.getInstance(context, appKey, channel).deleteAllEvents();
                return;
            }

            List<EventRecord> partial;
            final int size = events.size();
            final int batchSize = ConfigManager.getInstance(appKey, channel).getConfig(context).uploadBatch;
            // Example: 25 events with uploadBatch 10 send [0,10), [10,20) and [20,25). The step
            // expects uploadBatch to be positive.
            for (int start = 0; start < size; start = start + batchSize) {
                try {
                    int end = start + batchSize;
                    partial = events.subList(start, Math.min(end, size));
                    // When a chunk fails with ApiCallException, its records are not deleted, so a
                    // later round sends them again; the loop then moves on to the next chunk.
                    new EventUploadRequest(context, appKey, channel).setEvents(partial);
                    EventDatabase.getInstance(context, appKey, channel).deleteEvents(partial);
                } catch (ApiCallException e) {
                    //上传失败，不做删除
                    MCountUtils.logDebug(appKey, channel, "uploadLogs: ApiCallException: " + e.getErrorInfo());
                } catch (Exception e) {
                    MCountUtils.logException(e);
                }
            }
        }
    }

    public static void uploadLogsAsync(ExecutorService executorService, final Context context, final String appKey, final String channel, final boolean wifiOnly) {
        // The lock is held only while the task is submitted; the task takes it again inside
        // uploadLogs when the executor runs it. A null executor means nothing is submitted.
        synchronized (LogUploader.class) {
            Runnable uploadTask = new Runnable() {
                @Override
                public void run() {
                    uploadLogs(context, appKey, channel, wifiOnly);
                }
            };
            if (executorService != null) {
                executorService.submit(uploadTask);
            }
        }
    }

    public static boolean isCacheEmpty(Context context, String appKey, String channel) {
        // True when the stored count is zero or below.
        return EventDatabase.getInstance(context, appKey, channel).getEventCount() <= 0;
    }

    public static boolean saveEvent(final Context context, final String appKey, final String channel, EventRecord record) {
        synchronized (LogUploader.class) {
            boolean result = false;
            try {
                EventDatabase.getInstance(context, appKey, channel).insertEvent(record);
                // 超出上限的事件数
                long overflow = EventDatabase.getInstance(context, appKey, channel).getEventCount() - ConfigManager.getInstance(appKey, channel).getConfig(context).maxCacheItems;
                if (overflow > 0) {
                    EventDatabase.getInstance(context, appKey, channel).trimEvents(overflow);
                }
                // Set only after the insert and any trim succeed; any exception is logged and the
                // method returns false.
                result = true;
            } catch (Exception e) {
                MCountUtils.logException(e);
            }
            return result;
        }
    }

    public static void removeEventTypes(Context context, String appKey, String channel) {
        ClientConfig config = ConfigManager.getInstance(appKey, channel).getConfig(context);
        // A disabled config wipes the whole cache. Otherwise only expired records and records
        // whose key is listed in excludeKeys are removed, and null or empty entries in that list
        // are skipped.
        if (!config.enabled) {
            EventDatabase.getInstance(context, appKey, channel).deleteAllEvents();
        } else {
            EventDatabase.getInstance(context, appKey, channel).deleteEventsBefore(MCountUtils.getCorrectedTime() - config.expireTime * 1000L);
            List<String> eventTypes = config.excludeKeys;
            if (eventTypes != null && !eventTypes.isEmpty()) {
                for (String eventType : eventTypes) {
                    if (!TextUtils.isEmpty(eventType)) {
                        EventDatabase.getInstance(context, appKey, channel).deleteEventsByKey(eventType);
                    }
                }
            }
        }
    }
}
