package com.valvilio.tech.mobile.inappmessaging.runtime.data.models.appevents;

/** Stand-in for the in-app-messaging runtime's app start event (see InAppMessaging). */
public class AppStartEvent extends Event {
    public AppStartEvent() {
        super("app_start");
    }
}
