/*
 * Factory that SignInApi keeps as clientBuilder for SignIn.API; c casts the options to
 * SignInOptions, so other types throw ClassCastException, and returns a new
 * com.google.android.gms.signin.internal.a_2.
 */
package app.signin;

import android.content.Context;
import android.os.Looper;

import common.ClientSettings;

final class SignInClientFactory extends com.google.android.gms.common.api.a_2.a_3 {

    SignInClientFactory(){
    }

    @Override
    public final com.google.android.gms.common.api.a_2.f c(Context context, Looper looper, ClientSettings clientSettings, Object object, com.google.android.gms.common.api.d_2.b_2 connectionCallbacks, com.google.android.gms.common.api.d_2.c_2 onConnectionFailedListener) {
        SignInOptions signInOptions = (SignInOptions)object;

        // The result takes the flag true and a second value from p0 applied to the same
        // clientSettings, alongside the passed callbacks.
        return new com.google.android.gms.signin.internal.a_2(context, looper, true, clientSettings, com.google.android.gms.signin.internal.a_2.p0(clientSettings), connectionCallbacks, onConnectionFailedListener);
    }

}
