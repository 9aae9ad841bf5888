package com.oblanor.android.microloan.eventbus;

/**
 * The name the region loader posts through; it is the one EventBus.
 */
public class EventDispatcher {
    public static EventBus getInstance() {
        return EventBus.getInstance();
    }
}
