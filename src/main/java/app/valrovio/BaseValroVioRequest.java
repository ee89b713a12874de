/*
 * Shared base for the client's Volley requests: it copies the client's domain and, when present,
 * its token into the request. Error bodies that carry an error and error_description pair become
 * IdInformationException tied to this request and its network response.
 */
package app.valrovio;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import jp.co.valvilio.api.core.BaseRequest;
import jp.co.valvilio.api.rae.idinformation.IdInformationException;

abstract class BaseValroVioRequest<T> extends BaseRequest<T> {
    BaseValroVioRequest(ValroVioClient client, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(listener, errorListener);
        setDomain(client.getDomain());
        if (client.getToken() != null) {
            setAuthorization(client.getToken());
        }
    }

    /**
     * The token is joined by string concatenation, so token abc gives the header value OAuth2 abc.
     */
    public void setAuthorization(Object token) {
        setHeader("Authorization", "OAuth2 " + token);
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        NetworkResponse response = volleyError.networkResponse;
        // Only responses with a body are inspected; any failure to decode or parse it is logged
        // and the original error is returned, as it also is when the body has no error pair.
        if (response != null && response.data != null) {
            try {
                String jsonString = new String(response.data, getResponseCharset(response).name());
                JsonObject json = new JsonParser().parse(jsonString).getAsJsonObject();
                ErrorChecker.check(json);
            } catch (IdInformationException e) {
                return new IdInformationException(e.getErrorCode(), e.getMessage(), this, volleyError.networkResponse, e);
            } catch (Exception e2) {
                Log.w(getClass().getSimpleName(), "Error while parsing error: " + e2.toString());
            }
        }
        return volleyError;
    }

    @Override
    protected T parseResponse(NetworkResponse response) throws Exception {
        try {
            return super.parseResponse(response);
        } catch (IdInformationException e) {
            throw new IdInformationException(e.getErrorCode(), e.getMessage(), this, response, e);
        }
    }
}
