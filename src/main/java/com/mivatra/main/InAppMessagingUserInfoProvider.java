/*
 * Holds the token and user ID that the in-app messaging runtime reads through UserInfoProvider.
 * The shared instance's constructor starts an auth request: success fills both fields and
 * refreshes the session, and failure clears them through onLogout. onLogin and onLogout set or
 * clear the same fields later, so the last call to finish decides what the provide methods return.
 */
package com.mivatra.main;

import com.mivatra.main.util.ApiEndpoints;
import com.valvilio.tech.mobile.inappmessaging.runtime.InAppMessaging;
import com.valvilio.tech.mobile.inappmessaging.runtime.UserInfoProvider;
import com.valvilio.tech.mobile.inappmessaging.runtime.data.models.appevents.LoginSuccessfulEvent;

import jp.co.valvilio.api.rae.engine.model.TokenResult;
import jp.co.valvilio.sdtd.user.LoginManager;
import jp.co.valvilio.sdtd.user.auth.AuthResponse;
import jp.co.valvilio.sdtd.user.util.LoginHelper;

public class InAppMessagingUserInfoProvider implements UserInfoProvider {
    private static final InAppMessagingUserInfoProvider instance = new InAppMessagingUserInfoProvider();

    private String token;
    private String userId;

    public InAppMessagingUserInfoProvider() {
        LoginHelper.authRequest(ApiEndpoints.getClientId(), new LoginHelper.AuthCallback<AuthResponse<TokenResult>>() {
            @Override
            public void onAuthSuccess(AuthResponse<TokenResult> result) {
                token = result.getToken();
                userId = LoginManager.getInstance().getLoginService().getUserId();
                InAppMessaging.instance().updateSession();
            }

            @Override
            public void onAuthError(Exception exp) {
                onLogout();
            }
        });
    }
    public static InAppMessagingUserInfoProvider getInstance() {
        return instance;
    }

    /**
     * This logs a login event instead of calling updateSession as the constructor's success path
     * does.
     */
    public void onLogin(String token) {
        this.token = token;
        this.userId = LoginManager.getInstance().getLoginService().getUserId();
        InAppMessaging.instance().logEvent(new LoginSuccessfulEvent());
    }

    public void onLogout() {
        this.token = null;
        this.userId = null;
        InAppMessaging.instance().updateSession();
    }

    public String provideRaeToken() {
        return this.token;
    }

    public String provideUserId() {
        return this.userId;
    }

    /**
     * Always null, so this kind of ID is never supplied.
     */
    public String provideRakutenId() {
        return null;
    }

}
