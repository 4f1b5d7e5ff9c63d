package com.netease.mcount.listener;

/**
 * Hears the clicks and focus changes of hooked views.
 */
public interface ViewEventListener extends ClickInterceptor, FocusInterceptor {
}
