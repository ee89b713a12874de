/*
 * Gets a guest access token by sending client credentials to the token endpoint and reports the
 * outcome to a TokenListener. getAccessToken stores the listener, builds the parameters and posts
 * them in the URL's query string. The Volley success or error callback later reads that stored
 * listener, notifies it with a result code and token, and clears it. init, dispose and fetchData
 * do no work here.
 */
package com.mivatra.main.model.user;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivatra.main.R;
import com.mivatra.main.net.Http;
import com.mivatra.main.util.ApiEndpoints;
import com.mivatra.main.util.DataUtil;
import com.mivatra.main.util.LogUtil;
import com.mivatra.main.util.SecretStringDecoder;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GuestUserData implements IUserData {
    /**
     * Listener of the pending token request; it is cleared after notification, so a callback that
     * finds it null notifies nobody.
     */
    private TokenListener getTokenListener = null;

    @Override
    public void init(Context context) {}

    @Override
    public void dispose(Context context) {}

    @Override
    public void getAccessToken(Context context, final TokenListener listener) {
        LogUtil.logInfoWithTag("DEBUG\u00a0GuestUserData", "getAccessToken()");
        getTokenListener = listener;
        String url = ApiEndpoints.getTokenUrl();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("client_id", ApiEndpoints.getClientId());
        // The client secret is produced at request time by SecretStringDecoder from a string
        // resource, so the context must be non-null.
        params.put("client_secret", SecretStringDecoder.decodeSecret(context, context.getString(R.string.client_secret_encoded)));
        params.put("grant_type", ApiEndpoints.getGrantType());
        params.put("scope", ApiEndpoints.getOAuthScopes());

        // The parameters are sent as a query string appended after a question mark, so url is
        // expected to carry no query of its own.
        String queryString = DataUtil.getInstance().toUrlQuery(params);

        Http.getInstance()
                .post(
                        url + "?" + queryString,
                        null,
                        new Response.Listener() {
                            @Override
                            public void onResponse(Object response) {
                                LogUtil.logInfoWithTag("DEBUG\u00a0GuestUserData", "getGuestAccessToken().onResponse()");

                                String responseText = response.toString();
                                // The defaults describe failure, so if parsing throws before the
                                // success line, the finally block reports RESULT_ERROR with a null
                                // token.
                                int result = TokenListener.RESULT_ERROR;
                                String accessToken = null;

                                // The listener is notified exactly once, also on unexpected errors
                                try {
                                    // The body is URL-decoded as UTF-8 before JSON parsing, so
                                    // percent escapes become characters and plus signs become
                                    // spaces first.
                                    String responeString = URLDecoder.decode(responseText, "utf8");
                                    JSONObject jsonResponse = new JSONObject(responeString);
                                    // getString throws JSONException when access_token is absent,
                                    // which leaves result at RESULT_ERROR.
                                    accessToken = jsonResponse.getString("access_token");
                                    result = TokenListener.RESULT_SUCCESS;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                finally {
                                    if (getTokenListener != null) {
                                        getTokenListener.onGetAccessToken(result, accessToken);
                                    }
                                    getTokenListener = null;
                                }
                            }
                        },
                        new Response.ErrorListener(){
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                LogUtil.logInfoWithTag("DEBUG\u00a0GuestUserData", "getGuestAccessToken().onErrorResponse()");
                                // Network and HTTP failures report RESULT_ERROR with no token and
                                // clear the stored listener, matching the success path.
                                if (getTokenListener != null) {
                                    getTokenListener.onGetAccessToken(TokenListener.RESULT_ERROR, null);
                                }
                                getTokenListener = null;
                            }
                        }
                );

    }

    @Override
    public void fetchData(Context context, String accessToken, UserModel.OnFetchDataListener listener) {
    }

}
