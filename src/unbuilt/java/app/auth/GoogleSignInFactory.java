/*
 * Factory for GoogleSignInApiClient instances; its a method maps a GoogleSignInOptions object to a
 * list, and its c method builds the client from the same kind of options along with the context,
 * looper, settings and callbacks.
 */
package app.auth;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import java.util.Collections;
import java.util.List;

import common.ClientSettings;
import googlesignin.GoogleSignInApiClient;

final class GoogleSignInFactory extends com.google.android.gms.common.api.a_2.a_3 {

    GoogleSignInFactory() {
    }

    /**
     * Returns an empty, immutable list when no options are given; otherwise returns the list from
     * the options' y() unchanged.
     */
    @Override
    public final List a(@Nullable Object object) {
        GoogleSignInOptions googleSignInOptions = (GoogleSignInOptions) object;
        if (googleSignInOptions == null) {
            return Collections.emptyList();
        }

        return googleSignInOptions.y();
    }


    /**
     * 获得一个客户端.
     */
    @Override
    public final com.google.android.gms.common.api.a_2.f c(Context context,
                                                          Looper looper,
                                                          ClientSettings clientSettings,
                                                          @Nullable Object object,
                                                          com.google.android.gms.common.api.d_2.b_2 connectionCallbacks,
                                                          com.google.android.gms.common.api.d_2.c_2 onConnectionFailedListener) {
        // Null options, allowed by the @Nullable parameter, pass through the cast and reach the
        // client constructor as null; any other non-GoogleSignInOptions object makes the cast
        // throw ClassCastException.
        GoogleSignInOptions googleSignInOptions = (GoogleSignInOptions) object;
        return new GoogleSignInApiClient(context, looper, clientSettings, googleSignInOptions, connectionCallbacks, onConnectionFailedListener);

    }

}
