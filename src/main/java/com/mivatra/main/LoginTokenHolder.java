/*
 * Holds the login token and user ID in one shared instance and hands them to the in-app messaging
 * runtime through the UserInfoProvider methods. Construction starts an auth request whose
 * callbacks fill or clear both fields; onLogin sets them again after a login and logs a login
 * event.
 */
package com.mivatra.main;

import androidx.annotation.Nullable;

import com.mivatra.main.util.ApiEndpoints;
import com.valvilio.tech.mobile.inappmessaging.runtime.InAppMessaging;
import com.valvilio.tech.mobile.inappmessaging.runtime.UserInfoProvider;
import com.valvilio.tech.mobile.inappmessaging.runtime.data.models.appevents.LoginSuccessfulEvent;

import jp.co.valvilio.api.rae.engine.model.TokenResult;
import jp.co.valvilio.sdtd.user.LoginManager;
import jp.co.valvilio.sdtd.user.auth.AuthResponse;
import jp.co.valvilio.sdtd.user.util.LoginHelper;

public class LoginTokenHolder implements UserInfoProvider {

    /**
     * Created when the class loads, so the auth request in the constructor starts at that point.
     */
    private static final LoginTokenHolder instance = new LoginTokenHolder();
    private String token;
    private String userId;

    public static LoginTokenHolder getInstance() {
        return instance;
    }

    public LoginTokenHolder() {
        LoginHelper.authRequest(
                ApiEndpoints.getClientId(),
                new LoginHelper.AuthCallback<AuthResponse<TokenResult>>() {
                    @Override
                    public void onAuthSuccess(AuthResponse<TokenResult> response) {
                        token = response.getToken();
                        userId = LoginManager.getInstance()
                                              .getLoginService()
                                              .getUserId();
                    }

                    @Override
                    public void onAuthError(Exception error) {
                        // A failed auth request leaves both fields null, which the provider
                        // methods then return.
                        clear();
                    }
                }
        );
    }

    @Nullable
    @Override
    public String provideRakutenId() {
        // No value is ever supplied for this identifier.
        return null;
    }

    @Override
    public String provideUserId() {
        return userId;
    }

    @Nullable
    @Override
    public String provideRaeToken() {
        return token;
    }

    public void onLogin(String token) {
        this.token = token;
        userId = LoginManager.getInstance()
                             .getLoginService()
                             .getUserId();
        InAppMessaging.instance()
                      .logEvent(new LoginSuccessfulEvent());

    }

    public void clear() {
        token = null;
        userId = null;
    }
}
