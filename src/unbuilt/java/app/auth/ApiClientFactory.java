/*
 * Factory whose c method builds an AuthClient from a generic options object, passing the context,
 * looper, client settings and both connection callbacks through unchanged.
 */
package app.auth;

import android.content.Context;
import android.os.Looper;

import authclient.AuthClient;
import common.ClientSettings;

final class ApiClientFactory extends com.google.android.gms.common.api.a_2.a_3 {

    ApiClientFactory() {
    }

    /**
     * 获得一个客户端.
     */
    @Override
    public final com.google.android.gms.common.api.a_2.f c(Context context,
                                                          Looper looper,
                                                          ClientSettings clientSettings,
                                                          Object object,
                                                          com.google.android.gms.common.api.d_2.b_2 connectionCallbacks,
                                                          com.google.android.gms.common.api.d_2.c_2 onConnectionFailedListener) {
        // The options argument must be an AuthApis.ClientOptions or null; any other type makes
        // this cast throw ClassCastException, while null reaches the AuthClient constructor as
        // null.
        AuthApis.ClientOptions apiOptions = (AuthApis.ClientOptions) object;
        return new AuthClient(context, looper, clientSettings, apiOptions, connectionCallbacks, onConnectionFailedListener);
    }

}
