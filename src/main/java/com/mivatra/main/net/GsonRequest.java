/*
 * Volley POST request that sends a JSON body and decodes the reply with a shared Gson into an
 * envelope with success, result and error_msg fields, then delivers result to the listener.
 * ResponseDataType rebuilds the envelope's generic type at runtime so Gson knows the result type.
 * A 4xx reply whose body is JSON with error_code and error_msg becomes EaglesServerError. A false
 * success flag becomes ServerError, and malformed JSON becomes ParseError. Exceptions thrown by
 * the success listener are routed to the error listener.
 */
package com.mivatra.main.net;

import androidx.annotation.NonNull;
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
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class GsonRequest<T> extends Request<T> {
    /**
     * Underscore naming maps the Java field errorMsg to the JSON key error_msg. The null-check
     * factory runs on each type Gson reads, and Date values go through DateDeserializer.
     */
    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapterFactory(new NullSafeTypeAdapterFactory())
            .registerTypeAdapter(Date.class, new DateDeserializer())
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create();

    private final Response.Listener<T> listener;
    private final Map<String, String> headers;
    private final JsonObject body;
    private final Type type;

    public GsonRequest(final String url, final Class<T> type,
                       final Map<String, String> headers, final JsonObject body,
                       final Response.Listener<T> listener, @Nullable final Response.ErrorListener errorListener) {
        this(url, (Type) type, headers, body, listener, errorListener);
    }

    public GsonRequest(final String url, final Type type,
                       final Map<String, String> headers, final JsonObject body,
                       final Response.Listener<T> listener, @Nullable final Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.type = type;
        this.headers = headers;
        this.body = body;
        this.listener = listener;
        // 20 second timeout, no retries and a backoff multiplier of 1, so a POST is never resent
        // after a timeout.
        setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void deliverResponse(final T response) {
        try {
            listener.onResponse(response);
        } catch (final Exception error) {
            final Response.ErrorListener onErrorListener = getErrorListener();
            if (onErrorListener != null) {
                onErrorListener.onErrorResponse(new VolleyError(error));
            }
        }
    }

    @Override
    public byte[] getBody() {
        // body must be non-null; it is sent as UTF-8 JSON text.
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

    @Override
    protected VolleyError parseNetworkError(final VolleyError volleyError) {
        final NetworkResponse response = volleyError.networkResponse;
        if (response != null) {
            final int code = response.statusCode;
            // Only client errors are decoded. If the body is not JSON or lacks either key,
            // Volley's default handling applies instead.
            if (code >= 400 && code < 500) {
                try {
                    final String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    final JSONObject data = new JSONObject(jsonString);
                    return new EaglesServerError(data.getString("error_code"), data.getString("error_msg"));
                } catch (UnsupportedEncodingException | JSONException ignore) {
                }
            }
        }
        return super.parseNetworkError(volleyError);
    }

    @Override
    protected Response<T> parseNetworkResponse(final NetworkResponse response) {
        try {
            final String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // For a type Item, ResponseDataType represents ResponseData<Item>, so result is read
            // as an Item.
            final ResponseData<T> data = gson.fromJson(jsonString, new ResponseDataType(type));
            if (data.success) {
                return Response.success(data.result,
                        HttpHeaderParser.parseCacheHeaders(response));
            } else {
                return Response.error(new ServerError());
            }
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    static class ResponseDataType implements ParameterizedType {
        final Type type;
        ResponseDataType(Type type) { this.type = type; }
        @NonNull @Override public Type[] getActualTypeArguments() { return new Type[] {type}; }
        @Nullable @Override public Type getOwnerType() { return null; }
        @NonNull @Override public Type getRawType() { return ResponseData.class; }
    }

    /**
     * getFields sees only public fields, so NullSafeTypeAdapterFactory does not check these
     * package-private fields for null.
     */
    static class ResponseData<T> {
        boolean success;
        T result;
        String errorMsg;
    }
}
