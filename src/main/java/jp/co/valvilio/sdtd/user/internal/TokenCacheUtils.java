package jp.co.valvilio.sdtd.user.internal;

import android.content.Context;

import androidx.annotation.RestrictTo;

import jp.co.valvilio.sdtd.user.tokencache.TokenCache;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class TokenCacheUtils {

    private TokenCacheUtils() {
    }

    /**
     * The token cache kept in the store "tokencache"; every instance sees the same tokens.
     */
    public static TokenCache createDefaultCache(Context context) {
        return new EncryptedTokenCache(context);
    }
}
