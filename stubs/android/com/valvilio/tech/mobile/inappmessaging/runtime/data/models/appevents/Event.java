package com.valvilio.tech.mobile.inappmessaging.runtime.data.models.appevents;

/** Stand-in for the in-app-messaging runtime's event type (see InAppMessaging): an event is its name. */
public abstract class Event {
    private final String eventName;

    protected Event(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }
}
