package jp.co.valvilio.sdtd.user;

import androidx.annotation.Nullable;

/**
 * Keeps whether a user is logged in, and which.
 */
interface LoginStateService {

    @Nullable
    String getUserId();

    boolean isLoggedIn();

    void setLoggedIn(boolean loggedIn);

    void setUserId(String userId);
}
