/*
 * Accepts download jobs as JSON and runs at most one at a time on the worker thread. process only
 * posts the work. Parsing, applying options, queueing and starting all happen on the worker, so
 * queue and running are only touched there. next() pulls jobs off the queue until one is actually
 * running. When that job ends, its callback posts back to the worker to clear running and pull
 * again. init performs the shared one-time setup and schedules a resend of stored reports on the
 * logger thread.
 */
package com.dev.downloader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.dev.downloader.adapter.CancelCallbackAdapter;
import com.dev.downloader.callback.DownloadJobCallback;
import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.model.GlobalOptions;
import com.dev.downloader.model.ReportInfo;
import com.dev.downloader.model.SessionId;
import com.dev.downloader.model.SpeedStatistics;
import com.dev.downloader.model.SubStore;
import com.dev.downloader.task.GroupTask;
import com.dev.downloader.task.ReportTask;
import com.dev.downloader.thread.Worker;
import com.dev.downloader.utils.ConnectivityUtil;
import com.dev.downloader.utils.ContextRef;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.SpUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * The downloader's entry point. Jobs are queued by priority (higher first), then by arrival, and
 * run one at a time on the worker thread. A call whose JSON has "options" applies them; without
 * "downfile" or "downlist" it is an options call only and is answered with the current options.
 */
public class DownloadManager {
    private static final String TAG = DownloadManager.class.getSimpleName();
    /**
     * Passed to GroupTask.check as the limit for the job's file list.
     */
    private static final int PKG_LIMIT_SIZE = 10000;

    /**
     * Guarded by the synchronized init, so the one-time setup runs once per process.
     */
    private static boolean inited = false;
    private static volatile boolean debug = false;
    /**
     * Volatile because getCurrentSessionId may read it from any thread, while only the worker
     * thread replaces it when a job starts.
     */
    private static volatile SessionId sessionId = SessionId.newInstance();

    /**
     * Kept sorted by priority, highest first, and first-come order among equal priorities.
     */
    private static final List<SubStore> queue = new LinkedList<>();
    private static GroupTask running;

    public static void init(Context context) {
        init(context, false);
    }

    /**
     * debugOn can turn debug on but never off again.
     */
    public static synchronized void init(Context context, boolean debugOn) {
        if (debugOn) {
            debug = true;
        }
        ContextRef.getInstance(context);
        Context ctx = ContextRef.getInstance(null).get();
        // On repeated calls the one-time setup is skipped; only the debug logging switch is
        // applied.
        if (!inited) {
            inited = true;
            SpUtil.init(ctx);
            LogUtil.init(ctx);
            GlobalOptions.init(ctx);
            ConnectivityUtil.init(ctx);
            SpeedStatistics.init();
            // Runs on the logger thread, so init does not wait for any network posts.
            Worker.getLoggerInstance().post(DownloadManager::resendReports);
        } else if (debugOn) {
            LogUtil.setLFOpen();
        }
    }

    public static boolean debugOpen() {
        return debug;
    }

    public static String getCurrentSessionId() {
        return sessionId.value();
    }

    /**
     * Failed report posts, then the in-progress reports that a killed process left behind.
     */
    private static void resendReports() {
        ReportTask.resendAll();
        // ids holds the entries still pending. The loop walks a second idToSet result, so removals
        // go only to ids.
        Set<String> ids = ReportInfo.idToSet(SpUtil.getString(ReportInfo.KEY_STORE_IDS, ""));
        for (String id : ReportInfo.idToSet(SpUtil.getString(ReportInfo.KEY_STORE_IDS, ""))) {
            String s = SpUtil.getString(id, null);
            // An id is dropped when its stored entry is missing or empty, or when resend of its
            // Base64-decoded report returns true. The id list is rewritten after each drop, not
            // once at the end.
            if (TextUtils.isEmpty(s) || ReportTask.resend(new String(Base64.decode(s, Base64.NO_WRAP)))) {
                ids.remove(id);
                SpUtil.append(id, null, ReportInfo.KEY_STORE_IDS, ReportInfo.idToString(ids));
            }
        }
    }

    public static void process(final String json, final DownloadJobCallback callback) {
        // Returns at once. Parsing and any callback happen later on the worker thread.
        Worker.getWorkerInstance().post(() -> processOnWorker(json, callback));
    }

    private static void processOnWorker(String text, DownloadJobCallback callback) {
        JSONObject json;
        try {
            json = new JSONObject(text);
        } catch (Exception e) {
            LogUtil.e(TAG, "process: " + e);
            // Unparseable text gets an InvalidParams event with empty ids.
            CancelCallbackAdapter.callbackState(new JSONObject(), callback, ErrorState.InvalidParams);
            return;
        }
        // Options are applied even when the same call also carries a job. If applying them fails,
        // the error is logged and the job is still queued.
        if (json.has("options")) {
            try {
                GlobalOptions.set(json);
                // An options-only call is answered with onFinish and queues nothing.
                if (!json.has("downfile") && !json.has("downlist")) {
                    JSONObject r = new JSONObject();
                    GlobalOptions.get(r);
                    if (callback != null) {
                        callback.onFinish(r);
                    }
                    return;
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "options: " + e);
            }
        }
        SubStore sub = new SubStore(json, callback);
        // Inserted after every job of equal or higher priority. For example, with queued
        // priorities [5,5,3], a new 5 passes both 5s, stops at the 3 with i=2, and goes in at
        // index 2.
        int i = 0;
        for (SubStore s : queue) {
            if (sub.priority > s.priority) {
                break;
            }
            ++i;
        }
        queue.add(i, sub);
        next();
    }

    private static void next() {
        // Jobs that fail to build or to pass check are answered and skipped. One bad job therefore
        // never stalls the rest of the queue.
        while (running == null && !queue.isEmpty()) {
            SubStore sub = queue.remove(0);
            JSONObject json = sub.jsonObject;
            DownloadJobCallback cb = sub.callback;
            sub.erase();
            GroupTask group;
            // The end callback needs the group, but the group does not exist until the constructor
            // returns. The one-element array lets the lambda read it afterwards.
            final GroupTask[] ended = new GroupTask[1];
            try {
                group = ended[0] = new GroupTask(json, cb, () -> onGroupEnd(ended[0]));
            } catch (Exception e) {
                LogUtil.e(TAG, "new job: " + e);
                CancelCallbackAdapter.callbackState(json, cb, ErrorState.InvalidParams);
                continue;
            }
            // A job that fails check is answered without being started. running stays null, so the
            // loop moves on.
            String err = group.check(json, PKG_LIMIT_SIZE);
            if (err != null) {
                group.answer(ErrorState.InvalidParams, err);
                continue;
            }
            // The session id changes only when a job actually starts.
            sessionId = group.sessionId;
            running = group;
            try {
                // If start ends the job at once, onGroupEnd only posts. running is therefore
                // cleared after this loop iteration, not inside it.
                group.start();
            } catch (RuntimeException e) {
                // the worker thread must live on for the next jobs
                LogUtil.e(TAG, "job failed: " + e);
                group.answer(ErrorState.JobFailDone, "" + e);
                // Clearing running lets the loop take the next job immediately.
                running = null;
            }
        }
    }

    private static void onGroupEnd(final GroupTask group) {
        Worker.getWorkerInstance().post(() -> {
            // The identity check ignores an end signal from a group that is no longer the running
            // one, for example a group already cleared after start threw.
            if (running == group) {
                running = null;
                next();
            }
        });
    }

    /**
     * Clears the queue (each queued job gets its cancel event) and cancels the running job. The
     * callback hears of each, or that there was nothing to cancel.
     */
    public static void cancelAll(final DownloadJobCallback callback) {
        // The callback may hear two events: one for the queue, and one for the running job.
        Worker.getWorkerInstance().post(() -> {
            if (queue.isEmpty()) {
                CancelCallbackAdapter.callbackState(new JSONObject(), callback, ErrorState.Cancel_But_No_Waiting);
            } else {
                while (!queue.isEmpty()) {
                    queue.remove(0).cancel();
                }
                CancelCallbackAdapter.callbackState(new JSONObject(), callback, ErrorState.JobQueueClear);
            }
            GroupTask group = running;
            if (group == null) {
                CancelCallbackAdapter.callbackState(new JSONObject(), callback, ErrorState.Cancel_But_No_Downloading);
            } else {
                JSONObject ids = new JSONObject();
                try {
                    // If putting the ids fails, the event is still sent, with whatever ids were
                    // added.
                    ids.put("downloadid", group.base.downloadid);
                    ids.put("orbitid", group.orbitId.value());
                } catch (Exception ignored) {
                }
                // The group's own end then posts onGroupEnd, which finds the queue already empty.
                group.cancel();
                CancelCallbackAdapter.callbackState(ids, callback, ErrorState.Cancel);
            }
        });
    }
}
