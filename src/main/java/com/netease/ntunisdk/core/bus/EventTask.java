/*
 * Pairs an event name and payload with the observer meant to get them. The copy constructor lets
 * one posted event be duplicated for each observer.
 */
package com.netease.ntunisdk.core.bus;

/**
 * One posted event on its way to one observer.
 */
public class EventTask<T> {
    public final String eventName;
    public final T event;
    /**
     * Mutable and null until it is assigned; the copy constructor carries it over along with the
     * name and event.
     */
    public Observer observer;

    public EventTask(String eventName, T event) {
        this.eventName = eventName;
        this.event = event;
    }

    public EventTask(EventTask<T> other) {
        this(other.eventName, other.event);
        this.observer = other.observer;
    }

    @Override
    public String toString() {
        return "EventTask{" + eventName + ", " + event + "}";
    }
}
