/*
 * Persists the logged-in flag and the current user id in a private SharedPreferences file, so
 * login state survives process restarts. Each setter writes synchronously with commit().
 */
package jp.co.valvilio.sdtd.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class LoginStateServicePrefs
        implements LoginStateService {

    static final String PREFS_FILE = "jp.co.valvilio.sdtd.user.login_state";
    static final String PROPERTY_LOGGEDIN = "loggedIn";
    static final String PROPERTY_USERID = "userId";

    private final SharedPreferences prefs;

    LoginStateServicePrefs(Context context) {
        prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    @Override
    @Nullable
    public String getUserId() {
        // Null until a user id has ever been stored.
        return prefs.getString(PROPERTY_USERID, null);
    }

    @Override
    public boolean isLoggedIn() {
        // Defaults to false when nothing has been stored.
        return prefs.getBoolean(PROPERTY_LOGGEDIN, false);
    }

    @Override
    @SuppressLint("CommitPrefEdits")
    public void setLoggedIn(boolean loggedIn) {
        // commit() blocks until the value is written to disk, so callers must be off the main
        // thread.
        prefs.edit().putBoolean(PROPERTY_LOGGEDIN, loggedIn).commit();
    }

    @Override
    @SuppressLint("CommitPrefEdits")
    public void setUserId(String userId) {
        prefs.edit().putString(PROPERTY_USERID, userId).commit();
    }
}
