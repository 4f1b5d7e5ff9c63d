package com.netease.mobile.link;

/**
 * Marks a page that hosts a web view.
 */
public interface LinkCallback {
}
