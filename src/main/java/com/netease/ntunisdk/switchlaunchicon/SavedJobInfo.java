/*
 * Holds the icon name and trigger time that loadJobInfo reads from prefs.
 */
package com.netease.ntunisdk.switchlaunchicon;

public class SavedJobInfo {
    public String iconName;
    public long triggerTime;
}
