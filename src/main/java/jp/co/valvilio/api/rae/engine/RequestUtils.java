package jp.co.valvilio.api.rae.engine;

import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Set;

import jp.co.valvilio.api.rae.engine.model.TokenResult;

/**
 * Helpers shared by the Engine requests.
 */
final class RequestUtils {

    private RequestUtils() {
    }

    /**
     * An Engine error body is {"error": code, "error_description": message}; the description may
     * be missing.
     */
    static void checkForError(JsonObject json) throws EngineException {
        if (json.has("error") && !json.get("error").isJsonNull()) {
            String description = json.has("error_description") && !json.get("error_description").isJsonNull()
                    ? json.get("error_description").getAsString() : null;
            throw new EngineException(json.get("error").getAsString(), description);
        }
    }

    /**
     * OAuth scopes are sent separated by spaces; null gives an empty string.
     */
    static String joinScopes(Set<String> scopes) {
        return scopes == null ? "" : TextUtils.join(" ", scopes);
    }

    /**
     * Reads the token response {"access_token", "refresh_token", "expires_in"} into a TokenResult.
     */
    static class TokenResultDeserializer implements JsonDeserializer<TokenResult> {
        @Override
        public TokenResult deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            JsonObject object = json.getAsJsonObject();
            return TokenResult.builder()
                    .accessToken(string(object, "access_token"))
                    .refreshToken(string(object, "refresh_token"))
                    .expiresIn(object.has("expires_in") ? object.get("expires_in").getAsLong() : 0L)
                    .build();
        }

        private static String string(JsonObject object, String name) {
            JsonElement element = object.get(name);
            return element == null || element.isJsonNull() ? null : element.getAsString();
        }
    }
}
