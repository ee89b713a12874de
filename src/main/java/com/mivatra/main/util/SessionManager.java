package com.mivatra.main.util;

/** The current app session: whether it was opened from a deep link. */
public class SessionManager {
    private static final SessionManager instance = new SessionManager();
    private boolean deepLinkLaunch;

    public static SessionManager getInstance() {
        return instance;
    }

    public void markDeepLinkLaunch() {
        deepLinkLaunch = true;
    }
}
