/*
 * Stand-in for the maker's analytics SDK default event hook (com.xiaomi.onetrack.DefaultEventHook):
 * no event is a custom DAU or recommend event unless a subclass says so.
 */
package com.xiaomi.onetrack;

public class DefaultEventHook implements OneTrack.IEventHook {
    @Override
    public boolean isCustomDauEvent(String eventName) {
        return false;
    }

    @Override
    public boolean isRecommendEvent(String eventName) {
        return false;
    }
}
