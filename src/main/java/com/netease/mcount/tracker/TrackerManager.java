/*
 * Keeps one process-wide registry that links Activities to ITrackerHelper objects. getHelper
 * treats an Activity that implements the interface as its own helper; for other Activities it
 * looks up the helper registered by putHelper under the Activity's hashCode. Finishing Activities
 * are never registered and never resolved, and an entry stays until removeHelper is called for the
 * same Activity.
 */
package com.netease.mcount.tracker;

import android.app.Activity;
import android.content.Context;

import com.netease.mcount.device.MCountUtils;
import com.netease.mcount.listener.ITrackerHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TrackerManager {

    /**
     * Keyed by activity.hashCode(), so the map holds only Integer keys and helpers, not the
     * Activities.
     */
    private final Map<Integer, ITrackerHelper> trackerHelpers = new ConcurrentHashMap<>();

    private static volatile TrackerManager instance;

    private TrackerManager() {

    }

    /**
     * Double-checked lazy creation; the volatile field lets other threads see the fully built
     * instance.
     */
    public static TrackerManager getInstance() {
        if (instance == null) {
            synchronized (TrackerManager.class) {
                if (instance == null) {
                    instance = new TrackerManager();
                }
            }
        }
        return instance;
    }

    public ITrackerHelper getHelper(Context context) {
        ITrackerHelper trackerHelper = null;
        // Returns null for a non-Activity context, a finishing Activity, or an Activity with no
        // registered helper.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing()) {
                // An Activity that implements the interface is returned directly, even if a
                // different helper was registered for its hashCode.
                if (activity instanceof ITrackerHelper) {
                    trackerHelper = (ITrackerHelper) activity;
                } else {
                    trackerHelper = trackerHelpers.get(activity.hashCode());
                }
            }
        }
        return trackerHelper;
    }

    public void removeHelper(Activity activity) {
        if (activity != null) {
            Integer key = activity.hashCode();
            if (trackerHelpers.remove(key) != null) {
                MCountUtils.logMessage("ITrackerManager: removed: " + activity.getClass().getSimpleName() + " " + key);
            } else {
                MCountUtils.logMessage("ITrackerManager: not existed: " + activity.getClass().getSimpleName() + " " + key);
            }
        }
    }

    public void putHelper(Activity activity, ITrackerHelper trackerHelper) {
        if (activity != null) {
            // Requests for a finishing Activity or with a null helper are dropped without a log
            // message.
            if (!activity.isFinishing() && trackerHelper != null) {
                Integer key = activity.hashCode();
                if (trackerHelpers.containsKey(key)) {
                    MCountUtils.logMessage("ITrackerManager: updated: " + activity.getClass().getSimpleName() + " " + key);
                } else {
                    MCountUtils.logMessage("ITrackerManager: new: " + activity.getClass().getSimpleName() + " " + key);
                }
                // An existing entry under the same hashCode is replaced; the log above only tells
                // whether it was new or an update.
                trackerHelpers.put(key, trackerHelper);
            }
        }
    }

}
