/*
 * Persists login state in a private SharedPreferences file behind one process-wide instance.
 * Readers return defaults when a key is absent: false, null, or a fallback chain for the user id.
 * Writes are batched through Editor, whose put calls chain and only take effect when apply is
 * called. clear removes exactly the five keys listed in Key.
 */
package com.valvilio.tech.mobile.analytics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

final class LocalCache {

    static final String NO_LOGIN_FOUND = "NO_LOGIN_FOUND";

    /**
     * Created lazily on the first getInstance call; contexts passed to later calls are ignored.
     */
    private static LocalCache instance;
    private final SharedPreferences prefs;

    private interface Key {
        String IS_LOGGED_IN = "isLoggedIn";
        String USER_ID = "userId";
        String BROADCASTED_USER_ID = "broadcastedUserId";
        String LOGIN_METHOD = "loginMethod";
        String LOGOUT_METHOD = "logoutMethod";
    }

    static LocalCache getInstance(Context context) {
        if (instance == null) {
            instance = new LocalCache(context);
        }
        return instance;
    }

    private LocalCache(Context context) {
        this.prefs = context.getSharedPreferences(
                "com.valvilio.esd.sdk.analytics.externalInformation", Context.MODE_PRIVATE);
    }

    boolean isLoggedIn() {
        return this.prefs.getBoolean(Key.IS_LOGGED_IN, false);
    }

    /**
     * Falls back from the explicit user id, to the broadcasted id, to NO_LOGIN_FOUND. For example,
     * with USER_ID unset and BROADCASTED_USER_ID set to "u1", this returns "u1".
     */
    String getUserId() {
        String result = this.prefs.getString(Key.USER_ID, "");
        if (result.isEmpty()) {
            result = this.prefs.getString(Key.BROADCASTED_USER_ID, "");
        }
        if (result.isEmpty()) {
            result = NO_LOGIN_FOUND;
        }
        return result;
    }

    /**
     * Returns null when no method was ever stored, unlike getUserId, which always returns a
     * non-empty string.
     */
    String getLoginMethod() {
        return this.prefs.getString(Key.LOGIN_METHOD, null);
    }

    String getLogoutMethod() {
        return this.prefs.getString(Key.LOGOUT_METHOD, null);
    }

    /**
     * Each call starts a new batch; nothing changes in storage until apply.
     */
    Editor edit() {
        return new Editor(this.prefs.edit());
    }

    static class Editor {
        private final SharedPreferences.Editor editor;

        Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        Editor putLoggedIn(boolean loggedIn) {
            editor.putBoolean(Key.IS_LOGGED_IN, loggedIn);
            return this;
        }

        Editor putLogoutMethod(String logoutMethod) {
            editor.putString(Key.LOGOUT_METHOD, logoutMethod);
            return this;
        }

        Editor putLoginMethod(String loginMethod) {
            editor.putString(Key.LOGIN_METHOD, loginMethod);
            return this;
        }

        Editor putUserId(String userId) {
            editor.putString(Key.USER_ID, userId);
            return this;
        }

        Editor putBroadcastedUserId(String userId) {
            editor.putString(Key.BROADCASTED_USER_ID, userId);
            return this;
        }

        /**
         * Only these keys are removed, so any other entries in the same preferences file survive.
         */
        Editor clear() {
            editor
                    .remove(Key.IS_LOGGED_IN)
                    .remove(Key.USER_ID)
                    .remove(Key.BROADCASTED_USER_ID)
                    .remove(Key.LOGIN_METHOD)
                    .remove(Key.LOGOUT_METHOD);
            return this;
        }

        @SuppressLint("ApplySharedPref")
        void apply() {
            // apply updates the in-memory values at once and writes to disk asynchronously,
            // without reporting failure.
            editor.apply();
        }
    }
}
