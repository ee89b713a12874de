/*
 * Decides how to sign the user in, trying a device account first, then Smart Lock, then a password
 * screen. It first looks up device accounts through LoginHelper and shows a "login as" screen for
 * the matching account. If there is none, it asks Smart Lock once for a saved password credential
 * (when a client exists), and otherwise opens the password screen for result. The login button
 * then runs SSO for the shown account, password login with the Smart Lock credential, or opens the
 * password screen. The progress fields are saved across recreation so onCreate does not restart a
 * step that is already under way, and results return through onActivityResult keyed by
 * RequestCodes.
 */
package jp.co.valvilio.sdtd.user.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.app.ActivityOptionsCompat;

import com.android.volley.AuthFailureError;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.co.valvilio.sdtd.user.AuthIntentException;
import jp.co.valvilio.sdtd.user.NotLoggedInException;
import jp.co.valvilio.sdtd.user.R;
import jp.co.valvilio.sdtd.user.account.AccountInfo;
import jp.co.valvilio.sdtd.user.account.AccountNotFoundException;
import jp.co.valvilio.sdtd.user.internal.Analytics;
import jp.co.valvilio.sdtd.user.member.NameInfo;
import jp.co.valvilio.sdtd.user.util.LoginHelper;

/**
 * SSO Login screens. Tries to get username and password from existing account.
 * If it's not possible, it redirects to user input password screen.
 */

public class SsoLoginActivity extends BaseLoginActivity {

    private static final String LOG_TAG = "SsoLoginActivity";

    /**
     * True while the password screen started for result is open; it is saved across recreation so
     * onCreate does not start another account load underneath that screen.
     */
    private boolean isShowingPasswordLoginActivity;
    /**
     * Set once the Smart Lock credential request has been issued and cleared when its result
     * arrives; together with isSmartLockResolving and smartLockCredential it makes up
     * isSmartLockStarted.
     */
    private boolean isSmartLockRequesting;
    /**
     * Set while the Smart Lock resolution screen is open, from startResolutionForResult until its
     * activity result comes back.
     */
    private boolean isSmartLockResolving;
    /**
     * Credential obtained from Smart Lock; while non-null the login button signs in with its id
     * and password instead of running SSO.
     */
    private Credential smartLockCredential;
    /**
     * Id of the account shown on screen; when non-empty, onAccountLoaded only accepts the account
     * with this id.
     */
    private String userId;
    /**
     * Display name for the shown account; null means no account is chosen, which hides the main
     * view in updateUi.
     */
    private NameInfo userName;

    /**
     * Pending device account lookup; there is at most one, because loadAccounts cancels the
     * previous one first.
     */
    private AsyncTask<Void, Void, List<AccountInfo>> loadAccountsTask;
    /**
     * Null when Smart Lock is not supported on this device.
     */
    private GoogleApiClient smartLockClient;
    /**
     * True until Smart Lock has been tried once; it starts false when there is no client.
     */
    private boolean useSmartLock;

    /**
     * Cancels any pending account lookup and hides the progress indicator. It runs before each new
     * lookup, when a lookup result arrives, and on destroy.
     */
    private void cancelLoadAccounts() {
        if (loadAccountsTask != null) {
            loadAccountsTask.cancel(true);
            loadAccountsTask = null;
        }
        hideProgress();
    }

    /**
     * True when a Smart Lock request or resolution is in flight or a credential was already
     * obtained; onCreate uses it to avoid repeating the lookup after recreation.
     */
    private boolean isSmartLockStarted() {
        return isSmartLockRequesting || isSmartLockResolving || smartLockCredential != null;
    }

    /**
     * Starts the password screen for result and passes on the help and privacy policy intents this
     * activity received, plus an optional user id to prefill. The result returns through
     * onLoginActivityResult.
     */
    private void launchLoginActivity(String userId, boolean useAnimation) {
        final Intent helpIntent = getIntent().getParcelableExtra(IntentExtras.HELP_INTENT);
        final Intent privacyPolicyIntent =
                getIntent().getParcelableExtra(IntentExtras.PRIVACY_POLICY_INTENT);
        PasswordLoginActivity.Builder builder = new PasswordLoginActivity.Builder(this);
        if (helpIntent != null) {
            builder.help(helpIntent);
        }
        if (privacyPolicyIntent != null) {
            builder.privacyPolicy(privacyPolicyIntent);
        }
        if (userId != null) {
            builder.userId(userId);
        }
        Intent loginIntent = builder.build();
        Intent passwordInputLoginIntent =
                getIntent().getParcelableExtra(IntentExtras.PASSWORD_INPUT_LOGIN_INTENT);
        // A caller-supplied password screen intent replaces the built one. The builder's extras
        // are taken first, overwritten by same-named extras of the caller's intent, and the merged
        // set is added back to the caller's intent. If the built intent has no extras, the
        // caller's intent is launched unchanged.
        final Bundle extras = loginIntent.getExtras();
        if (passwordInputLoginIntent != null) {
            if (extras != null) {
                Bundle passwordInputLoginExtras = passwordInputLoginIntent.getExtras();
                if (passwordInputLoginExtras != null) {
                    extras.putAll(passwordInputLoginExtras);
                }
                passwordInputLoginIntent.putExtras(extras);
            }
            loginIntent = passwordInputLoginIntent;
        }

        // Both animation resource ids are 0. When useAnimation is false the options use a custom
        // animation built from them; otherwise the basic options are used.
        int animResSource = 0;
        int animResDest = 0;
        Bundle options = useAnimation ? ActivityOptionsCompat.makeBasic().toBundle() :
                ActivityOptionsCompat.makeCustomAnimation(getApplicationContext(), animResSource, animResDest).toBundle();
        startActivityForResult(loginIntent, RequestCodes.LOGIN_WITH_USER_INPUT_PASSWORD, options);
        // Set after the screen starts so that a recreated activity does not load accounts while
        // the screen is showing.
        isShowingPasswordLoginActivity = true;
    }

    /**
     * Asks Smart Lock for a saved password credential, with a 15-second limit on the result. The
     * answer reaches onSmartLockCredentialRequestResult through a weakly held callback.
     */
    private void launchSmartLockActivity() {
        // Cleared first so that a later empty account list goes straight to the password screen
        // instead of asking Smart Lock again.
        useSmartLock = false; // Only once.
        CredentialRequest request = new CredentialRequest.Builder()
                .setPasswordLoginSupported(true)
                .build();
        showProgress(R.string.user__progress_general);
        try {
            Auth.CredentialsApi.request(smartLockClient, request)
                    .setResultCallback(new SmartLockCredentialRequestCallback(this),
                            15L, TimeUnit.SECONDS);
            isSmartLockRequesting = true;
        } catch (Exception e) {
            Log.e(LOG_TAG, "Could not request Smart Lock credential: " + e.toString());
            hideProgress();
            launchLoginActivity("", false);
        }
    }

    /**
     * Starts a fresh device account lookup and shows progress until the callback calls
     * onAccountLoaded or onAccountError; both of those call cancelLoadAccounts, which hides the
     * progress.
     */
    private void loadAccounts() {
        cancelLoadAccounts();

        showProgress(R.string.user__progress_general);
        loadAccountsTask = LoginHelper.getAvailableAccounts(new LoadAccountCallback(this));
    }

    /**
     * An AuthIntentException carries a way to resolve the problem and is passed to
     * LoginHelper.resolveError; any other error sends the user to the password screen.
     */
    private void onAccountError(Exception e) {
        cancelLoadAccounts();

        Log.w(LOG_TAG, "Unable to load list of accounts", e);
        if (e instanceof AuthIntentException) {
            LoginHelper.resolveError(this, e);
        } else {
            launchLoginActivity("", false);
        }
    }

    /**
     * Picks the first account whose id matches userId, or the first account when userId is empty.
     * For example, with userId "b" and accounts a and b, account b is shown; with userId "c"
     * nothing matches, and updateUserInfo(null) starts the fallback.
     */
    private void onAccountLoaded(List<AccountInfo> accounts) {
        cancelLoadAccounts();

        if (!accounts.isEmpty()) {
            for (AccountInfo account : accounts) {
                if (!TextUtils.isEmpty(userId) && !account.getUserId().equals(userId)) {
                    continue;
                }
                updateUserInfo(account);
                return;
            }
        }
        updateUserInfo(null);
    }

    /**
     * Every Smart Lock outcome ends here. It clears both in-flight flags and stores the
     * credential, then either shows the credential's user or falls back to the password screen.
     */
    private void onCredential(Credential credential) {
        hideProgress();
        isSmartLockRequesting = false;
        isSmartLockResolving = false;
        smartLockCredential = credential;
        if (credential != null) {
            userId = credential.getId();
            // The display name uses the given and family names when both exist, else the full
            // name, else the credential id itself.
            if (credential.getGivenName() != null && credential.getFamilyName() != null) {
                userName = new NameInfo(credential.getGivenName(), credential.getFamilyName());
            } else if(credential.getName() != null) {
                userName = new NameInfo(credential.getName(), null);
            } else {
                userName = new NameInfo(userId, null);
            }
            updateUi();
            Analytics.trackSsoCredentialSource(this, "smart-lock");
        } else {
            Log.i(LOG_TAG, "Unable to obtain SmartLock credential");
            launchLoginActivity("", false);
        }
    }

    /**
     * Opens the help intent received by this activity and announces the click through a local
     * broadcast.
     */
    private void onHelpLinkClicked() {
        final Intent helpIntent = getIntent().getParcelableExtra(IntentExtras.HELP_INTENT);
        UiUtils.launchIntent(this, helpIntent);
        sendLocalBroadcast("com.valvilio.esd.sdk.events.user.login.help_at_ssologin");
    }

    /**
     * A result code of 100 from the password screen reloads the device accounts. Any other code
     * becomes this activity's own result and closes it.
     */
    private void onLoginActivityResult(int resultCode, Intent data) {
        isShowingPasswordLoginActivity = false;
        if (resultCode == 100) {
            loadAccounts();
        } else {
            hideProgress();
            setResult(resultCode);
            finish();
        }
    }

    /**
     * A Smart Lock credential comes first and logs in with its id and password. With no known
     * user, the password screen opens; otherwise SSO login runs for the shown account id.
     */
    private void onLoginButtonClicked() {
        if (smartLockCredential != null) {
            login(smartLockCredential.getId(), smartLockCredential.getPassword());
        } else if(userId == null) {
            launchLoginActivity("", true);
        } else {
            ssoLogin(userId);
        }
    }

    /**
     * Always opens the password screen with an empty user id, using the basic animation options.
     */
    private void onLoginWithOtherAccountButtonClicked() {
        launchLoginActivity("", true);
    }

    /**
     * Opens the privacy policy intent received by this activity and announces the click through a
     * local broadcast.
     */
    private void onPrivacyPolicyLinkClicked() {
        final Intent privacyPolicyIntent =
                getIntent().getParcelableExtra(IntentExtras.PRIVACY_POLICY_INTENT);
        UiUtils.launchIntent(this, privacyPolicyIntent);
        sendLocalBroadcast("com.valvilio.esd.sdk.events.user.login.privacypolicy_at_ssologin");
    }

    /**
     * Result of the Smart Lock resolution screen. On RESULT_OK the chosen credential is read from
     * the Credential.EXTRA_KEY extra; any other result counts as no credential.
     */
    private void onSmartLockCredentialActivityResult(int resultCode, Intent data) {
        isSmartLockRequesting = false;
        isSmartLockResolving = false;
        if (resultCode == RESULT_OK) {
            onCredential(data.getParcelableExtra(Credential.EXTRA_KEY));
        } else {
            onCredential(null);
        }
    }

    /**
     * There are three outcomes. Success passes the credential on. A RESOLUTION_REQUIRED status
     * that has a resolution opens the Smart Lock picker under REQUEST_SMART_LOCK_ACCOUNT. Anything
     * else, including failure to open the picker, ends in onCredential(null).
     */
    private void onSmartLockCredentialRequestResult(CredentialRequestResult result) {
        final Status status = result.getStatus();
        if (status.isSuccess()) {
            onCredential(result.getCredential());
        } else if (status.getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED &&
                status.hasResolution()) {
            Log.i(LOG_TAG, "Starting requested SmartLock resolution for status: " + status.getStatusMessage());
            try {
                status.startResolutionForResult(this, RequestCodes.REQUEST_SMART_LOCK_ACCOUNT);
                // Set only after the picker has started, so a failure to start leaves the flag
                // clear.
                isSmartLockResolving = true;
            } catch (IntentSender.SendIntentException e) {
                Log.e(LOG_TAG, "Could not start SmartLock resolution: " + e.getLocalizedMessage());
                onCredential(null);
            }
        } else {
            // Credentials were unavailable. User will be required to enter them manually.
            final String message = status.getStatusMessage();
            Log.e(LOG_TAG, "Non-resolvable SmartLock error: " + (message == null ? status.toString() : message));
            onCredential(null);
        }
    }

    /**
     * ViewTreeObserver.removeOnGlobalLayoutListener exists from API 16, which the annotation
     * declares for this call.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void removeOnGlobalLayoutListener(
            ViewTreeObserver viewTreeObserver,
            ViewTreeObserver.OnGlobalLayoutListener listener) {
        viewTreeObserver.removeOnGlobalLayoutListener(listener);
    }

    private void setViewText(@IdRes int id, CharSequence text) {
        ((TextView)findViewById(id)).setText(text);
    }

    /**
     * Fills the welcome text, the other-account label and the login button from userName, and
     * hides the whole main view when there is no name. It runs on creation, after each change of
     * user, and on configuration change.
     */
    private void updateUi() {
        if (userName != null) {
            final String name = userName.getDisplayName(this, userId);
            setViewText(R.id.user__welcome,
                    Html.fromHtml(getString(R.string.user__welcome_user, name)));
            setViewText(R.id.user__login_other_account_label,
                    getString(R.string.user__login_other_account_label, name));

            // In order to ensure that the label fits on the button, first set the text
            // and install a listener that will truncate the text if needed after layout.
            final int buttonId = R.id.user__login;
            setViewText(buttonId, getString(R.string.user__login_as, name));
            final Button loginButton = (Button)findViewById(buttonId);
            loginButton.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            final ViewTreeObserver observer = loginButton.getViewTreeObserver();
                            // The listener removes itself on its first call, so truncation runs
                            // once per updateUi; each later updateUi installs a new listener.
                            removeOnGlobalLayoutListener(observer, this);

                            final Paint paint = loginButton.getPaint();
                            float paintWidth = paint.measureText(
                                    loginButton.getText().toString());
                            // The room available for text is the button width minus its left and
                            // right padding.
                            float viewWidth =
                                    loginButton.getWidth() -
                                            loginButton.getPaddingLeft() -
                                            loginButton.getPaddingRight();
                            if (paintWidth >= viewWidth) {
                                String truncatedName = name;
                                // Shortens the name one character at a time and re-measures the
                                // whole label with an ellipsis until it fits or the name runs out.
                                // For a nine-letter name, the first try keeps eight letters plus
                                // the ellipsis. If nothing fits, only the ellipsis stands in for
                                // the name.
                                for (int i = name.length(); paintWidth >= viewWidth && i != 0; --i) {
                                    truncatedName = name.substring(0, i - 1);
                                    paintWidth = paint.measureText(
                                            getString(R.string.user__login_as,
                                                    truncatedName + "\u2026"));
                                }
                                loginButton.setText(
                                        getString(R.string.user__login_as, truncatedName + "\u2026"));
                            }
                        }
                    });
        }

        // With no chosen user the main view is hidden, so nothing shows while the fallback screens
        // are used.
        findViewById(R.id.user__main_view).setVisibility(
                userName == null ? View.GONE : View.VISIBLE);
    }

    /**
     * A null account clears the user and starts the next fallback: Smart Lock if it has not been
     * tried, otherwise the password screen. A real account is recorded as a user found on the
     * device.
     */
    private void updateUserInfo(AccountInfo account) {
        if (account == null) {
            userId = null;
            userName = null;
            if (useSmartLock) {
                launchSmartLockActivity();
            } else {
                launchLoginActivity("", false);
            }
        } else {
            Analytics.trackSsoCredentialSource(this, "device");
            userId = account.getUserId();
            userName = NameInfo.fromAccountInfo(account);
        }
        updateUi();
    }

    /**
     * Routes the password screen and Smart Lock results by request code; other codes go to the
     * base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RequestCodes.REQUEST_SMART_LOCK_ACCOUNT:
                onSmartLockCredentialActivityResult(resultCode, data);
                break;
            case RequestCodes.LOGIN_WITH_USER_INPUT_PASSWORD:
                onLoginActivityResult(resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Failed authentication, a missing account or not being logged in reopens the password screen
     * prefilled with the current userId. Other errors are left to the base class.
     */
    @Override
    public void onAuthError(Exception e) {
        hideProgress();
        if (e instanceof AuthFailureError ||
                e instanceof AccountNotFoundException ||
                e instanceof NotLoggedInException) {
            Log.w(LOG_TAG, "Authentication error during sso login", e);
            launchLoginActivity(userId, true);
        } else {
            super.onAuthError(e);
        }
    }

    /**
     * Recomputes the labels and button truncation, because a new configuration may change the
     * button width.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateUi();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Smart Lock client exists only where Smart Lock is supported, and without it the
        // Smart Lock fallback is off.
        smartLockClient = UiUtils.newSmartLockClient(this, 99992);
        useSmartLock = smartLockClient != null;

        // Restores the progress saved in onSaveInstanceState so that the screen resumes at the
        // same step.
        if (savedInstanceState != null) {
            isSmartLockRequesting = savedInstanceState.getBoolean(PersistedState.IS_SMART_LOCK_REQUESTING);
            isSmartLockResolving = savedInstanceState.getBoolean(PersistedState.IS_SMART_LOCK_RESOLVING);
            smartLockCredential = savedInstanceState.getParcelable(PersistedState.SMART_LOCK_CREDENTIAL);
            userId = savedInstanceState.getString(PersistedState.USER_ID);
            userName = savedInstanceState.getParcelable(PersistedState.USER_NAME);
            isShowingPasswordLoginActivity = savedInstanceState.getBoolean(PersistedState.IS_SHOWING_PASSWORD_LOGIN_ACTIVITY);
        }

        setTitle(R.string.user__login);
        setMainView(R.layout.user__ssologin_main_view);

        findViewById(R.id.user__login_other_account).setOnClickListener(
                v -> onLoginWithOtherAccountButtonClicked());
        final View privacyPolicy = findViewById(R.id.user__privacy_policy);
        privacyPolicy.setOnClickListener(v -> onPrivacyPolicyLinkClicked());
        // The privacy policy and help links are hidden when the launching intent lacks the
        // matching extra, which Builder.build omits for null intents.
        if (!getIntent().hasExtra(IntentExtras.PRIVACY_POLICY_INTENT)) {
            privacyPolicy.setVisibility(View.GONE);
        }
        final View help = findViewById(R.id.user__help);
        help.setOnClickListener(v -> onHelpLinkClicked());
        if (!getIntent().hasExtra(IntentExtras.HELP_INTENT)) {
            help.setVisibility(View.GONE);
        }

        findViewById(R.id.user__login).setOnClickListener(
                v -> onLoginButtonClicked());

        // The UI is filled before any lookup, so a restored user is shown right away.
        updateUi();
        // A lookup starts only on a fresh screen: no user chosen, no Smart Lock step under way or
        // finished, and no password screen open on top.
        if (userId == null && !isSmartLockStarted() && !isShowingPasswordLoginActivity) {
            loadAccounts();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any pending account lookup and hides the progress when the activity goes away.
        cancelLoadAccounts();
    }

    /**
     * Saves every field that onCreate restores, so a recreated activity continues from the same
     * step.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(PersistedState.IS_SMART_LOCK_REQUESTING, isSmartLockRequesting);
        outState.putBoolean(PersistedState.IS_SMART_LOCK_RESOLVING, isSmartLockResolving);
        outState.putParcelable(PersistedState.SMART_LOCK_CREDENTIAL, smartLockCredential);
        outState.putString(PersistedState.USER_ID, userId);
        outState.putParcelable(PersistedState.USER_NAME, userName);
        outState.putBoolean(PersistedState.IS_SHOWING_PASSWORD_LOGIN_ACTIVITY, isShowingPasswordLoginActivity);
    }

    /**
     * Forwards lookup results to the activity through a weak reference, so a pending lookup does
     * not keep a destroyed activity in memory. Results that arrive after the activity is collected
     * are dropped.
     */
    private static class LoadAccountCallback
            implements LoginHelper.AuthCallback<List<AccountInfo>> {
        private final WeakReference<SsoLoginActivity> activity;

        LoadAccountCallback(@NonNull SsoLoginActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void onAuthError(Exception e) {
            SsoLoginActivity a = activity.get();
            if (a != null) {
                a.onAccountError(e);
            }
        }

        @Override
        public void onAuthSuccess(List<AccountInfo> accounts) {
            SsoLoginActivity a = activity.get();
            if (a != null) {
                a.onAccountLoaded(accounts);
            }
        }
    }

    /**
     * Forwards the Smart Lock request result through a weak reference, in the same way as
     * LoadAccountCallback; the result is dropped if the activity is gone.
     */
    private static class SmartLockCredentialRequestCallback
            implements ResultCallback<CredentialRequestResult> {
        private final WeakReference<SsoLoginActivity> activity;

        SmartLockCredentialRequestCallback(SsoLoginActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void onResult(@NonNull CredentialRequestResult result) {
            SsoLoginActivity a = activity.get();
            if (a != null) {
                a.onSmartLockCredentialRequestResult(result);
            }
        }
    }

    /**
     * Builder for
     * {@link jp.co.valvilio.sdtd.user.ui.SsoLoginActivity}
     */
    public static class Builder {
        private final Context context;
        private Intent helpIntent;
        private Intent privacyPolicyIntent;
        private Intent passwordInputLoginIntent;

        /**
         * Constructor.
         *
         * @param context Context to create intent.
         */
        public Builder(@NonNull Context context) {
            // Sets default privacy policy and help links from string resources, so build includes
            // both unless they are replaced or set to null.
            this.context = context;
            privacyPolicy(R.string.user__privacy_policy_default_url);
            help(R.string.user__help_default_url);
        }

        /**
         * Only non-null intents are added as extras; a missing extra hides the matching link when
         * the activity is created.
         */
        public Intent build() {
            Intent intent = new Intent(context, SsoLoginActivity.class);
            if (passwordInputLoginIntent != null) {
                intent.putExtra(IntentExtras.PASSWORD_INPUT_LOGIN_INTENT, passwordInputLoginIntent);
            }
            if (helpIntent != null) {
                intent.putExtra(IntentExtras.HELP_INTENT, helpIntent);
            }
            if (privacyPolicyIntent != null) {
                intent.putExtra(IntentExtras.PRIVACY_POLICY_INTENT, privacyPolicyIntent);
            }
            return intent;
        }

        /**
         * Parse a url link and use the result as intent for help link.
         *
         * @param link url for help link
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder help(@Nullable CharSequence link) {
            // A null link gives a null intent, which drops the help extra from build.
            return help(UiUtils.getWebIntent(link));
        }

        /**
         * Intent for 2nd password screen, used when user may manually choose another account.
         *
         * @param passwordInputLoginIntent an intent for 2nd password screen
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder passwordInputLogin(@Nullable Intent passwordInputLoginIntent) {
            // When set, this intent is launched in place of the standard password screen, with the
            // standard extras merged into it.
            this.passwordInputLoginIntent = passwordInputLoginIntent;
            return this;
        }

        /**
         * Parse a url and use the result as intent for privacy policy link.
         *
         * @param link url for privacy policy
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder privacyPolicy(@Nullable CharSequence link) {
            // A null link gives a null intent, which drops the privacy policy extra from build.
            return privacyPolicy(UiUtils.getWebIntent(link));
        }

        /**
         * Set the help link.
         *
         * @param linkRes string resource id of a url for help link
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder help(@StringRes int linkRes) {
            return help(this.context.getText(linkRes));
        }

        /**
         * Set the privacy policy link.
         *
         * @param linkRes string resource id of a url for privacy policy link
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder privacyPolicy(@StringRes int linkRes) {
            return privacyPolicy(context.getText(linkRes));
        }

        /**
         * Provide Intent for the help link.
         *
         * @param intent an intent for help link
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder help(@Nullable Intent intent) {
            this.helpIntent = intent;
            return this;
        }

        /**
         * Set the intent for privacy policy link.
         *
         * @param intent an intent for privacy policy link
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder privacyPolicy(@Nullable Intent intent) {
            this.privacyPolicyIntent = intent;
            return this;
        }
    }

    /**
     * Bundle keys for the state written in onSaveInstanceState and read back in onCreate.
     */
    private interface PersistedState {
        String IS_SHOWING_PASSWORD_LOGIN_ACTIVITY = "isShowingPasswordLoginActivity";
        String IS_SMART_LOCK_REQUESTING = "isSmartLockRequesting";
        String IS_SMART_LOCK_RESOLVING = "isSmartLockResolving";
        String SMART_LOCK_CREDENTIAL = "smartLockCredential";
        String USER_ID = "userId";
        String USER_NAME = "userName";
    }

    /**
     * Extra keys shared by Builder.build and the activity's reads of its launching intent.
     */
    private interface IntentExtras {
        String HELP_INTENT = "helpIntent";
        String PASSWORD_INPUT_LOGIN_INTENT = "passwordInputLoginIntent";
        String PRIVACY_POLICY_INTENT = "ppIntent";
    }

    /**
     * Request codes that onActivityResult tells apart; any other code goes to the base class.
     */
    private interface RequestCodes {
        int LOGIN_WITH_USER_INPUT_PASSWORD = 1;
        int REQUEST_SMART_LOCK_ACCOUNT = 2;
    }
}
