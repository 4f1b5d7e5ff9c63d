/*
 * Sends click events and shared user fields to an agent fetched from appKey and channel. A single
 * instance is made lazily under a class lock. trackClick takes the page name from a Context that
 * implements ITrackerHelper and passes it to logButtonClick, which drops events whose page or
 * button name is empty. setUserId edits a shared map of basic fields and resends the whole map to
 * the agent after each change.
 */
package com.netease.mobile.link;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mcount.MCountAgent;
import com.netease.mcount.listener.ITrackerHelper;

import java.util.HashMap;

public final class Analytics {

    public static Analytics instance;

    public String appKey;

    public String channel;

    public boolean enabled = false;

    public final HashMap<String, Object> basicEventInfo = new HashMap<String, Object>();

    public static Analytics getInstance() {
        synchronized (Analytics.class) {
            if (instance == null) {
                instance = new Analytics();
            }
            return instance;
        }
    }

    public final void trackClick(Context context, String buttonName) {
        if (context instanceof ITrackerHelper) {
            logButtonClick(context, ((ITrackerHelper) context).getTrackName(context), buttonName);
        }
    }

    public final void logButtonClick(Context context, String pageName, String buttonName) {
        if (TextUtils.isEmpty(pageName) || TextUtils.isEmpty(buttonName)) {
            return;
        }
        HashMap<String, Object> customMap = new HashMap<String, Object>();
        customMap.put("page_name", pageName);
        customMap.put("button_name", buttonName);
        getAgent().logEvent(context, "click", customMap);
    }

    /**
     * A null userId removes user_id rather than storing a null value. In both cases the full map
     * is pushed again, so earlier fields stay in place.
     */
    public final void setUserId(String userId) {
        synchronized (this) {
            if (userId != null) {
                basicEventInfo.put("user_id", userId);
                getAgent().setBasicEventInfoMap(basicEventInfo);
            } else {
                basicEventInfo.remove("user_id");
                getAgent().setBasicEventInfoMap(basicEventInfo);
            }
        }
    }

    /**
     * The agent is fetched again on every call from the current appKey and channel.
     */
    public final MCountAgent getAgent() {
        return MCountAgent.getInstance(appKey, channel);
    }

}
