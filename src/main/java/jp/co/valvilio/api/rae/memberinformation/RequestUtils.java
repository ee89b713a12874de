package jp.co.valvilio.api.rae.memberinformation;

import com.google.gson.JsonObject;

/**
 * Helpers shared by the MemberInformation requests.
 */
final class RequestUtils {

    private RequestUtils() {
    }

    /**
     * An API error body is {"error": code, "error_description": message}; the description may be
     * missing.
     */
    static void checkForError(JsonObject json) throws MemberInformationException {
        if (json.has("error") && !json.get("error").isJsonNull()) {
            String description = json.has("error_description") && !json.get("error_description").isJsonNull()
                    ? json.get("error_description").getAsString() : null;
            throw new MemberInformationException(json.get("error").getAsString(), description);
        }
    }
}
