package jp.co.valvilio.api.core;

import androidx.annotation.Nullable;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;

import org.json.JSONException;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the API requests: a Volley request whose method, URL, headers and form body are set
 * step by step by the subclass constructor. The URL is either set whole, or built from a domain and
 * a path. The body parameters are sent form-encoded. The subclass turns the response text into its
 * result in {@link #parseResponse(String)}; a {@link VolleyError} thrown there reaches the error
 * listener as it is, any other exception as a {@link ParseError}.
 */
public abstract class BaseRequest<T> extends Request<T> {

    @Nullable
    private final Response.Listener<T> listener;
    private int method = Method.GET;
    @Nullable
    private String url;
    @Nullable
    private String domain;
    @Nullable
    private String urlPath;
    private final Map<String, String> headers = new HashMap<>();
    private final Map<String, String> bodyParams = new LinkedHashMap<>();
    private Priority priority = Priority.NORMAL;

    /**
     * Either listener may be null; the result or error is then dropped.
     */
    public BaseRequest(@Nullable Response.Listener<T> listener, @Nullable Response.ErrorListener errorListener) {
        super(Method.GET, null, errorListener);
        this.listener = listener;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    /**
     * The full URL; it takes precedence over domain and path.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setUrlPath(String urlPath) {
        this.urlPath = urlPath;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setBodyParam(String name, String value) {
        bodyParams.put(name, value);
    }

    @Override
    public int getMethod() {
        return method;
    }

    /**
     * Domain and path are joined by one '/', whether or not the domain ends with one.
     */
    @Override
    public String getUrl() {
        if (url != null) {
            return url;
        }
        String base = domain == null ? "" : domain;
        String path = urlPath == null ? "" : urlPath;
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        return base + "/" + path;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        return bodyParams;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    public BaseRequest<T> setPriority(Priority priority) {
        this.priority = priority;
        return this;
    }

    @Override
    public BaseRequest<T> setTag(Object tag) {
        super.setTag(tag);
        return this;
    }

    @Override
    public BaseRequest<T> setRetryPolicy(RetryPolicy retryPolicy) {
        super.setRetryPolicy(retryPolicy);
        return this;
    }

    /**
     * Adds this request to the queue, which sends it.
     */
    public BaseRequest<T> queue(RequestQueue queue) {
        queue.add(this);
        return this;
    }

    /**
     * The charset named in the response's Content-Type, UTF-8 if none.
     */
    protected Charset getResponseCharset(NetworkResponse response) {
        return Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
    }

    protected T parseResponse(NetworkResponse response) throws Exception {
        return parseResponse(new String(response.data, getResponseCharset(response)));
    }

    protected abstract T parseResponse(String response) throws JsonSyntaxException, JSONException, VolleyError;

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(parseResponse(response), HttpHeaderParser.parseCacheHeaders(response));
        } catch (VolleyError e) {
            return Response.error(e);
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
