/*
 * Static holder for two API objects, SignIn.API and SignIn.INTERNAL_API, each built from its own
 * factory and its own key, plus the profile and email scopes.
 */
package app.signin;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.ShowFirstParty;

public final class SignInApi {

    public static final com.google.android.gms.common.api.a_2.g_2<com.google.android.gms.signin.internal.a_2> clientKey = new com.google.android.gms.common.api.a_2.g_2<>();
    @ShowFirstParty
    public static final com.google.android.gms.common.api.a_2.g_2<com.google.android.gms.signin.internal.a_2> internalClientKey = new com.google.android.gms.common.api.a_2.g_2<>();
    public static final com.google.android.gms.common.api.a_2.a_3<com.google.android.gms.signin.internal.a_2, SignInOptions> clientBuilder = new SignInClientFactory();
    static final com.google.android.gms.common.api.a_2.a_3<com.google.android.gms.signin.internal.a_2, InternalOptions> internalClientBuilder = new InternalClientFactory();
    /**
     * Standard OAuth scope names for the basic profile and the email address.
     */
    public static final Scope profileScope = new Scope("profile");
    public static final Scope emailScope = new Scope("email");
    public static final com.google.android.gms.common.api.a_2<SignInOptions> api;
    public static final com.google.android.gms.common.api.a_2<InternalOptions> internalApi;

    static {
        // Static fields above initialize first in textual order, so both builders and both keys
        // are already set when the two API objects are created here.
        api = new com.google.android.gms.common.api.a_2<>("SignIn.API", clientBuilder, clientKey);
        internalApi = new com.google.android.gms.common.api.a_2<>("SignIn.INTERNAL_API", internalClientBuilder, internalClientKey);

    }
}
