/*
 * Base for member information requests. The constructor copies the API object's domain and token
 * into the base request. Both parse paths catch a MemberInformationException and rewrap it,
 * attaching this request, the network response and the original exception as cause. On the error
 * path, the body is read as JSON so that an API error replaces the generic Volley error.
 */
package jp.co.valvilio.api.rae.memberinformation;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonParser;

import jp.co.valvilio.api.core.BaseRequest;

abstract class MemberInformationRequest<T> extends BaseRequest<T> {

    MemberInformationRequest(final MemberInformationApi api,
                       final Response.Listener<T> responseListener,
                       final Response.ErrorListener errorListener) {
        super(responseListener, errorListener);

        setDomain(api.getDomain());
        setAuthorizationToken(api.getAccessToken());
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        final NetworkResponse networkResponse = volleyError.networkResponse;
        // With no response or no body there is nothing to inspect, so the original error is
        // returned unchanged.
        if (networkResponse == null || networkResponse.data == null) {
            return volleyError;
        }

        try {
            // Decoded with the response's own charset.
            final String json =
                    new String(networkResponse.data, getResponseCharset(networkResponse).name());

            final JsonParser jsonParser = new JsonParser();


            // A body that passes this check without throwing is not an API error, so control falls
            // through and the original error is returned.
            RequestUtils.checkForError(jsonParser.parse(json).getAsJsonObject());
        } catch (MemberInformationException e) {
            // pass along error from API
            return new MemberInformationException(
                    e.getErrorCode(),
                    e.getMessage(),
                    this,
                    volleyError.networkResponse,
                    e);
        } catch (Exception e) {
            // A non-JSON body, a top level that is not an object, or an unsupported charset is
            // only logged, and the original error is kept.
            Log.w(getClass().getSimpleName(),
                    "Error while parsing error: " + e.toString());
        }

        return volleyError;
    }

    /**
     * Parses the given {@link NetworkResponse} into the type of the request.
     *
     * @param response {@link NetworkResponse} to parse.
     *
     * @return Parsed type.
     */
    @Override
    protected T parseResponse(NetworkResponse response) throws Exception {
        try {
            return super.parseResponse(response);
        } catch (MemberInformationException e) {
            // Rewrapped so listeners get this request and the raw response; the caught exception
            // stays reachable as the cause.
            throw new MemberInformationException(
                    e.getErrorCode(),
                    e.getMessage(),
                    this,
                    response,
                    e);
        }
    }

    /**
     * Sets the "Authorization" header to the given Authorization Token.
     *
     * @param authorizationToken New Authorization Token.
     */
    public void setAuthorizationToken(Object authorizationToken) {
        // The token is joined by string concatenation, so a token "abc" gives the header value
        // "OAuth2 abc".
        setHeader(
                "Authorization",
                "OAuth2 " + authorizationToken);
    }

}
