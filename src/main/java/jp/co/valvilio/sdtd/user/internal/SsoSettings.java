package jp.co.valvilio.sdtd.user.internal;

import androidx.annotation.RestrictTo;

/**
 * Client credentials and scopes of the module's internal login provider.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class SsoSettings {

    public static final String KEY = "YOUR_CLIENT_SECRET";

    /**
     * Comma-separated.
     */
    public static final String SCOPE = "memberinfo_read_name,idinfo_read_encrypted_easyid";

    private SsoSettings() {
    }
}
