/*
 * An item task's role in multi-range merging; only a Parent's request sends the merged Range.
 */
package com.dev.downloader.constant;

public enum MultiRangeState {
    None,
    Parent,
    Child
}
