/*
 * Password login screen configured entirely by intent extras that its Builder writes: a prefilled
 * user id, plus optional help and privacy policy links. The login button passes the typed values
 * to the base class's login, which shows progress, ends the screen on success and shows the error
 * on failure.
 */
package jp.co.valvilio.sdtd.user.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.valvilio.sdtd.user.R;

/**
 * Login with user id and password as typed. Ends with RESULT_OK once logged in; Back ends it with
 * RESULT_CANCELED.
 */
public class PasswordLoginActivity extends BaseLoginActivity {

    private EditText userIdView;
    private EditText passwordView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.user__login);
        setMainView(R.layout.user__password_login_main_view);

        userIdView = findViewById(R.id.user__userid);
        passwordView = findViewById(R.id.user__password);
        // Prefilled only on first creation, so after a recreation the text the user typed, which
        // the EditText restores itself, is not overwritten by the extra.
        if (savedInstanceState == null) {
            userIdView.setText(getIntent().getStringExtra(IntentExtras.USER_ID));
        }
        // Both fields are read at click time, and toString never returns null. An empty password
        // is therefore passed as an empty string, never as null, which the base login would take
        // to mean "use the stored password".
        findViewById(R.id.user__login).setOnClickListener(
                v -> login(userIdView.getText().toString(), passwordView.getText().toString()));
        setLink(R.id.user__help, IntentExtras.HELP_INTENT);
        setLink(R.id.user__privacy_policy, IntentExtras.PRIVACY_POLICY_INTENT);
    }

    /**
     * A link whose intent was not given is hidden.
     */
    private void setLink(int viewId, String extra) {
        final Intent intent = getIntent().getParcelableExtra(extra);
        final View link = findViewById(viewId);
        // A missing extra reads back as null, so the link is hidden rather than wired to nothing.
        if (intent == null) {
            link.setVisibility(View.GONE);
        } else {
            link.setOnClickListener(v -> UiUtils.launchIntent(this, intent));
        }
    }

    /**
     * These keys are shared between the Builder, which writes the extras, and onCreate and
     * setLink, which read them. Renaming one side alone silently drops that value.
     */
    private interface IntentExtras {
        String HELP_INTENT = "helpIntent";
        String PRIVACY_POLICY_INTENT = "ppIntent";
        String USER_ID = "userId";
    }

    /**
     * Builder for {@link PasswordLoginActivity}
     */
    public static class Builder {
        private final Context context;
        private Intent helpIntent;
        private Intent privacyPolicyIntent;
        private String userId;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder help(@Nullable Intent intent) {
            this.helpIntent = intent;
            return this;
        }

        public Builder privacyPolicy(@Nullable Intent intent) {
            this.privacyPolicyIntent = intent;
            return this;
        }

        /**
         * The user id the field starts with.
         */
        public Builder userId(@Nullable String userId) {
            this.userId = userId;
            return this;
        }

        public Intent build() {
            Intent intent = new Intent(context, PasswordLoginActivity.class);
            // Unset values add no extra at all, so the screen gets null: the link is hidden or the
            // user id field starts empty.
            if (helpIntent != null) {
                intent.putExtra(IntentExtras.HELP_INTENT, helpIntent);
            }
            if (privacyPolicyIntent != null) {
                intent.putExtra(IntentExtras.PRIVACY_POLICY_INTENT, privacyPolicyIntent);
            }
            if (userId != null) {
                intent.putExtra(IntentExtras.USER_ID, userId);
            }
            return intent;
        }
    }
}
