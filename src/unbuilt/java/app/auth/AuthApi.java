/*
 * Static holder for the Auth.PROXY_API object and a shared ProxyApiImpl. The key and
 * ProxyClientFactory come first because static fields initialize in textual order; placed after
 * proxyApi they would still be null when its constructor runs.
 */
package app.auth;

import com.google.android.gms.common.annotation.KeepForSdk;

import proxy.ProxyApiImpl;
import proxy.ProxyClient;
import proxyapi.ProxyApi;

@KeepForSdk
public final class AuthApi {
    private static final com.google.android.gms.common.api.a_2.g_2<ProxyClient> clientKey = new com.google.android.gms.common.api.a_2.g_2<>();
    private static final com.google.android.gms.common.api.a_2.a_3<ProxyClient, ProxyOptions> clientBuilder = new ProxyClientFactory();
    @KeepForSdk
    public static final com.google.android.gms.common.api.a_2<ProxyOptions> proxyApi = new com.google.android.gms.common.api.a_2<>("Auth.PROXY_API", clientBuilder, clientKey);
    @KeepForSdk
    public static final ProxyApi proxyClient = new ProxyApiImpl();
}
