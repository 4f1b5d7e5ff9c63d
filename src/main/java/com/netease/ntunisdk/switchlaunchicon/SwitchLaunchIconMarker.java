/*
 * Declares an empty final class with no members.
 */
package com.netease.ntunisdk.switchlaunchicon;

public final class SwitchLaunchIconMarker {
}
