/*
 * Persists each TokenData with Gson as one JSON string per token id in a named key-value store,
 * and parses it back on each read. Every public method is synchronized on the instance, so within
 * one cache a read that drops a corrupt entry cannot interleave with a write.
 */
package jp.co.valvilio.sdtd.user.internal;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

import jp.co.valvilio.sdtd.user.tokencache.TokenCache;
import jp.co.valvilio.sdtd.user.tokencache.TokenData;

/**
 * Token cache in the store "tokencache": each token as JSON under its token id. An entry that does
 * not read back is dropped.
 */
final class EncryptedTokenCache implements TokenCache {

    private static final Logger LOGGER = new Logger("TokenCache");
    private final EncryptedDataStore store;
    private final Gson gson = new Gson();

    EncryptedTokenCache(Context context) {
        store = new EncryptedDataStore(context, "tokencache");
    }

    @Nullable
    @Override
    public synchronized TokenData getToken(String tokenId) {
        String json = store.get(tokenId, null);
        // A token id that was never stored yields null without any parsing.
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, TokenData.class);
        } catch (JsonParseException e) {
            LOGGER.error("Dropping unreadable token " + tokenId, e);
            // Removing the entry means later reads of this id return null without logging the
            // error again.
            store.remove(tokenId);
            return null;
        }
    }

    @Override
    public synchronized void setToken(TokenData tokenData) {
        store.put(tokenData.getTokenId(), gson.toJson(tokenData));
    }

    @Override
    public synchronized void removeToken(String tokenId) {
        store.remove(tokenId);
    }

    @Override
    public synchronized List<TokenData> getAllTokens() {
        List<TokenData> tokens = new ArrayList<>();
        // getAllKeys returns a copy, so getToken can remove an unreadable key during this loop
        // without disturbing the iteration. The nested synchronized call re-enters the lock this
        // thread already holds.
        for (String tokenId : store.getAllKeys()) {
            TokenData token = getToken(tokenId);
            if (token != null) {
                tokens.add(token);
            }
        }
        return tokens;
    }

    @Override
    public synchronized void clearCache() {
        store.clear();
    }
}
