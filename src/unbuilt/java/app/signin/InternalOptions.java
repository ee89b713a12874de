/*
 * Options type for SignIn.INTERNAL_API, as the generic parameter of internalApi in SignInApi
 * shows; it holds no fields.
 */
package app.signin;

import androidx.annotation.Nullable;

public final class InternalOptions implements com.google.android.gms.common.api.a_2.d_2.c_2 {
    @Override
    public final boolean equals(@Nullable Object obj) {
        throw null;
    }

    @Override
    public final int hashCode() {
        throw null;
    }
}
