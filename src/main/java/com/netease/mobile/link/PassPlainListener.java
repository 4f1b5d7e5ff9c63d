package com.netease.mobile.link;

/**
 * Marks a listener for the plain/password display state of an editor.
 */
public interface PassPlainListener {
}
