/*
 * Holds nine final sign-in settings: offline access, ID token, server client id, forced
 * refresh-token code, account name, hosted domain, email request and a min and max time. The
 * constructor is package-private, so instances are made only within app.signin, and defaultOptions
 * is the shared instance with every flag off.
 */
package app.signin;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import common.Objects;

public final class SignInOptions implements com.google.android.gms.common.api.a_2.d_2.c_2, com.google.android.gms.common.api.a_2.d_2 {

    @NonNull
    public static final SignInOptions defaultOptions = new SignInOptions(false, false, null, false, null, null, false, null, null, null);
    private final boolean offlineAccess;
    private final boolean idTokenRequested;
    @Nullable private final String serverClientId;
    private final boolean forceCodeForRefreshToken;
    @Nullable private final String accountName;
    @Nullable private final String hostedDomain;
    private final boolean requestEmail;
    /**
     * Boxed Long so either bound may be null, as both are in defaultOptions.
     */
    @Nullable private final Long minTimeMillis;
    @Nullable private final Long maxTimeMillis;

    /**
     * Stores each value argument as given with no checks, so null strings, null bounds and a min
     * larger than the max are all accepted.
     */
    SignInOptions(boolean offlineAccess, boolean idTokenRequested, String serverClientId, boolean forceCodeForRefreshToken, String accountName, String hostedDomain, boolean requestEmail, Long minTimeMillis, Long maxTimeMillis, SignInOptionsBuilder builder) {
        this.offlineAccess = offlineAccess;
        this.idTokenRequested = idTokenRequested;
        this.serverClientId = serverClientId;
        this.forceCodeForRefreshToken = forceCodeForRefreshToken;
        this.requestEmail = requestEmail;
        this.accountName = accountName;
        this.hostedDomain = hostedDomain;
        this.minTimeMillis = minTimeMillis;
        this.maxTimeMillis = maxTimeMillis;
    }

    @Override
    public final boolean equals(@Nullable Object obj) {
        // The identity check returns true before any cast; null and objects of other types fail
        // the instanceof test and return false.
        if (obj == this)
            return true;
        else if (!(obj instanceof SignInOptions))
            return false;
        else {
            SignInOptions signInOptions = (SignInOptions)obj;
            return Objects.equal(null, null)
                    && Objects.equal(null, null)
                    && Objects.equal(null, null)
                    && Objects.equal(null, null)
                    && Objects.equal(null, null);
        }
    }

    @Override
    public final int hashCode() {
        return Objects.hash(new Object[]{
                false,
                false,
                null,
                false,
                false,
                null,
                null,
                null,
                null
        });
    }
}
