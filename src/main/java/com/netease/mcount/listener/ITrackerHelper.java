/*
 * Implemented per activity, so the click tracker can route its clicks to an agent and label them
 * without knowing the activity class.
 */
package com.netease.mcount.listener;

import android.content.Context;

import java.util.Map;

/**
 * Tells the click tracker about one activity: which agent (app key, lib tag) tracks it, whether it
 * is ignored, its page name and page properties.
 */
public interface ITrackerHelper {
    String getAppKey();

    String getLibTag();

    boolean isIgnored();

    String getTrackName(Context context);

    Map<String, Object> getTrackProperties(Context context);
}
