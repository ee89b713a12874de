/*
 * Singleton front end for Volley that keeps request queues and offers get, post and JSON post
 * helpers. init must run first. It creates and starts a main queue and, when ApiEndpoints.STAGING
 * is set, a second queue whose HurlStack uses the socket factory from HttpSockUtil if one is
 * available. String requests go through _sendRequest, which routes the staging host to the second
 * queue and every other host to the main one. JSON requests use GsonRequest or JSONRequest on the
 * main queue only. No queue caches responses.
 */
package com.mivatra.main.net;

import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;
import com.mivatra.main.util.ApiEndpoints;
import com.mivatra.main.util.LogUtil;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

import jp.co.valvilio.api.core.BaseRequest;

import org.json.JSONObject;

public class Http {
    private Http() {
        if(_instance == null) _instance = this;
    }

    private static Http _instance;
    /**
     * The first call builds the instance, whose constructor stores itself; later calls return that
     * stored instance.
     */
    public static Http getInstance() {
        return _instance == null ? new Http() : _instance;
    }

    protected RequestQueue _requestQueue;
    protected RequestQueue _sslRequestQueue;

    /**
     * Decodes response bodies as UTF-8, whatever charset the headers declare.
     */
    static class StringRequestUtf8 extends StringRequest {
        public StringRequestUtf8(final int method, final String url,
                                 final Response.Listener<String> listener, final Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
        }
        @Override protected Response<String> parseNetworkResponse(final NetworkResponse response) {
            String parsed = new String(response.data, StandardCharsets.UTF_8);
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    /**
     * Without init the request is dropped after a warning, so neither listener is ever called.
     */
    protected void _sendRequest(final String url, final int method, final Map<String, String> params,
                                final Response.Listener<String> listener, final Response.ErrorListener errorListener) {
        if (_requestQueue == null) {
            LogUtil.logWarning("main", "----------------------------");
            LogUtil.logWarning("main", "call init");
            LogUtil.logWarning("main", "----------------------------");
            return;
        }
        StringRequest request = new StringRequestUtf8(method, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() { return params; }

            @Override
            protected VolleyError parseNetworkError(final VolleyError volleyError) {
                NetworkResponse response = volleyError.networkResponse;
                if (response == null || response.data == null) return volleyError;
                return new VolleyError(new String(volleyError.networkResponse.data));
            }
        };
        LogUtil.logWarning("main", "* URL : " + url);
        LogUtil.logWarning("main", "* DATA : " + (params != null ? params.toString() : ""));

        // staging host is served through the dedicated SSL queue
        if("stg.server.example".equals(Uri.parse(url).getHost()))
            _sslRequestQueue.add(request);
        else
            _requestQueue.add(request);
    }

    public Http init() {
        if (_requestQueue == null) {
            _requestQueue = newRequestQueue(null);
        }

        if (ApiEndpoints.STAGING && _sslRequestQueue == null) {
            SSLSocketFactory socketFactory = HttpSockUtil.getAllAllowsSocketFactory();
            if(socketFactory == null)
                _sslRequestQueue = newRequestQueue(null);
            else
                _sslRequestQueue = newRequestQueue(new HurlStack(null, socketFactory));
        }
        return this;
    }

    /**
     * params are encoded into the query string in the map's iteration order. For example, q="a b"
     * and n="1" on /list give /list?q=a%20b&n=1, and a url that already contains ? is joined with
     * & instead.
     */
    public void get(final String url, final Map<String, String> params,
                    final Response.Listener<String> response, final Response.ErrorListener errorListener) {
        StringBuilder sbParams = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sbParams.length() > 0) {sbParams.append("&");}
                sbParams.append(Uri.encode(entry.getKey()));
                sbParams.append("=");
                sbParams.append(Uri.encode(entry.getValue()));
            }
        }

        // With null or empty params the url still ends in a bare ? or &.
        String url2 = !url.contains("?") ? (url + "?" + sbParams) : (url + "&" + sbParams);
        _sendRequest(url2, Request.Method.GET, params, response, errorListener);
    }

    public void post(final String url, final Map<String, String> params,
                     final Response.Listener<String> response, final Response.ErrorListener errorListener) {
        _sendRequest(url, Request.Method.POST, params, response, errorListener);
    }

    /**
     * The JSON helpers need init first: unlike _sendRequest they do not check for a queue, and
     * they always use the main queue. body must be non-null, since it is both logged and sent.
     */
    public void postJson(final String url, final Map<String, String> params, final JsonObject body,
                         final Response.Listener<JSONObject> response, final Response.ErrorListener errorListener) {
        LogUtil.logWarning("main", "* URL : " + url);
        LogUtil.logWarning("main", "* DATA : " + body.toString());
        JSONRequest request = new JSONRequest(url, params, body, response, errorListener);
        _requestQueue.add(request);
    }

    public <T> void postJson(final String url, final Class<T> type, final Map<String, String> params,
                         final JsonObject body, final Response.Listener<T> response, final Response.ErrorListener errorListener) {
        postJson(url, (Type) type, params, body, response, errorListener);
    }

    public <T> void postJson(final String url, final Type type, final Map<String, String> params,
                             final JsonObject body, final Response.Listener<T> response, final Response.ErrorListener errorListener) {
        LogUtil.logWarning("main", "* URL : " + url);
        LogUtil.logWarning("main", "* DATA : " + body.toString());
        GsonRequest<T> request = new GsonRequest<>(url, type, params, body, response, errorListener);
        _requestQueue.add(request);
    }

    public void getJson(final String url, final Map<String, String> params,
                        final Response.Listener<JSONObject> response, final Response.ErrorListener errorListener) {
        LogUtil.logWarning("main", "* URL : " + url);
        JSONRequest request = new JSONRequest(url, params, response, errorListener);
        _requestQueue.add(request);
    }

    /**
     * The BaseRequest is added to the main queue as is, so it must be a Volley Request.
     */
    public void post(final BaseRequest request) {
        _requestQueue.add(request);
    }

    /**
     * A null stack means a default HurlStack. start launches the queue's dispatcher threads, so
     * requests run as soon as they are added.
     */
    private RequestQueue newRequestQueue(BaseHttpStack stack) {
        if (stack == null) stack = new HurlStack();
        BasicNetwork network = new BasicNetwork(stack);
        RequestQueue queue = new RequestQueue(new NoCache(), network);
        queue.start();
        return queue;
    }
}
