/*
 * Gets an access token through LoginHelper and loads member profile data with it, storing the
 * values in public fields. getAccessToken keeps the listener until an auth callback calls
 * onGetAccessToken, which notifies and clears it. fetchData posts the token in a JSON body to the
 * name endpoint, copies the reply into the name fields with _updateName, then tells the fetch
 * listener which data type arrived, passing this object. _fetchPoint follows the same pattern with
 * a GET and _updatePoint for the point fields.
 */
package com.mivatra.main.model.user;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivatra.main.net.Http;
import com.mivatra.main.util.ApiEndpoints;
import com.mivatra.main.util.LogUtil;
import com.mivatra.main.value.UserDataParamType;
import com.google.gson.JsonObject;

import java.util.HashMap;

import jp.co.valvilio.api.rae.engine.model.TokenResult;
import jp.co.valvilio.sdtd.user.auth.AuthResponse;
import jp.co.valvilio.sdtd.user.util.LoginHelper;

import org.json.JSONObject;

public class SsoUserData implements IUserData {

    /**
     * Name fields start as empty strings and hold the last values _updateName parsed; a failed
     * parse can leave them partly updated.
     */
    public String _nickName = "";
    public String _lastName = "";
    public String _firstName = "";
    public String _firstNameKataKana = "";
    public String _lastNameKataKana = "";
    /**
     * Point fields stay 0 until _updatePoint parses a reply.
     */
    public int _fixedPoint = 0;
    public int _temporaryPoint = 0;
    public int _limitedPoint = 0;
    public int _cash = 0;
    public int _totalPoint = 0;

    /**
     * Pending token listener, set by getAccessToken and cleared by onGetAccessToken after one
     * notification.
     */
    private TokenListener getTokenListener = null;

    /**
     * Both auth callbacks go through here, so the listener is notified at most once and then
     * dropped; if it is already null, nothing is reported.
     */
    private void onGetAccessToken(int result, String accessToken) {
        LogUtil.logInfoWithTag("DEBUG\u00a0SsoUserData", "onGetAccessToken()");
        if (getTokenListener != null) {
            getTokenListener.onGetAccessToken(result, accessToken);
        }
        getTokenListener = null;
    }

    //region lifecycle methods

    @Override
    public void init(Context context) {}

    @Override
    public void dispose(Context context) {}

    //endregion

    @Override
    public void getAccessToken(Context context, TokenListener listener) {
        LogUtil.logInfoWithTag("DEBUG\u00a0SsoUserData", "getAccessToken()");

        getTokenListener = listener;
        LoginHelper.authRequest(ApiEndpoints.getClientId(), new LoginHelper.AuthCallback<AuthResponse<TokenResult>>() {
            @Override
            public void onAuthError(Exception error) {
                LogUtil.logInfoWithTag("DEBUG\u00a0SsoUserData", "getAccessToken().onAuthError() error:" + error.getMessage());
                onGetAccessToken(TokenListener.RESULT_ERROR, null);
            }

            @Override
            public void onAuthSuccess(AuthResponse<TokenResult> authResponse) {
                LogUtil.logInfoWithTag("DEBUG\u00a0SsoUserData", "getAccessToken().onAuthSuccess()");
                TokenResult tokenResult = authResponse.getData();
                // The token passed on is the one in the TokenResult carried by the auth response.
                onGetAccessToken(TokenListener.RESULT_SUCCESS, tokenResult.getAccessToken());
            }
        });
    }

    @Override
    public void fetchData(Context context, String accessToken, UserModel.OnFetchDataListener listener) {
        // Fetch User Name
        _fetchName(context, accessToken, listener);
    }

    protected void _fetchName(Context context, final String accessToken, final UserModel.OnFetchDataListener listener) {
        // Captured because inside the anonymous listeners this refers to the listener, while the
        // fetch callback must receive this SsoUserData.
        final SsoUserData self = this;

        String url = ApiEndpoints.getMemberNameUrl();
        HashMap<String, String> params = new HashMap();
        // The token travels in the JSON body, while the params map stays empty.
        JsonObject jsonParams = new JsonObject();
        jsonParams.addProperty("access_token", accessToken);
        Http.getInstance()
                .postJson(
                        url,
                        params,
                        jsonParams,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // _updateName swallows parse errors, so onFetchData is still
                                // called after a malformed reply, with whatever name values the
                                // fields then hold.
                                _updateName(response.toString());
                                if(listener != null) {
                                    listener.onFetchData(UserDataParamType.RakutenName, self);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                error.printStackTrace();
                                if(listener != null) {
                                    listener.onErrorFetchData(UserDataParamType.RakutenName, error);
                                }
                            }
                        }
                );
    }

    protected void _updateName(String jsonString) {
        try {
            final JSONObject jsonObject = new JSONObject(jsonString);

            // Each getString throws if its key is missing, which stops the sequence; for example,
            // a reply lacking lastName updates _nickName but leaves the other four names as
            // before.
            _nickName = jsonObject.getString("nickName");
            _lastName = jsonObject.getString("lastName");
            _firstName = jsonObject.getString("firstName");
            _lastNameKataKana = jsonObject.getString("lastNameKataKana");
            _firstNameKataKana = jsonObject.getString("firstNameKataKana");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void _fetchPoint(Context context, String accessToken, final UserModel.OnFetchDataListener listener) {
        final SsoUserData self = this;

        String url = ApiEndpoints.getMemberPointUrl();
        HashMap<String, String> params = new HashMap();
        // Unlike the name request, the token is passed in the params map of a GET.
        params.put("access_token", accessToken);
        Http.getInstance()
                .get(
                        url,
                        params,
                        new Response.Listener() {
                            @Override
                            public void onResponse(Object response) {
                                _updatePoint(response.toString());
                                if(listener != null) {
                                    listener.onFetchData(UserDataParamType.RakutenPoint, self);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(final VolleyError error) {
                                if(listener != null) {
                                    listener.onErrorFetchData(UserDataParamType.RakutenPoint, error);
                                }
                            }
                        }
                );
    }

    protected void _updatePoint(String jsonString) {
        try {
            final JSONObject jsonObject = new JSONObject(jsonString);

            // getInt throws for missing or non-numeric values; fields read before the failure keep
            // their new values.
            _fixedPoint = jsonObject.getInt("fixedPoint");
            _temporaryPoint = jsonObject.getInt("temporaryPoint");
            _limitedPoint = jsonObject.getInt("limitedPoint");
            _cash = jsonObject.getInt("cash");

            // The total is recomputed only when all four reads succeed, for example 100 + 20 + 5 +
            // 0 gives 125; the int sum wraps past Integer.MAX_VALUE.
            _totalPoint = _fixedPoint + _temporaryPoint + _limitedPoint + _cash;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
