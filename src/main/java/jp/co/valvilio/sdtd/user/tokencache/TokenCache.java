package jp.co.valvilio.sdtd.user.tokencache;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * Keeps the tokens of the auth providers by token id.
 */
public interface TokenCache {

    @Nullable
    TokenData getToken(String tokenId);

    /**
     * Stores the token under its id, replacing any token stored there.
     */
    void setToken(TokenData tokenData);

    void removeToken(String tokenId);

    List<TokenData> getAllTokens();

    void clearCache();
}
