/*
 * Builds a POST to engine/token_cancel that sends the client ID, client secret and the access
 * token to revoke as body parameters.
 */
package jp.co.valvilio.api.rae.engine;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonSyntaxException;

final class TokenCancelRequest extends EngineRequest<Void> {

    TokenCancelRequest(EngineClient client,
                       String accessToken,
                       Response.Listener<Void> responseListener,
                       Response.ErrorListener errorListener) {
        super(client, responseListener, errorListener);
        setMethod(Method.POST);
        setUrlPath("engine/token_cancel");
        setBodyParam("client_id", client.getClientId());
        setBodyParam("client_secret", client.getClientSecret());
        setBodyParam("access_token", accessToken);
    }

    @Override
    protected Void parseResponse(String responseString) throws JsonSyntaxException, VolleyError {
        return null;
    }
}
