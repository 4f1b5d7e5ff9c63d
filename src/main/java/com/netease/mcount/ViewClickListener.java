/*
 * The interface through which resolved clicks reach the host, one call per click.
 */
package com.netease.mcount;

import java.util.Map;

/**
 * Hears the clicks the tracker resolves: the page's track name, the click name and the page's
 * track properties.
 */
public interface ViewClickListener {
    void onViewClicked(String pageName, String widgetName, Map<String, Object> otherInfo);
}
