/*
 * Logs a member in by posting the account and password as form parameters on a Volley queue, then
 * reports the login reply's Set-Cookie values to one shared listener. A successful reply is
 * handled in parseNetworkResponse. An error reply with a redirect status counts only when its
 * Location header matches the fanclub login post URL. Every other outcome calls onResult(null), so
 * the listener gets either a non-empty cookie list or null. Call setListener before request,
 * because the result goes to whichever listener is set when the reply arrives.
 */
package com.mivatra.main.model.richiba;

import android.content.Context;

import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.mivatra.main.util.ApiEndpoints;
import com.mivatra.main.util.LogUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RIchibaCookiesModel {
    private static RIchibaCookiesModel _instance;
    /**
     * The header name is compared case-insensitively, so Set-Cookie and set-cookie both match.
     */
    private final String    TARGET_NAME = "set-cookie";


    private RequestQueue _requestQueue;
    private RIchibaCookiesListener _rIchibaCookiesListener;


    private RIchibaCookiesModel(Context context)  {
        if (null == _requestQueue) {
            _requestQueue = Volley.newRequestQueue(context, new RIchibaHurlStack());
        }
    }

    private RIchibaCookiesModel() {

    }

    private List<String> createCookieList(List<Header> list) {
        // Headers set-cookie a=1, Content-Type x and Set-Cookie b=2 give ["a=1","b=2"]. With no
        // cookie headers the result is null rather than an empty list, so callers test only for
        // null.
        if(null == list) return null;

        List<String> rList = new ArrayList<>();
        for (Header source : list) {
            String value = source.getValue();
            if (TARGET_NAME.equalsIgnoreCase(source.getName())) {
                rList.add(value);
            }
        }

        return rList.isEmpty() ? null : rList;
    }

    public static RIchibaCookiesModel getInstance(Context context) {
        // Only the first call's context builds the queue; later calls ignore their context and
        // share this instance.
        if (null == _instance) {
            _instance = new RIchibaCookiesModel(context);
        }

        return _instance;
    }

    /**
     * Only these six status codes count as redirects; any other error status reports null.
     */
    private boolean isRedirect(int statusCode) {
        boolean rAns = false;

        rAns = statusCode == HttpURLConnection.HTTP_MULT_CHOICE
                ||  statusCode == HttpURLConnection.HTTP_MOVED_PERM
                ||  statusCode == HttpURLConnection.HTTP_MOVED_TEMP
                ||  statusCode == HttpURLConnection.HTTP_SEE_OTHER
                ||  statusCode == HttpURLConnection.HTTP_NOT_MODIFIED
                ||  statusCode == HttpURLConnection.HTTP_USE_PROXY;

        return rAns;
    }

    public void request(final String account, final String password)  {
        StringRequest stringRequest =
                new StringRequest(Request.Method.POST, ApiEndpoints.getMemberLoginUrl(),
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {

                    }
                }
                ,new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtil.logInfoWithTag("DEBUG\u00a0RIchibaCookiesModel", "onErrorResponse()" + error.getMessage());
                        // A Volley error without a networkResponse, such as a timeout, has no
                        // status to check and reports null.
                        if (null != error.networkResponse) {
                            int statusCode = error.networkResponse.statusCode;

                            if (false == isRedirect(statusCode)) {
                                if (null != _rIchibaCookiesListener)  {
                                    _rIchibaCookiesListener.onResult(null);
                                }
                            } else {
                                String url = error.networkResponse.headers.get("Location");

                                // Cookies are reported only when Location exactly equals the
                                // fanclub login post URL. A redirect anywhere else reports
                                // null.
                                if (ApiEndpoints.getFanclubLoginPostUrl().equals(url)) {
                                    if (null != _rIchibaCookiesListener)  {
                                        _rIchibaCookiesListener.onResult(createCookieList(error.networkResponse.allHeaders));
                                    }
                                } else if (null != _rIchibaCookiesListener)  {
                                    _rIchibaCookiesListener.onResult(null);
                                }
                            }
                        } else {
                            if (null != _rIchibaCookiesListener)  {
                                _rIchibaCookiesListener.onResult(null);
                            }
                        }
                    }
                }
                ) {

            @Override
            protected Map<String, String> getParams() {
                // Volley sends this map as the form-encoded body of the POST.
                Map<String, String> params = new HashMap<>();
                params.put("u", account);
                params.put("p", password);
                params.put("service_id", "p208");
                params.put("return_url", "/");
                return params;
            }

            // Runs for every reply Volley treats as a success, on Volley's network thread rather
            // than the main thread. It is the only place successful cookies are reported, since
            // onResponse does nothing.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {

                if (null != _rIchibaCookiesListener)  {
                    _rIchibaCookiesListener.onResult(createCookieList(response.allHeaders));
                }

                return super.parseNetworkResponse(response);
            }
        };

        _requestQueue.add(stringRequest);
    }

    /**
     * Replaces the one listener used for every request and returns this, so calls can chain as
     * getInstance(c).setListener(l).request(a, p).
     */
    public RIchibaCookiesModel setListener(RIchibaCookiesListener listener) {
        _rIchibaCookiesListener = listener;
        return this;
    }



    public interface RIchibaCookiesListener {
        void onResult(List<String> list);
    }
}
