package com.valvilio.tech.mobile.inappmessaging.runtime.data.models.appevents;

/** Stand-in for the in-app-messaging runtime's custom event (see InAppMessaging), named by the app. */
public class CustomEvent extends Event {
    public CustomEvent(String eventName) {
        super(eventName);
    }
}
