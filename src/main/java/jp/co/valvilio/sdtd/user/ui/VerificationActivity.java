/*
 * Builds a screen that asks the already logged-in user to confirm their identity, either by
 * password or by fingerprint, and reports the outcome as the activity result. Callers make the
 * launch intent with the nested Builder, whose extras decide the message, which links are shown
 * and whether fingerprint is requested. onCreate looks up the account holder's name in the
 * background, and when it arrives it shows the name and then starts fingerprint authentication. A
 * successful password login or fingerprint match finishes with RESULT_OK, and a cancelled
 * fingerprint prompt finishes with RESULT_CANCELED. onActivityResult and onResumeFragments share
 * the showFingerprintVerificationDialog flag so that the prompt is deferred until the activity has
 * resumed.
 */
package jp.co.valvilio.sdtd.user.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import jp.co.valvilio.sdtd.user.LoginManager;
import jp.co.valvilio.sdtd.user.R;
import jp.co.valvilio.sdtd.user.fingerprint.FingerprintVerificationCallback;
import jp.co.valvilio.sdtd.user.internal.Analytics;
import jp.co.valvilio.sdtd.user.member.NameInfo;
import jp.co.valvilio.sdtd.user.ui.internal.AccountHolderNameTask;
import jp.co.valvilio.sdtd.user.util.LoginHelper;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

public class VerificationActivity extends BaseLoginActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        FingerprintVerificationCallback {

    /**
     * onActivityResult handles only this code itself and passes every other code to the
     * superclass.
     */
    private interface RequestCodes {
        int ASK_FOR_GET_ACCOUNT_PERMISSION = 1;
    }

    /**
     * Keys shared by Builder.build, which writes them, and by onCreate and onClick, which read
     * them. The three *_INTENT keys hold Intents, and their presence alone decides whether the
     * matching link is shown.
     */
    public interface IntentExtras {
        String MESSAGE = "message";
        String PASSWORD_RESET_INTENT = "passwordResetIntent";
        String PRIVACY_POLICY_INTENT = "ppIntent";
        String HELP_INTENT = "helpIntent";
        String FINGERPRINT_ENABLED = "fingerprintEnabled";
    }

    private EditText passwordView;
    private View scrollLayout;
    private TextView nameView;
    private CheckBox showPasswordView;
    private AccountHolderNameTask accountHolderNameTask;
    private AccountHolderNameTask.Callback accountHolderNameCallback;
    /**
     * Set in onActivityResult and read once in onResumeFragments, which clears it before acting so
     * the prompt is started only once.
     */
    private boolean showFingerprintVerificationDialog;
    /**
     * Null means no user is logged in, so both the name lookup and fingerprint authentication are
     * skipped.
     */
    private String userId;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cancelIfNotLoggedIn();
        setMainView(R.layout.user__verification_main_view);
        Analytics.trackVerificationStarted(this);
        final Button confirm = findViewById(R.id.user__confirm);
        final TextView message = findViewById(R.id.user__message);
        final TextView forgot = findViewById(R.id.user__forgot_userid_password);
        final TextView privacyPolicy = findViewById(R.id.user__privacy_policy);
        final TextView help = findViewById(R.id.user__help);

        confirm.setOnClickListener(this);
        // If the extra is absent, getStringExtra returns null and the message view is left empty.
        message.setText(getIntent().getStringExtra(IntentExtras.MESSAGE));

        forgot.setOnClickListener(this);
        forgot.setVisibility(
                getIntent().hasExtra(IntentExtras.PASSWORD_RESET_INTENT)
                        ? View.VISIBLE
                        : View.GONE
        );

        privacyPolicy.setOnClickListener(this);
        privacyPolicy.setVisibility(
                getIntent().hasExtra(IntentExtras.PRIVACY_POLICY_INTENT)
                        ? View.VISIBLE
                        : View.GONE
        );

        help.setOnClickListener(this);
        help.setVisibility(
                getIntent().hasExtra(IntentExtras.HELP_INTENT)
                        ? View.VISIBLE
                        : View.GONE
        );

        scrollLayout = findViewById(R.id.user__scroll_view);
        nameView = findViewById(R.id.user__name);
        passwordView = findViewById(R.id.user__password);

        showPasswordView = findViewById(R.id.user__show_password);
        showPasswordView.setOnCheckedChangeListener(this);

        progressBar = findViewById(R.id.progress_bar);
        userId = LoginManager.getInstance().getLoginService().getUserId();

        // The content is hidden here and only made visible by setNameInfo, once the name lookup
        // has finished.
        scrollLayout.setVisibility(View.GONE);
        // The keyboard is set only on first creation, not when the activity is recreated. For
        // example, a device that supports fingerprint with FINGERPRINT_ENABLED true keeps the
        // keyboard hidden so it does not cover the prompt; otherwise the password field gets focus
        // and the keyboard.
        if (savedInstanceState == null) {
            boolean showKeyboard = true;
            if (LoginManager.getInstance()
                            .getFingerprintService()
                            .isFingerprintSupported() &&
                    getIntent().getBooleanExtra(IntentExtras.FINGERPRINT_ENABLED, false)) {
                showKeyboard = false;
            }
            showKeyboard(showKeyboard);
        }

        if (userId != null) {
            showProgress(R.string.user__progress_general);
            // A null account falls back to showing the raw user id. Fingerprint authentication is
            // started only after the name is on screen.
            accountHolderNameCallback = account -> {
                hideProgress();
                setNameInfo(account == null ? null : NameInfo.fromAccountInfo(account));
                showFingerprintVerificationDialog();
            };
            // The task is kept so that onDestroy can cancel it if it is still running.
            accountHolderNameTask = AccountHolderNameTask.execute(userId, accountHolderNameCallback);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a name lookup that is still running when the activity goes away, and stops any
        // fingerprint authentication started from this screen.
        if (accountHolderNameTask != null) {
            accountHolderNameTask.cancel(true);
            accountHolderNameTask = null;
        }
        LoginManager.getInstance().getFingerprintService().stopAuthentication();
    }

    /**
     * Shows the display name from the given name info, or the user id if there is none.
     *
     * @param nameInfo The nameInfo
     */
    private void setNameInfo(NameInfo nameInfo) {
        String displayName;
        if (nameInfo != null) {
            displayName = nameInfo.getDisplayName(this, userId);
        } else {
            displayName = userId;
        }
        // The formatted resource string is parsed as HTML, so any markup in the resource is
        // rendered around the name.
        nameView.setText(Html.fromHtml(getString(R.string.user__verification_user, displayName)));
        scrollLayout.setVisibility(View.VISIBLE);
    }

    private void showFingerprintVerificationDialog() {
        // Only user id and device support are checked here. The FINGERPRINT_ENABLED flag is not
        // tested, but it reaches the fingerprint service with all the other extras.
        if (userId != null && LoginManager.getInstance()
                .getFingerprintService()
                .isFingerprintSupported()) {
            LoginManager.getInstance()
                    .getFingerprintService()
                    .startAuthentication(
                            this,
                            userId,
                            getIntent().getExtras(),
                            this
                    );
        }
    }

    private void showKeyboard(boolean show) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // getSystemService can return null, in which case the keyboard is left as it is.
        if (imm != null) {
            if (show) {
                // Focus comes first so that the soft input attaches to the password field.
                passwordView.requestFocus();
                imm.showSoftInput(passwordView, InputMethodManager.SHOW_IMPLICIT);
            } else {
                imm.hideSoftInputFromWindow(passwordView.getWindowToken(), 0);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RequestCodes.ASK_FOR_GET_ACCOUNT_PERMISSION) {
            // Starting the prompt is deferred to onResumeFragments because onActivityResult runs
            // before the activity is resumed. Any other result falls back to password entry with
            // the keyboard shown.
            if (resultCode == RESULT_OK) {
                showFingerprintVerificationDialog = true;
            } else {
                showKeyboard(true);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (showFingerprintVerificationDialog) {
            showFingerprintVerificationDialog = false;
            showFingerprintVerificationDialog();
            // The keyboard is hidden so it does not sit over the fingerprint prompt.
            showKeyboard(false);
        }
    }

    @Override
    public void onAuthSuccess(final Void ignored) {
        Analytics.trackVerificationEnded(this, "password");
        submitAndFinish(RESULT_OK);
    }

    @Override
    public void onAuthError(final Exception exception) {
        // The superclass handles the error first, and then the failure is recorded.
        super.onAuthError(exception);
        Analytics.trackVerificationEnded(this, "failed");
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        if (buttonView.getId() == R.id.user__show_password) {
            // A null transformation shows the plain text, so a checked box means the password is
            // visible.
            passwordView.setTransformationMethod(
                    isChecked ? null : new PasswordTransformationMethod()
            );
            // Changing the transformation can move the cursor, so it is put back at the end of the
            // text.
            passwordView.setSelection(passwordView.getText().length());
        }
    }

    @Override
    public void onClick(final View v) {
        Intent intent = null;
        if (v.getId() == R.id.user__confirm) {
            // The password is masked again before it is submitted.
            showPasswordView.setChecked(false);
            login(userId, passwordView.getText().toString());
        } else if (v.getId() == R.id.user__forgot_userid_password) {
            intent = getIntent().getParcelableExtra(IntentExtras.PASSWORD_RESET_INTENT);
        } else if (v.getId() == R.id.user__help) {
            intent = getIntent().getParcelableExtra(IntentExtras.HELP_INTENT);
        } else if (v.getId() == R.id.user__privacy_policy) {
            intent = getIntent().getParcelableExtra(IntentExtras.PRIVACY_POLICY_INTENT);
        }

        // The intent stays null for the confirm button, or when the clicked link's extra is
        // missing.
        if (intent != null) {
            UiUtils.launchIntent(this, intent);
        }
    }

    /**
     * Shared finishing step for both password and fingerprint outcomes, with hideProgress called
     * before the result is set.
     */
    private void submitAndFinish(int result) {
        hideProgress();
        setResult(result);
        finish();
    }

    @Override
    public void onFingerprintVerificationSuccess() {
        Analytics.trackVerificationEnded(this, "fingerprint");
        // Hides the bar that onLoading showed, then finishes with success.
        progressBar.setVisibility(View.GONE);
        submitAndFinish(RESULT_OK);
    }

    @Override
    public void onFingerprintVerificationCancelled() {
        Analytics.trackVerificationEnded(this, "canceled");
        progressBar.setVisibility(View.GONE);
        // A cancelled fingerprint prompt ends the whole verification rather than falling back to
        // the password.
        submitAndFinish(RESULT_CANCELED);
    }

    @Override
    public void onFingerprintVerificationError(Exception exception) {
        // The activity stays open after the message is shown, so the user can still enter the
        // password.
        showMessage(LoginHelper.toLocalizedMessage(this, exception));
    }

    @Override
    public void onLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUsePasswordVerification() {
        // Called when the user chooses the password instead of fingerprint, so focus moves to the
        // password field and the keyboard is shown.
        passwordView.requestFocus();
        showKeyboard(true);
    }

    /**
     * Lombok fluent accessors name each getter and setter after its field, and the setters return
     * the builder, so calls chain, e.g. new
     * Builder(ctx).help(null).fingerprintEnabled(false).build().
     */
    @Getter
    @Setter
    @Accessors(fluent = true)
    public static class Builder {
        @androidx.annotation.NonNull
        private final Context context;
        private boolean fingerprintEnabled;
        private String help;
        private String message;
        private String passwordReset;
        private String privacyPolicy;

        /**
         * Every option starts from a resource default, with fingerprint enabled. Setting a URL
         * option to null leaves its extra out of the intent, which hides that link.
         */
        public Builder(@NonNull final Context context) {
            this.context = context;
            fingerprintEnabled(true);
            message(context.getText(R.string.user__fingerprint_default_message).toString());
            privacyPolicy(context.getText(R.string.user__privacy_policy_default_url).toString());
            help(context.getText(R.string.user__help_default_url).toString());
            passwordReset(context.getText(R.string.user__forgot_password_default_url).toString());
        }

        /**
         * Intent to start VerificationActivity flow.
         * <p>
         * You should call {@link android.app.Activity#startActivityForResult(Intent, int)} with this intent.
         * <p>
         * The result code will be 0 RESULT_CANCELED, -1 RESULT_OK if authentication is successful
         *
         * @return intent to start activity
         */
        public Intent build() {
            // FINGERPRINT_ENABLED is always written. The other extras are added only when they are
            // non-null, and each URL is wrapped in a web intent for onClick to launch.
            final Intent intent = new Intent(context, VerificationActivity.class);
            if (message != null) {
                intent.putExtra(IntentExtras.MESSAGE, message);
            }
            if (passwordReset != null) {
                intent.putExtra(IntentExtras.PASSWORD_RESET_INTENT, UiUtils.getWebIntent(passwordReset));
            }
            if (privacyPolicy != null) {
                intent.putExtra(IntentExtras.PRIVACY_POLICY_INTENT, UiUtils.getWebIntent(privacyPolicy));
            }
            if (help != null) {
                intent.putExtra(IntentExtras.HELP_INTENT, UiUtils.getWebIntent(help));
            }
            intent.putExtra(IntentExtras.FINGERPRINT_ENABLED, fingerprintEnabled);
            return intent;
        }
    }
}
