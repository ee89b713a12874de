/*
 * Base class for Engine API requests. It applies the client's domain, then turns error payloads,
 * whether found in failed or in parsed responses, into an EngineException that also holds this
 * request and the network response. Listeners therefore receive the server's code and message
 * instead of a bare Volley error.
 */
package jp.co.valvilio.api.rae.engine;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import jp.co.valvilio.api.core.BaseRequest;

abstract class EngineRequest<T> extends BaseRequest<T> {

    EngineRequest(EngineClient client,
                  Response.Listener<T> responseListener,
                  Response.ErrorListener errorListener) {
        super(responseListener, errorListener);
        setDomain(client.getDomain());
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        NetworkResponse response = volleyError.networkResponse;
        if (response != null && response.data != null) {
            try {
                // The body is decoded with the response charset and must be a JSON object. When
                // checkForError throws an EngineException, that replaces the Volley error. Any
                // other failure, such as a non-JSON body, only logs a warning, and the original
                // error is returned unchanged, as it is when checkForError returns normally.
                String responseString = new String(response.data, getResponseCharset(response).name());
                JsonObject jsonObject = new JsonParser().parse(responseString).getAsJsonObject();
                RequestUtils.checkForError(jsonObject);
            } catch (EngineException exception) {
                volleyError = new EngineException(exception.getErrorCode(),
                        exception.getMessage(), this, volleyError.networkResponse, exception);
            } catch (Exception exception) {
                Log.w(getClass().getSimpleName(), "Error while parsing error: " + exception.toString());
            }
        }
        return volleyError;
    }

    @Override
    protected T parseResponse(NetworkResponse networkResponse) throws Exception {
        try {
            // Subclass parsers throw EngineException without request context, so it is rethrown
            // with this request and response attached and the original as cause.
            return super.parseResponse(networkResponse);
        } catch (EngineException e) {
            throw new EngineException(e.getErrorCode(),
                    e.getMessage(), this, networkResponse, e);
        }
    }
}
