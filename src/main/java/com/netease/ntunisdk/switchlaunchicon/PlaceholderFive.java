/*
 * Declares an empty final class; it has no fields or methods.
 */
package com.netease.ntunisdk.switchlaunchicon;

public final class PlaceholderFive {
}
