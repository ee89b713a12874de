package com.valvilio.tech.mobile.inappmessaging.runtime.data.models.appevents;

/** Stand-in for the in-app-messaging runtime's login successful event (see InAppMessaging). */
public class LoginSuccessfulEvent extends Event {
    public LoginSuccessfulEvent() {
        super("login_successful");
    }
}
