/*
 * Volley request that sends an optional JSON body and delivers the reply as an org.json
 * JSONObject. The two short constructors pick GET with no body or POST with a body, and the
 * headers map is sent as the request headers. A reply counts as success when success is true,
 * status is "OK", or the HTTP status is 200. 4xx error bodies become EaglesServerError, and
 * unreadable replies become ParseError.
 */
package com.mivatra.main.net;

import androidx.annotation.Nullable;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class JSONRequest extends Request<JSONObject> {
    private final Response.Listener<JSONObject> listener;
    private final Map<String, String> headers;
    private final JsonObject body;

    public JSONRequest(final String url,
                       final Map<String, String> headers,
                       final Response.Listener<JSONObject> listener,
                       @Nullable final Response.ErrorListener errorListener) {
        // GET is built with a null body.
        this(Method.GET, url, headers, null, listener, errorListener);
    }

    public JSONRequest(final String url,
                       final Map<String, String> headers, final JsonObject body,
                       final Response.Listener<JSONObject> listener,
                       @Nullable final Response.ErrorListener errorListener) {
        this(Method.POST, url, headers, body, listener, errorListener);
    }

    public JSONRequest(int method, final String url, final Map<String, String> headers,
                        final JsonObject body,
                        final Response.Listener<JSONObject> listener,
                        @Nullable final Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.headers = headers;
        this.body = body;
        this.listener = listener;
        // 20 second timeout with no retries, so a request is never resent after a timeout.
        setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
    }

    @Override
    public byte[] getBody() {
        return body.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    /**
     * Same 4xx handling as GsonRequest: a JSON body with error_code and error_msg becomes
     * EaglesServerError, and anything else falls back to Volley's default.
     */
    @Override
    protected VolleyError parseNetworkError(final VolleyError volleyError) {
        final NetworkResponse response = volleyError.networkResponse;
        if (response != null) {
            final int code = response.statusCode;
            if (code >= 400 && code < 500) {
                try {
                    final String jsonString = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers));
                    final JSONObject data = new JSONObject(jsonString);
                    return new EaglesServerError(data.getString("error_code"), data.getString("error_msg"));
                } catch (UnsupportedEncodingException | JSONException ignore) {
                }
            }
        }
        return super.parseNetworkError(volleyError);

    }
    @Override
    protected Response<JSONObject> parseNetworkResponse(final NetworkResponse response) {
        try {
            final String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            final JSONObject data = new JSONObject(jsonString);
            // The checks are ORed, so a 200 reply with {"success":false} is still delivered as a
            // success. ServerError is reached only for a non-200 code with neither success true
            // nor status OK, such as a 201 with {"status":"NG"}.
            if (data.optBoolean("success") ||
                "OK".equals(data.optString("status")) ||
                response.statusCode == 200) {
                return Response.success(data,
                        HttpHeaderParser.parseCacheHeaders(response));
            } else {
                return Response.error(new ServerError());
            }
        } catch (UnsupportedEncodingException | ClassCastException | JSONException e){
            // The cause is not attached here. A reply that is not a JSON object, such as an array,
            // also ends up here.
            return Response.error(new ParseError());
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void deliverResponse(final JSONObject response) {
        // Listener failures are passed to the error listener as a VolleyError rather than thrown.
        try {
            listener.onResponse(response);
        } catch (final Exception error) {
            final Response.ErrorListener onErrorListener = getErrorListener();
            if (onErrorListener != null) {
                onErrorListener.onErrorResponse(new VolleyError(error));
            }
        }
    }
}
