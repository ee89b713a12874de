/*
 * Chains three asynchronous steps to sign a user in. fetchAccessToken asks UserModel for an access
 * token, and TokenHandler receives it. requestOpenId then uses that token to ask
 * RIchibaUserInfoModel for an OpenID result, and the profile URL from that result is passed to
 * TicketModel.login. The outcome reaches the LoginCallback given to the constructor. If the
 * application is not yet initialized when the token arrives, the code and token are kept in
 * pendingToken instead of being used, and requestOpenId clears that field whenever it runs.
 */
package com.mivatra.main.content.schedule;

import android.content.Context;

import com.android.volley.VolleyError;
import com.mivatra.MivaTraApplication;
import com.mivatra.main.model.richiba.RIchibaUserInfoModel;
import com.mivatra.main.model.ticket.TicketModel;
import com.mivatra.main.model.user.UserModel;

public class OpenIdLoginHelper {
    private Context context;
    private LoginCallback callback;
    private TokenHandler tokenListener;
    private PendingToken pendingToken;

    public OpenIdLoginHelper(Context context, LoginCallback callback) {
        this.tokenListener = new TokenHandler();
        this.context = context;
        this.callback = callback;
    }

    public void fetchAccessToken() {
        UserModel.getInstance().getAccessToken(context, tokenListener);
    }

    private void requestOpenId(int code, String token) {
        pendingToken = null;

        // Only a zero code continues to the OpenID request; any other code ends the flow here
        // without calling the callback.
        if (code == 0) {
            RIchibaUserInfoModel
                .getInstance(context)
                .setListener(new OpenIdListener())
                .requestOpenID(context, token);
        }

    }

    private class OpenIdListener implements RIchibaUserInfoModel.RIchibaUserInfoListener {
        @Override
        public void onOpenIDResult(String openId, String nickname, String profileUrl) {
            // Of the three results only profileUrl is used; it goes to the ticket login, whose
            // success and error paths come back through notifySuccess and onError.
            TicketModel
                .getInstance()
                .login(context, profileUrl, value -> notifySuccess(value), this::onError);
        }

        private void notifySuccess(String value) {
            if (callback != null) {
                callback.onSuccess();
            }
        }

        @Override
        public void onError(VolleyError error) {
            callback.onFailure(error);
        }
    }

    public class TokenHandler implements UserModel.TokenListener {
        @Override
        public void onGetAccessToken(int code, String token) {
            if (MivaTraApplication.isInitialized()) {
                OpenIdLoginHelper.this.requestOpenId(code, token);
            } else {
                pendingToken = new PendingToken();
                pendingToken.code = code;
                pendingToken.token = token;
            }
        }
    }

    private static class PendingToken {
        public int code;
        public String token;
    }


    public interface LoginCallback {
        void onSuccess();
        void onFailure(VolleyError error);
    }
}
