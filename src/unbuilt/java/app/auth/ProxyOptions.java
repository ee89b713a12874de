/*
 * Stateless options type; with no overrides, equality stays Object identity.
 */
package app.auth;

import com.google.android.gms.common.annotation.KeepForSdk;

@KeepForSdk
public final class ProxyOptions implements com.google.android.gms.common.api.a_2.d_2.c_2, com.google.android.gms.common.api.a_2.d_2 {

}
