/*
 * Holds one integer event type, readable through the getter and setter or directly, since the
 * field is public.
 */
package com.zalmeren.fClass.ui.evbus;

public class RefreshCommentEvent {

    public int eventType;

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }
}
