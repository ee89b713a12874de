/*
 * Wraps Pitari's shared instance for two uses: fetching experiments and reading fetched content by
 * key. fetchExperiments asks for an OAuth token only when the user is logged in. A token failure,
 * or a logged-out user, still leads to the same fetch with a null token, and each branch ends by
 * reporting through the listener.
 */
package com.mivatra.main.model.pitari;

import com.mivatra.main.util.ApiEndpoints;
import com.mivatra.main.util.LogUtil;
import com.valvilio.pitari.presentation.Pitari;

import jp.co.valvilio.api.rae.engine.model.TokenResult;
import jp.co.valvilio.sdtd.user.LoginManager;
import jp.co.valvilio.sdtd.user.auth.AuthResponse;
import jp.co.valvilio.sdtd.user.util.LoginHelper;

public class PitariModel {

    public interface Listener {
        void onComplete(boolean success, Throwable throwable);
    }

    private static final String TAG = "PitariModel";

    private static PitariModel instance;
    public static PitariModel getInstance() {
        if(instance==null) {
            instance = new PitariModel();
        }
        return instance;
    }

    public void fetchExperiments(Listener listener){
        if(LoginManager.getInstance().isLoggedIn()){
            LoginHelper.authRequest(ApiEndpoints.getClientId(), new LoginHelper.AuthCallback<AuthResponse<TokenResult>>() {
                @Override
                public void onAuthError(Exception e) {
                    // The auth error is not passed on; the fetch goes ahead without a token.
                    fetchExperiments(null, listener);
                }

                @Override
                public void onAuthSuccess(AuthResponse<TokenResult> authResponse) {
                    String pitariOauthStr = authResponse.getToken();
                    fetchExperiments(pitariOauthStr, listener);
                }
            });
        }else{
            fetchExperiments(null, listener);
        }
    }

    public String getContent(String key){
        String content = Pitari.getSharedInstance().getContent(key);
        // An empty JSON object counts as no content, so callers test only for null; MenuModel
        // skips such banners.
        return "{}".equals(content) ? null : content;
    }

    private void fetchExperiments(String pitariOauthStr, Listener listener){
        Pitari.getSharedInstance().fetchExperiments(pitariOauthStr, null, 0, true, (emptyVariationId, e) -> {
            if(e != null){
                LogUtil.logDebugWithTag(TAG,e.getMessage());
            }
            // The first callback value is forwarded as the success flag, and any error is logged
            // by its message and passed on as well.
            listener.onComplete(emptyVariationId, e);
        });
    }
}
