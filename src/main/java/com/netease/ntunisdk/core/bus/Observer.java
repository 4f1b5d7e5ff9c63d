/*
 * A single callback method; the event arrives as Object, so implementations must cast it.
 */
package com.netease.ntunisdk.core.bus;

/**
 * Receives the events posted to EventBus under the name it is registered for.
 */
public interface Observer {
    void onEvent(Object event);
}
