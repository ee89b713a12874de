/*
 * Keeps the app's single session state: the kind of user signed in (sso, guest or visitor, worked
 * out from ids stored in private shared preferences), the matching IUserData object, the last
 * access token and the push device token. Login goes through logout of any sso or guest user
 * first, and may wait for push unregistration before _onLoggedIn finishes it. Token requests go to
 * the current IUserData and come back through IUserDataTokenListener, which after a login also
 * registers push and then sends category filters. Each pending callback sits in one field, so one
 * request of each kind should run at a time.
 */
package com.mivatra.main.model.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import androidx.core.app.NotificationManagerCompat;

import com.mivatra.main.LoginTokenHolder;
import com.mivatra.main.R;
import com.mivatra.main.model.crm.LoginRegster;
import com.mivatra.main.model.push.PushModel;
import com.mivatra.main.util.AnalyticsUtil;
import com.mivatra.main.util.ApiEndpoints;
import com.mivatra.main.util.EventTracker;
import com.mivatra.main.util.LogUtil;
import com.mivatra.main.util.SecretStringDecoder;
import com.mivatra.main.value.UserDataParamType;
import com.valvilio.tech.mobile.push.PushManager;
import com.valvilio.tech.mobile.push.model.FilterType;

import kotlin.Unit;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import jp.co.valvilio.sdtd.user.AuthException;
import jp.co.valvilio.sdtd.user.LoginManager;
import jp.co.valvilio.sdtd.user.auth.AuthProviderRAE;

import org.json.JSONObject;

public class UserModel {
    /**
     * Set by the first constructor call, which getInstance relies on to return the same object
     * afterwards.
     */
    private static UserModel _instance;

    /**
     * Built lazily by _getCurrentUser from the stored login type; dropped on logout and replaced
     * by _login.
     */
    protected IUserData _currentUser;
    /**
     * Last access token from a successful fetch; logout uses it to decide whether push must be
     * unregistered before a parked login continues.
     */
    private String _token;
    /**
     * Device token returned by push registration and mirrored in the registeredToken preference;
     * setDenyType refuses to send filters without it.
     */
    private String _registeredToken;

    private LogoutListener logoutListener;
    private Context logoutContext;
    private LogoutReceiver logoutReceiver;
    private TokenListener getTokenListener;
    private Context getTokenContext;
    private SetDenyTypeListener setDenyTypeListener;

    /**
     * These four fields hold a login that login() parked while the previous user's push token is
     * unregistered; _onLoggedIn replays it and clears them.
     */
    private String loginIdForUnregist;
    private String loginKeyForUnregist;
    private LoginListenerForUnregist loginListenerForUnregist;
    private Context loginContextForUnregist;

    /**
     * Listener for the register or unregister request in flight; when null, the completion
     * callbacks run the built-in follow-up (sending filters, or resuming a parked login) instead
     * of reporting.
     */
    private PushRegistListener pushRegistListener;

    /**
     * Single adapter passed to every IUserData.getAccessToken call, routing results back into this
     * model.
     */
    private IUserDataTokenListener tokenListener;
    /**
     * Set by _login and consumed by the next token result: a success then runs post-login setup,
     * and any result resets it.
     */
    private boolean loggedIn;

    //region Inner Classes
    public interface LoginListenerForUnregist {
        void onLoggedIn();
    }


    public interface UserIdListener {
        void onGetUserId(String userId ,String clientId);
    }


    public interface PushRegistListener {
        int RESULT_SUCCESS = 0;
        int RESULT_ERROR = 1;

        void onPushRegist(int result);
    }


    public interface SetDenyTypeListener {
        int RESULT_SUCCESS = 0;
        int RESULT_ERROR = 1;

        void onSetDenyType(int result);
    }


    public interface TokenListener {
        int RESULT_SUCCESS = 0;
        int RESULT_ERROR = 1;

        void onGetAccessToken(int result, String token);
    }

    public interface LogoutListener {
        void onLogout(int result);
    }

    public interface OnFetchDataListener {
        void onErrorFetchData(UserDataParamType keyName, Object result);

        void onFetchData(UserDataParamType keyName, Object result);
    }

    /**
     * Handles the logout broadcast registered by setLogoutListener: drops the token, runs a full
     * logout when a context was registered, and reports -1 to the listener.
     */
    private class LogoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            _token = null;
            if (logoutContext != null) {
                logout(logoutContext);
            }
            if (logoutListener != null) {
                logoutListener.onLogout(-1);
            }
        }
    }

    private class IUserDataTokenListener implements IUserData.TokenListener {
        /**
         * On success stores the token and hands it to the waiting caller; right after a login, an
         * sso user is also sent to LoginRegster and push registration starts if system
         * notifications are on. On error the token is cleared and result 1 is reported.
         */
        @Override
        public void onGetAccessToken(int result, String token) {
            if (result == 0) {
                LogUtil.logInfoWithTag("DEBUG\u00a0UserModel", "onGetAccessToken() SUCCESS");
                _token = token;
                _onGetAccessToken(0, token);
                if (loggedIn)
                {
                    EventTracker.getInstance().logEvent("IUserDataToken LoggedIn");
                    // getTokenContext is the context given to getAccessToken; if it was null,
                    // getLoginType returns 0 and this step is skipped.
                    if (getLoginType(getTokenContext) == R.string.login_type_sso)
                    {
                        LoginRegster.getInstance().request(token);
                        LogUtil.logInfoWithTag("DEBUG\u00a0UserModel", "Set Customer DB");
                    }
                    if (getInstance().notificationSetting(getTokenContext)) {
                        registerPush(getTokenContext, token, null);
                    }
                }
            } else {
                LogUtil.logInfoWithTag("DEBUG\u00a0UserModel", "onGetAccessToken() ERROR");
                _token = null;
                _onGetAccessToken(1, null);
            }

            // Cleared only after the steps above, which still read getTokenContext; a later token
            // fetch therefore does not repeat the post-login setup.
            getTokenContext = null;
            getTokenListener = null;
            loggedIn = false;
        }
    }
    //endregion

    //region Constructor
    private UserModel() {
        // The new object registers itself as the instance only if none exists yet.
        tokenListener = new IUserDataTokenListener();
        if (_instance == null) {
            _instance = this;
        }
    }
    //endregion

    //region Methods
    private void _initLoginManager(Context context) {
        // The login library is configured only while it has no instance, so repeated init calls
        // keep the first configuration.
        if (LoginManager.getInstance() == null) {
            // Where the hidden secret decodes to nothing (a build without the real key), the
            // client secret setting is used, since the provider refuses an empty secret.
            String clientSecret = SecretStringDecoder.decodeSecret(context, context.getString(R.string.encoded_client_secret));
            LoginManager.initialize(context)
                    .addAuthProvider(ApiEndpoints.getClientId(),
                            AuthProviderRAE.createJapanIdProvider()
                                    .domain(ApiEndpoints.getAppBaseUrl())
                                    .client(ApiEndpoints.getClientId(),
                                            clientSecret != null ? clientSecret : ApiEndpoints.getClientSecret())
                                    .scopes(ApiEndpoints.getOAuthScopes())
                                    .build())
                    .staging(ApiEndpoints.STAGING)
                    .apply();
        }
        // Push
        if (_registeredToken == null) {
            // Restores the device token saved by an earlier registration, so setDenyType can work
            // before a new registration completes.
            _registeredToken = _getSharedPreferences(context).getString("registeredToken", null);
        }
    }

    private void _onGetAccessToken(int result, String token) {
        LogUtil.logInfoWithTag("DEBUG\u00a0UserModel", "_onGetAccessToken()");

        // Forwards to the listener saved by getAccessToken; with none, the result is only kept in
        // _token.
        if (getTokenListener != null) {
            getTokenListener.onGetAccessToken(result, token);
        }
    }

    private void _onLoggedIn() {
        LogUtil.logInfoWithTag("DEBUG\u00a0UserModel", "_onLoggedIn()");

        // Continues a login parked by login(): the saved key and id are written through _login
        // before the caller is told. The parked fields are cleared either way, so each parked
        // login resumes once.
        if (loginListenerForUnregist != null) {
            _login(loginContextForUnregist, loginKeyForUnregist, loginIdForUnregist);
            loginListenerForUnregist.onLoggedIn();
        }

        loginContextForUnregist = null;
        loginListenerForUnregist = null;
        loginKeyForUnregist = null;
        loginIdForUnregist = null;
    }

    /**
     * With no caller listener the outcome goes into PushModel preferences: on success each filter
     * key is saved as on exactly when its type is ACCEPT, on failure every category in
     * pref_categories_ex is switched off. With a listener only the result code is reported. The
     * listener is then cleared so each setDenyType call reports once.
     */
    private void _setDenyTypeResponse(Context context, boolean isSuccess, Map<String, FilterType> newFilters) {
        if (setDenyTypeListener == null) {
            // Store result to settings model
            PushModel pushModel = PushModel.getInstance();
            if (isSuccess) {
                EventTracker.getInstance().logEvent("pushFilters update success, now update prefs Model");
                for(String key: newFilters.keySet()) {
                    // Example: filters {a: ACCEPT, b: DENY} store a as on and b as off.
                    pushModel.setPushItemState(context, key, Objects.equals(newFilters.get(key), FilterType.ACCEPT));
                }
            } else {
                EventTracker.getInstance().logEvent("pushFilters update failed, set prefs model all off");
                pushModel.setPushItemStateAllOff(context, R.string.pref_categories_ex);
            }
        } else if (isSuccess) {
            EventTracker.getInstance().logEvent("pushFilters update success");
            setDenyTypeListener.onSetDenyType(SetDenyTypeListener.RESULT_SUCCESS);
        } else {
            EventTracker.getInstance().logEvent("pushFilters update failed");
            setDenyTypeListener.onSetDenyType(SetDenyTypeListener.RESULT_ERROR);
        }
        setDenyTypeListener = null;
    }
    //endregion

    //region Public Static Methods
    public static UserModel getInstance() {
        // The constructor stores itself in _instance, so only the first call builds an object and
        // later calls return that one.
        return _instance == null ? new UserModel() : _instance;
    }
    //endregion

    //region Protected Methods
    protected IUserData _createUser(Context context) {
        // A null context gives type 0, which matches no case and yields a VisitorUserData.
        int loginType = getLoginType(context);
        switch (loginType) {
            case R.string.login_type_guest:
                LogUtil.logInfoWithTag("DEBUG\u00a0UserModel", "_createUser() guest");
                return new GuestUserData();
            case R.string.login_type_sso:
                LogUtil.logInfoWithTag("DEBUG\u00a0UserModel", "_createUser() sso");
                return new SsoUserData();
            default:
                LogUtil.logInfoWithTag("DEBUG\u00a0UserModel", "_createUser() visitor");
                return new VisitorUserData();
        }
    }

    protected IUserData _getCurrentUser(Context context) {
        LogUtil.logInfoWithTag("DEBUG\u00a0UserModel", "_getCurrentUser()");

        // Created and initialized once, then reused until logout or _login replaces it.
        if (_currentUser == null) {
            _currentUser = _createUser(context);
            _currentUser.init(context);
        }

        return _currentUser;
    }

    protected SharedPreferences _getSharedPreferences(Context context) {
        // Ids, guest counter, push user id and device token all live in this one private
        // preferences file.
        return context.getSharedPreferences("_main_", Context.MODE_PRIVATE);
    }
    //endregion

    //region Public Methods
    public void _login(Context context, String regType, String userId) {
        try {
            if (regType.equals("ssoId") || regType.equals("guestId")) {
                SharedPreferences shared = _getSharedPreferences(context);
                if (regType.equals("guestId")) {
                    // commit writes synchronously, so getLoginType sees the new id straight away.
                    shared.edit().putString(regType, userId).putInt("guestLoginCounter", 1).commit();
                } else {
                    shared.edit().putString(regType, userId).putInt("guestLoginCounter", 0).commit();
                }
                loggedIn = true;

                _currentUser = _createUser(context);

                LogUtil.logWarning("main", "***** SAVE ID : " + regType + ", " + userId);

                Map<String, String> customAttrs = new HashMap<String, String>();
                customAttrs.put("value", "1");

                AnalyticsUtil.getInstance().setLoginPending();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fetchData(Context context, String key, OnFetchDataListener onFetchDataListener) {
        // Delegates to the current user type; VisitorUserData ignores the request and never calls
        // the listener.
        IUserData userData = _getCurrentUser(context);
        if (userData != null) {
            userData.fetchData(context, key, onFetchDataListener);
        }
    }

    public void getAccessToken(Context context, TokenListener tokenListener) {
        LogUtil.logInfoWithTag("DEBUG\u00a0UserModel", "getAccessToken()");

        // Kept in fields for IUserDataTokenListener; a second call before the first answers
        // overwrites them, so only the latest caller is told.
        getTokenContext = context;
        getTokenListener = tokenListener;

        _getCurrentUser(context).getAccessToken(context, this.tokenListener);
    }

    /**
     * Returns a string resource id used as a type tag: sso if ssoId is stored (even when guestId
     * is too), else guest if guestId is stored, else visitor. A null context gives 0, which equals
     * none of them.
     */
    public int getLoginType(Context context) {
        if (context == null) {
            return 0;
        }
        HashMap<String, String> userMap = toMap(context);
        String ssoId = userMap.get("ssoId");
        String guestId = userMap.get("guestId");

        if (ssoId != null) {
            LogUtil.logInfoWithTag("DEBUG\u00a0UserModel", "getLoginType() sso");
            return R.string.login_type_sso;

        } else if (guestId != null) {
            LogUtil.logInfoWithTag("DEBUG\u00a0UserModel", "getLoginType() guest");
            return R.string.login_type_guest;

        } else {
            LogUtil.logInfoWithTag("DEBUG\u00a0UserModel", "getLoginType() visitor");
            return R.string.login_type_visitor;
        }
    }

    public void getUserId(final UserIdListener getUserIdListener) {
        // Reads the user id and the account password stored for it on a new thread, so the
        // listener is called off the caller's thread; a failed lookup leaves clientId null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final LoginManager loginManager = LoginManager.getInstance();
                final String userId = loginManager.getLoginService().getUserId();
                String clientId = null;
                try {
                    clientId = loginManager.getAccountService().getPassword(userId);
                } catch (AuthException e) {
                    e.printStackTrace();
                }
                if (getUserIdListener != null){
                    getUserIdListener.onGetUserId(userId, clientId);
                }
            }
        }).start();
    }

    public void init(Context context) {
        // The current user is created first; then the login library is set up and the saved device
        // token loaded.
        _getCurrentUser(context);
        _initLoginManager(context);
    }

    /**
     * If an sso or guest user is signed in, logout runs first; when that started a push
     * unregistration, the new login is parked and finished by _onLoggedIn from its callback.
     * Otherwise (visitor, or no token to unregister) the login is saved at once and the listener
     * called directly.
     */
    public void login(Context context, LoginListenerForUnregist loginListenerForUnregist, String
            regType, String userId) {
        LogUtil.logInfoWithTag("DEBUG\u00a0UserModel", "login() key:" + regType);

        int loginType = getLoginType(context);
        if ((loginType == R.string.login_type_sso || loginType == R.string.login_type_guest) && logout(context)) {
            this.loginContextForUnregist = context;
            this.loginListenerForUnregist = loginListenerForUnregist;
            this.loginKeyForUnregist = regType;
            this.loginIdForUnregist = userId;
        } else {
            _login(context, regType, userId);
            if (loginListenerForUnregist != null) {
                loginListenerForUnregist.onLoggedIn();
            }
        }
    }

    /**
     * Returns true only when a push unregistration was started, so the caller must wait for its
     * callback. Disposing the user and clearing both ids makes getLoginType report visitor and the
     * next access build a VisitorUserData. A null context only clears the token holder and returns
     * false.
     */
    public boolean logout(Context context) {
        LogUtil.logInfoWithTag("DEBUG\u00a0UserModel", "logout()");
        LoginTokenHolder.getInstance().clear();
        if (context == null) {
            return false;
        }
        boolean unregisterPush = false;
        // _token is set only by a successful token fetch; without one, unregistration is skipped
        // and categories are switched off right away.
        if (_token != null) {
            unregisterPush(context, _token, null);
            unregisterPush = true;
        } else {
            PushModel.getInstance().setPushItemStateAllOff(context, R.string.pref_categories_ex);
        }
        IUserData user = _getCurrentUser(context);
        if (user != null) {
            user.dispose(context);
        }
        _getSharedPreferences(context).edit().putString("ssoId", null)
                .putString("guestId", null).putInt("guestLoginCounter", 0).commit();
        _currentUser = null;
        return unregisterPush;
    }

    public boolean notificationSetting(Context context) {
        // Reflects the system notification switch for this app, not the per-category preferences.
        boolean areNotificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
        LogUtil.logInfoWithTag("DEBUG\u00a0UserModel", "notificationSetting() areNotificationsEnabled:" + areNotificationsEnabled);
        return areNotificationsEnabled;
    }

    /**
     * Passes a caller-chosen result to the logout listener without logging out.
     */
    public void onLogoutCancel(int result) {
        if (logoutListener != null) {
            logoutListener.onLogout(result);
        }
    }

    /**
     * Does nothing for a null token. On success the returned device token is saved; with no
     * listener, filters built with every flag true are then sent, and on error filters with every
     * flag false, both through setDenyType without a listener so PushModel preferences follow the
     * outcome.
     */
    public void registerPush(Context context, final String token, PushRegistListener listener) {
        EventTracker.getInstance().logEvent("registerPush()");
        if (token != null) {
            final SharedPreferences shared = _getSharedPreferences(context);
            String pushUserId = shared.getString("pushUserId", null);
            if (pushUserId == null) {
                // Generated only the first time; later registrations and setDenyType reuse the
                // stored id.
                pushUserId = UUID.randomUUID().toString();
                shared.edit().putString("pushUserId", pushUserId).commit();
            }
            // Read later by the callbacks, so another register or unregister call before
            // completion replaces it.
            pushRegistListener = listener;
            PushManager.Companion.requireInstance().registerDevice(token, pushUserId, null,
                    registeredToken -> {
                                LogUtil.logInfoWithTag("DEBUG\u00a0UserModel", "registerPush().onPushRegistration() registeredToken:" + registeredToken);
                                _registeredToken = registeredToken;
                                shared.edit().putString("registeredToken", _registeredToken).commit();

                                // A null listener marks the automatic post-login registration,
                                // which follows up by sending filters.
                                if (pushRegistListener == null) {
                                    EventTracker.getInstance().logEvent("UserModel register Push");
                                    Map<String, FilterType> filters = PushModel.getInstance().buildAllPushFilters(R.string.pref_categories_ex, true, true, true);
                                    setDenyType(context, token, filters, null);
                                } else {
                                    pushRegistListener.onPushRegist(PushRegistListener.RESULT_SUCCESS);
                                }
                                pushRegistListener = null;
                                return Unit.INSTANCE;
                    },
                    e -> {
                                LogUtil.logInfoWithTag("DEBUG\u00a0UserModel", "registerPush().onPushError() exception:" + e.getMessage());
                                if (pushRegistListener == null) {
                                    Map<String, FilterType> filters = PushModel.getInstance().buildAllPushFilters(R.string.pref_categories_ex, false, false, false);
                                    setDenyType(context, token, filters, null);
                                } else {
                                    pushRegistListener.onPushRegist(PushRegistListener.RESULT_ERROR);
                                }
                                pushRegistListener = null;
                                return Unit.INSTANCE;
                    });
        }
    }

    /**
     * Unregisters only when both receiver and context are set, then forgets all three so a later
     * setLogoutListener starts clean.
     */
    public void resetLogoutListener() {
        if (logoutContext != null && logoutReceiver != null) {
            logoutContext.unregisterReceiver(logoutReceiver);
        }

        logoutContext = null;
        logoutListener = null;
        logoutReceiver = null;
    }

    /**
     * Removes the two header keys from the caller's map in place before sending. Without a stored
     * push user id or device token it fails at once through _setDenyTypeResponse, so registerPush
     * must have succeeded earlier. Otherwise the keys are converted by PushModel and sent; both
     * outcomes reach _setDenyTypeResponse with the unconverted map.
     */
    public void setDenyType(Context context, final String rakutenId, Map<String, FilterType> filters, SetDenyTypeListener listener) {
        LogUtil.logInfoWithTag("DEBUG\u00a0UserModel", "setDenyType()");

        filters.remove("push_team_header");
        filters.remove("push_email_header");
        setDenyTypeListener = listener;
        SharedPreferences shared = _getSharedPreferences(context);
        String pushUserId = shared.getString("pushUserId", null);
        if (pushUserId == null) {
            LogUtil.logInfoWithTag("DEBUG\u00a0UserModel", "No UserID");
            _setDenyTypeResponse(context, false, filters);
            return;
        }
        if (_registeredToken == null) {
            // Falls back to the saved preference in case this model has not loaded it yet.
            _registeredToken = shared.getString("registeredToken", null);
            if (_registeredToken == null) {
                LogUtil.logInfoWithTag("DEBUG\u00a0UserModel", "No DeviceToken");
                _setDenyTypeResponse(context, false, filters);
                return;
            }
        }
        PushManager.Companion.requireInstance().setFilters(rakutenId,
                PushModel.getInstance().convertPushItemKeys(context, filters),
                () -> {
                    EventTracker.getInstance().logEvent("PushManager update filters:" + filters);
                    _setDenyTypeResponse(context, true, filters);
                    return Unit.INSTANCE;
                },
                e -> {
                    EventTracker.getInstance().logEvent("PushManager update filters failed:" + e.getMessage());
                    _setDenyTypeResponse(context, false, filters);
                    return Unit.INSTANCE;
                }
        );
    }

    /**
     * Registers a receiver for the logout broadcast limited to this app's package through the
     * package data scheme; resetLogoutListener undoes it.
     */
    public void setLogoutListener(Context context, LogoutListener logoutListener) {
        logoutContext = context;
        this.logoutListener = logoutListener;

        IntentFilter filter = new IntentFilter("jp.co.valvilio.sdtd.user.APP_LOGOUT");
        filter.addDataScheme("package");
        filter.addDataAuthority(context.getPackageName(), null);

        logoutReceiver = new LogoutReceiver();
        context.registerReceiver(logoutReceiver, filter);
    }

    /**
     * Fetches a token through getAccessToken, then asks the push service to delete the message
     * with this request id; both outcomes are only logged. Going through getAccessToken replaces
     * any listener waiting there and, right after a login, also runs post-login setup.
     */
    public void setReadPush(final Context context, final String requestId) {
        LogUtil.logInfoWithTag("DEBUG\u00a0UserModel", "setReadPush() requestId:" + requestId);

        getAccessToken(context, new TokenListener() {
            @Override
            public void onGetAccessToken(int result, String token) {
                if (result == 0) {
                    LogUtil.logInfoWithTag("DEBUG\u00a0UserModel", "setReadPush().onGetAccessToken() SUCCESS");
                    PushManager.Companion.requireInstance().deleteMessages(token, requestId, null, null, null,
                            () -> {
                                LogUtil.logInfoWithTag("DEBUG\u00a0UserModel", "onSetHistoryStatus()");
                                return Unit.INSTANCE;
                            },
                            e -> {
                                LogUtil.logInfoWithTag("DEBUG\u00a0UserModel", "onPushError() exception:" + e.getMessage());
                                return Unit.INSTANCE;
                            }
                    );
                } else {
                    LogUtil.logInfoWithTag("DEBUG\u00a0UserModel", "setReadPush().onGetAccessToken() ERROR");
                }
            }
        });
    }

    public JSONObject toJson(Context context) {
        HashMap<String, String> userMap = toMap(context);
        JSONObject json = new JSONObject(userMap);
        return json;
    }

    /**
     * Always holds exactly the keys ssoId and guestId; a value is null when unset or when the
     * context is null.
     */
    public HashMap<String, String> toMap(Context context) {
        String ssoId = null;
        String guestId = null;

        if (context != null) {
            SharedPreferences shared = _getSharedPreferences(context);
            ssoId = shared.getString("ssoId", null);
            guestId = shared.getString("guestId", null);
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ssoId", ssoId);
        map.put("guestId", guestId);
        return map;
    }

    /**
     * Does the push call only for a non-null token. Once the service answers, the saved device
     * token is cleared; with no listener either outcome switches all categories off and resumes a
     * parked login through _onLoggedIn, otherwise the listener gets the result code.
     */
    public void unregisterPush(Context context, String token, PushRegistListener pushRegistListener) {
        LogUtil.logInfoWithTag("DEBUG\u00a0UserModel", "unregisterPush()");

        if (token != null) {
            this.pushRegistListener = pushRegistListener;
            PushManager.Companion.requireInstance().unregisterDevice(token,
                    () -> {
                                LogUtil.logInfoWithTag("DEBUG\u00a0UserModel", "unregisterPush().onPushUnregistration()");

                                SharedPreferences shared = _getSharedPreferences(context);
                                // apply writes asynchronously, unlike the commit calls elsewhere,
                                // but in-memory reads see the null at once.
                                shared.edit().putString("registeredToken", null).apply();

                                if (this.pushRegistListener == null) {
                                    PushModel.getInstance().setPushItemStateAllOff(context, R.string.pref_categories_ex);
                                    _onLoggedIn();
                                } else {
                                    this.pushRegistListener.onPushRegist(PushRegistListener.RESULT_SUCCESS);
                                }
                                this.pushRegistListener = null;
                                return Unit.INSTANCE;
                    },
                    e -> {
                                LogUtil.logInfoWithTag("DEBUG\u00a0UserModel", "unregisterPush().onPushError() exception:" + e.getMessage());
                                if (this.pushRegistListener == null) {
                                    PushModel.getInstance().setPushItemStateAllOff(context, R.string.pref_categories_ex);
                                    _onLoggedIn();
                                } else {
                                    this.pushRegistListener.onPushRegist(PushRegistListener.RESULT_ERROR);
                                }
                                this.pushRegistListener = null;
                                return Unit.INSTANCE;
                    });
        } else {
            // The field is checked, not the parameter, so a parked login resumes only when no
            // other push request is waiting.
            if (this.pushRegistListener == null) {
                _onLoggedIn();
            }
        }
    }
    //endregion
}
