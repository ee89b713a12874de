/*
 * Throws IdInformationException when a JSON body has both error and error_description; a body with
 * only one of them, or neither, passes.
 */
package app.valrovio;

import com.android.volley.VolleyError;
import com.google.gson.JsonObject;

import jp.co.valvilio.api.rae.idinformation.IdInformationException;

final class ErrorChecker {
    static void check(JsonObject json) throws VolleyError {
        if (json.has("error") && json.has("error_description")) {
            throw new IdInformationException(json.get("error").getAsString(), json.get("error_description").getAsString());
        }
    }
}
