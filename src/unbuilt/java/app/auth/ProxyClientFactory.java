/*
 * Factory that AuthApi keeps as its clientBuilder; c builds a ProxyClient from the context,
 * looper, client settings, ProxyOptions and both connection callbacks, passing each through
 * unchanged.
 */
package app.auth;

import android.content.Context;
import android.os.Looper;

import common.ClientSettings;
import proxy.ProxyClient;

final class ProxyClientFactory extends com.google.android.gms.common.api.a_2.a_3 {

    ProxyClientFactory() {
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
        // Only ProxyOptions or null are accepted; any other options object makes this cast throw
        // ClassCastException.
        ProxyOptions proxyOptions = (ProxyOptions) object;
        return new ProxyClient(context, looper, clientSettings, proxyOptions, connectionCallbacks, onConnectionFailedListener);
    }

}
