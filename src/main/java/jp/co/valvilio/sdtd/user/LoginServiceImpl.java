/*
 * Manages a user's login session on top of pluggable auth providers. Password login and SSO login
 * both request a token from the first registered provider. They then record the user id and
 * logged-in flag in the state service, cache the token, and announce the login by local and
 * package broadcasts. authRequest serves later token requests from the token cache. If a cached
 * token has expired it tries a refresh, then falls back to the stored password, and it forces a
 * logout when that re-authentication is rejected. Logout cancels cached tokens through their
 * providers, clears the cache and flips the login state.
 */
package jp.co.valvilio.sdtd.user;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import jp.co.valvilio.sdtd.user.account.AccountNotFoundException;
import jp.co.valvilio.sdtd.user.account.AccountService;
import jp.co.valvilio.sdtd.user.auth.AuthProvider;
import jp.co.valvilio.sdtd.user.auth.AuthProviderRAE;
import jp.co.valvilio.sdtd.user.auth.AuthResponse;
import jp.co.valvilio.sdtd.user.internal.Analytics;
import jp.co.valvilio.sdtd.user.internal.Logger;
import jp.co.valvilio.sdtd.user.member.NameInfo;
import jp.co.valvilio.sdtd.user.tokencache.TokenCache;
import jp.co.valvilio.sdtd.user.tokencache.TokenData;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class LoginServiceImpl
        implements LoginService {

    private final Logger logger = new Logger("Login");

    private Context context;
    private AccountService accountService;
    private LoginStateService stateService;
    private TokenCache tokenCache;
    private RequestQueue queue;
    /**
     * Registration order matters: as a LinkedHashMap it iterates in insertion order, so the first
     * auth type ever registered becomes the default used by login and ssoLogin. Re-registering an
     * existing type replaces its provider but keeps its position.
     */
    private Map<String, AuthProvider<?>> authProvider = new LinkedHashMap<String, AuthProvider<?>>();

    LoginServiceImpl(
            Context context,
            RequestQueue queue,
            AccountService accountService,
            TokenCache tokenCache) {
        // Convenience constructor that keeps login state in SharedPreferences via
        // LoginStateServicePrefs.
        this(
                context,
                queue,
                accountService,
                tokenCache,
                new LoginStateServicePrefs(context)
        );
    }

    LoginServiceImpl(
            Context context,
            RequestQueue queue,
            AccountService accountService,
            TokenCache tokenCache,
            LoginStateService stateService) {
        this.context = context;
        this.queue = queue;
        this.accountService = accountService;
        this.tokenCache = tokenCache;
        this.stateService = stateService;
    }

    /**
     * Unpacks the provider-specific data stored with the token via toModel before asking the
     * provider to cancel it. Every failure is logged and swallowed, so a failed cancellation never
     * aborts logout or the storing of a replacement token. UnsupportedOperationException is read
     * as the provider not offering cancellation.
     */
    private <T> void cancelToken(TokenData tokenData, AuthProvider<T> authProvider) {
        logger.debug("cancelToken(tokenId:", tokenData.getTokenId(), ")");

        try {
            T unpacked = authProvider.toModel(tokenData.getTokenData());
            authProvider.cancelToken(queue, tokenData.getToken(), unpacked);

        } catch (UnsupportedOperationException ignore) {
            logger.debug("Cancel not supported");
        } catch (Exception ignore) {
            logger.error("Error while cancelling token", ignore);
        }
    }

    private void cancelTokens(List<TokenData> allTokens) {
        logger.debug("#cancelTokens()");

        for (TokenData tokenData : allTokens) {
            // The auth type is the token id's text before its first '/', for example "rae" from
            // "rae/q/alice".
            String authType = LoginUtils.getAuthTypeFromTokenId(tokenData.getTokenId());
            // Tokens whose type has no registered provider are skipped, because getAuthProvider
            // would throw for them.
            if (!isAuthProvider(authType)) {
                continue;
            }

            AuthProvider<?> authProvider = getAuthProvider(authType);
            cancelToken(tokenData, authProvider);
        }
    }

    private void checkValidUserId(String userId)
            throws AuthException {
        // Only null and the plain space character are rejected; an empty string or other
        // whitespace such as a tab passes. For example "john doe" fails with "invalid_username".
        if ((null == userId) ||
                (-1 != TextUtils.indexOf(userId, ' '))) {
            throw new AuthException("invalid_username");
        }
    }

    /**
     * Unchecked cast of the authProvider object.
     */
    @SuppressWarnings("unchecked")
    private <T> AuthProvider<T> getAuthProvider(String authType) {

        if (!authProvider.containsKey(authType)) {
            throw new IllegalArgumentException("No authentication provider defined" +
                    " for authType '" + authType + "'." +
                    " Forgot to call LoginService.registerAuthProvider()?");
        }

        // T is chosen by the caller, so a mismatch with the provider's real model type only shows
        // up later as a ClassCastException where the model is used.
        return (AuthProvider<T>) authProvider.get(authType);
    }

    private String getDefaultAuthType() {
        if (authProvider.isEmpty()) {
            throw new IllegalArgumentException("No authentication provider defined." +
                    " Forgot to call LoginService.registerAuthProvider()?");
        }

        // Returns the first key in insertion order; registering "a" and then "b" makes "a" the
        // default.
        return authProvider.keySet().iterator().next();
    }

    private boolean isAuthProvider(String authType) {
        return authProvider.containsKey(authType);
    }

    /**
     * Returns null when the provider does not support refresh or the refresh throws. authRequest
     * treats null as "fall back to a password token request".
     */
    @Nullable
    private <T> AuthResponse<T> refreshToken(
            TokenData tokenData,
            AuthProvider<T> authProvider) {
        logger.debug("Refresh token, id=%s", tokenData.getTokenId());

        AuthResponse<T> authResponse = null;

        try {
            T unpacked = authProvider.toModel(tokenData.getTokenData());
            authResponse = authProvider.refreshToken(
                    queue,
                    unpacked
            );

        } catch (UnsupportedOperationException ignore) {
            logger.debug("Refresh not supported");

        } catch (Exception ignore) {
            logger.error("Error while refreshing token", ignore);
        }

        return authResponse;
    }

    private synchronized void requireLogin() throws NotLoggedInException {

        // Both checks are needed because the flag and the user id are stored separately: logout
        // clears the flag but leaves the user id in place.
        if (!stateService.isLoggedIn()) {
            throw new NotLoggedInException();
        }
    }

    private synchronized String requireUserId() throws NotLoggedInException {

        if (null == stateService.getUserId()) {
            throw new NotLoggedInException();
        }
        return stateService.getUserId();
    }

    private void sendBroadcast(String action, @Nullable String userId) {
        String packageName = context.getPackageName();

        Intent intent = new Intent(action, Uri.parse("package://" + packageName));
        intent.setPackage(packageName);
        intent.putExtra("userId", userId);

        context.sendBroadcast(intent);
    }

    /**
     * Delivered only inside this process through LocalBroadcastManager, under the given action
     * with one string extra.
     */
    private void sendLocalBroadcast(String intentName, @Nullable String value, String extraName) {
        Intent intent = new Intent(intentName);
        intent.putExtra(extraName, value);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private synchronized <T> void storeAuthResponseToken(String authType,
            AuthProvider<T> authProvider,
            String userId,
            AuthResponse<T> authResponse) {
        // Token id has the form "authType/qualifier/userId", so each user and provider qualifier
        // gets its own cache slot.
        String tokenId = LoginUtils.getTokenId(authType, authProvider, userId);
        TokenData tokenData = LoginUtils.toTokenData(tokenId, authResponse, authProvider);

        // An already expired response is never cached. A still-valid token previously stored under
        // the same id is cancelled before being overwritten, while an expired one is simply
        // replaced.
        if (!tokenData.isExpired()) {
            TokenData savedToken = tokenCache.getToken(tokenId);
            if (savedToken != null &&
                    !savedToken.isExpired()) {
                logger.debug("Found old token → cancel");
                cancelToken(savedToken, authProvider);
            }

            logger.debug("Store new token with id:", tokenId);
            tokenCache.setToken(tokenData);
        }
    }

    /**
     * Only AuthProviderRAE can supply name info, so other providers leave the account untouched.
     */
    private <T> void updateAccountInformation(AuthProvider<T> authProvider, AuthResponse<T> response) throws AuthException {
        logger.debug("Load user profile info and store to account");

        NameInfo nameInfo = null;
        if (authProvider instanceof AuthProviderRAE) {

            nameInfo = ((AuthProviderRAE) authProvider).getNameInfo(queue, response.getToken());
        }

        if (nameInfo != null) {
            HashMap<String, String> infoData = new HashMap<String, String>();
            infoData.put("_firstName", nameInfo.getFirstName());
            infoData.put("_lastName", nameInfo.getLastName());
            // Stored for the user id currently in the state service, so callers must set the user
            // id before calling this, as login and ssoLogin do.
            accountService.setInfo(getUserId(), infoData);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> AuthResponse<T> authRequest(String authType)
            throws VolleyError, AuthException {

        // Blocking network calls happen below, so a call from the main thread throws
        // BlockingOperationOnMainThreadException.
        LoginUtils.checkNonUiThread();

        Objects.requireNonNull(authType);

        // clog - cumulative logs
        final StringBuilder clog = new StringBuilder();
        // Each step appends a marker, so the analytics event shows how far the request got. A
        // cache hit for type "rae" yields "[rae]....<=>{}[]". An expired token whose refresh
        // failed and was replaced by a password request yields "[rae]....<!>{!}[+]".
        clog.append('[');

        try {
            logger.debug("#authRequest(authType:", authType, ")");

            clog.append(authType);
            clog.append(']');

            // usedCachedToken skips storing, because the token is already in the cache.
            // usedLiveToken marks a password re-login that is reported to analytics.
            boolean usedCachedToken = false;
            boolean usedLiveToken = false;

            requireLogin();
            clog.append('.');
            String userId = requireUserId();
            clog.append('.');

            @SuppressWarnings("unchecked")
            AuthProvider<T> authProvider = getAuthProvider(authType);
            clog.append('.');

            AuthResponse<T> authResponse = null;

            // Locking on the provider serializes concurrent requests for the same auth type, so
            // only one thread refreshes or re-logs in. Threads waiting on the lock then find the
            // newly stored token in the cache.
            synchronized (authProvider) {
                String tokenId = LoginUtils.getTokenId(authType, authProvider, userId);

                clog.append('.');

                TokenData tokenData = tokenCache.getToken(tokenId);

                clog.append('<');

                if (null != tokenData) {
                    logger.debug("Got cached token, id:", tokenId);

                    // if the token didn't expire -> return it
                    if (!tokenData.isExpired()) {
                        usedCachedToken = true;

                        clog.append('=');

                        authResponse = LoginUtils.toAuthResponse(tokenData, authProvider);

                        // otherwise try refresh
                    } else {
                        clog.append('!');

                        logger.debug("Token expired → refresh");

                        // The expired entry is removed before refreshing, so a failed refresh
                        // cannot leave it to be found again.
                        tokenCache.removeToken(tokenData.getTokenId());

                        authResponse = refreshToken(tokenData, authProvider);
                    }
                }

                clog.append('>');

                clog.append('{');

                // Reached when nothing was cached or the refresh returned null.
                if (null == authResponse) {

                    clog.append('!');

                    usedLiveToken = true;
                    try {
                        logger.debug("Require password for token request");

                        String password = accountService.getPassword(userId);
                        if (null == password) {
                            logger.error("Password not set or unable to retrieve password");
                            throw new NotLoggedInException("Password not set or unable to retrieve password.");

                        } else {
                            authResponse = authProvider.requestToken(
                                    queue,
                                    userId,
                                    password
                            );
                        }

                    } catch (AuthFailureError | NotLoggedInException | AccountNotFoundException ex) {
                        clog.append('x');
                        logger.error("Authentication error during token request -> force logout");
                        Analytics.trackUnsuccessfulLogin(context,"auth_request", ex);
                        logout();
                        throw new NotLoggedInException("Forced logout caused by re-authentication error", ex);
                    }
                }

                clog.append('}');

                clog.append('[');

                // Stores refreshed and freshly requested tokens; storeAuthResponseToken itself
                // skips responses that are already expired.
                if (!usedCachedToken) {
                    clog.append('+');
                    storeAuthResponseToken(authType, authProvider, userId, authResponse);
                }

                clog.append(']');

                if (usedLiveToken) {
                    HashMap<String, Object> eventMap = new HashMap<>();
                    eventMap.put("clog", clog.toString());
                    Analytics.trackSadParrot(context, "authRequest did relogin", eventMap, null);
                }

                return authResponse;
            }
        } catch (VolleyError | AuthException | RuntimeException ex) {
            logger.error("#authRequest() failed", ex);
            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("clog", clog.toString());
            Analytics.trackSadParrot(context, "authRequest failed", eventMap, ex);
            throw ex;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nullable
    public String getUserId() {
        return stateService.getUserId();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isLoggedIn() {
        return stateService.isLoggedIn();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void login(String userId, String password)
            throws VolleyError, AuthException {

        // Validates the input, then resolves the default provider, which throws
        // IllegalArgumentException if none has been registered.
        LoginUtils.checkNonUiThread();

        checkValidUserId(userId);
        Objects.requireNonNull(password);

        final String defaultAuthType = getDefaultAuthType();
        final AuthProvider<Object> authProvider = getAuthProvider(defaultAuthType);

        try {
            logger.debug("#login(userId:", userId, ") with authType:", defaultAuthType);
            logger.debug(
                    "Requesting token for auth type:", defaultAuthType,
                    "auth provider:", authProvider.getClass().getSimpleName()
            );

            // The token is requested before any state changes, so wrong credentials leave the
            // previous session as it was.
            AuthResponse<Object> authResponse = authProvider.requestToken(
                    queue,
                    userId,
                    password
            );

            // Also true when no user id is stored yet; logout then only cancels and clears cached
            // tokens, because nothing is marked logged in. The same user logging in again keeps
            // the cache.
            if (!userId.equals(stateService.getUserId())) {
                logger.debug("Different user already logged in → perform logout");
                logout();
            }

            // The account service receives the password here, whereas ssoLogin passes null.
            accountService.login(userId, password);

            // Both values must be set before storing the token and updating account info, because
            // authRequest and updateAccountInformation read them from the state service.
            stateService.setUserId(userId);
            stateService.setLoggedIn(true);

            storeAuthResponseToken(defaultAuthType, authProvider, userId, authResponse);

            // The tracking identifier is broadcast only when the provider returns a non-empty one.
            String valroVio = authProvider.requestTrackingIdentifierWithToken(queue, authResponse.getToken());
            if (!TextUtils.isEmpty(valroVio)) {
                sendLocalBroadcast("com.valvilio.esd.sdk.events.user.valrovio", valroVio, "valrovio");
            }

            sendLocalBroadcast("com.valvilio.esd.sdk.events.user.login", "password", "loginMethod");
            sendBroadcast("jp.co.valvilio.sdtd.user.APP_LOGIN", userId);

            // Runs after the session is recorded and broadcast, so an exception here propagates as
            // a login failure while the stored login state remains.
            updateAccountInformation(authProvider, authResponse);

        } catch (VolleyError | AuthException | RuntimeException ex) {
            Analytics.trackUnsuccessfulLogin(context, "password_login", ex);
            logger.error("Login failed", ex);
            throw ex;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void logout() throws AuthException {

        // Ends the session and clears the token cache; broadcasts are sent only if someone was
        // logged in.
        LoginUtils.checkNonUiThread();

        try {
            logger.debug("#logout(removeAccount:", false, ")");

            // Captured first so the account service and broadcasts get the id of the user being
            // logged out.
            final String userId = getUserId();

            // Cancels every cached token, not only the current user's, before the whole cache is
            // cleared.
            cancelTokens(tokenCache.getAllTokens());

            tokenCache.clearCache();

            // Login state and broadcasts change only if someone was logged in; calling logout
            // again just clears the already empty cache. The stored user id is kept.
            if (stateService.isLoggedIn()) {
                stateService.setLoggedIn(false);
                accountService.logout(userId);

                sendLocalBroadcast("com.valvilio.esd.sdk.events.user.logout", "single", "logoutMethod");
                sendBroadcast("jp.co.valvilio.sdtd.user.APP_LOGOUT", userId);
            }

        } catch (AuthException | RuntimeException ex) {
            logger.error("logout failed", ex);
            throw ex;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerAuthProvider(String authType, AuthProvider<?> newAuthProvider) {

        // Auth types must be non-empty and free of '/', because token ids are split on '/' to
        // recover the type; "a/b" is rejected.
        if (!LoginUtils.isValidAuthType(authType)) {
            throw new IllegalArgumentException("Invalid format of authType");
        }

        logger.debug("#registerAuthProvider(authType:", authType,
                ", authProvider:", newAuthProvider.getClass().getSimpleName(), ")");

        authProvider.put(authType, newAuthProvider);
    }

    /**
     * {@inheritDoc}
     *
     * 1. Retrieve password from {@link AccountService}
     * 2. Request new token with userId and password
     * 3. Cache token with type and userId for subsequent calls to {@link #authRequest(String)}
     */
    @Override
    public synchronized void ssoLogin(String userId)
            throws AuthException, VolleyError {

        // One-tap login for an account whose password is already kept by the account service; it
        // follows the same sequence as login otherwise.
        LoginUtils.checkNonUiThread();

        checkValidUserId(userId);

        String defaultAuthType = getDefaultAuthType();
        AuthProvider<Object> authProvider = getAuthProvider(defaultAuthType);

        try {
            logger.debug("#ssoLogin(userId:", userId, ")");

            // A missing stored password fails before any network request is made and is reported
            // as an "sso_login" failure.
            String password = accountService.getPassword(userId);
            if (null == password) {
                logger.error("Password not set → unable to login automatically");
                throw new NotLoggedInException(
                        "No password stored for this account"
                );
            }

            logger.debug(
                    "Requesting token for auth type:", defaultAuthType,
                    ", auth provider:", authProvider.getClass().getSimpleName()
            );

            AuthResponse<Object> authResponse = authProvider.requestToken(
                    queue,
                    userId,
                    password
            );

            if (!userId.equals(stateService.getUserId())) {
                logger.debug("Different user already logged in → perform logout");
                logout();
            }

            // No password is passed here, unlike login.
            accountService.login(userId, null);

            stateService.setUserId(userId);
            stateService.setLoggedIn(true);

            storeAuthResponseToken(defaultAuthType, authProvider, userId, authResponse);

            String valroVio = authProvider.requestTrackingIdentifierWithToken(queue, authResponse.getToken());
            if (!TextUtils.isEmpty(valroVio)) {
                sendLocalBroadcast("com.valvilio.esd.sdk.events.user.valrovio", valroVio, "valrovio");
            }

            // loginMethod "one_tap_login" lets listeners tell this path from password login.
            sendLocalBroadcast("com.valvilio.esd.sdk.events.user.login", "one_tap_login", "loginMethod");
            sendBroadcast("jp.co.valvilio.sdtd.user.APP_LOGIN", userId);

            updateAccountInformation(authProvider, authResponse);

        } catch (VolleyError | AuthException | RuntimeException ex) {
            Analytics.trackUnsuccessfulLogin(context, "sso_login", ex);
            logger.error("SSO login failed", ex);
            throw ex;
        }
    }
}
