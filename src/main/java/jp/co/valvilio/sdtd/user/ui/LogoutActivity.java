/*
 * Screen with no input of its own: it shows the progress indicator at once and starts the logout.
 * The result comes through the success callback it inherits or the error callback it overrides.
 */
package jp.co.valvilio.sdtd.user.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.valvilio.sdtd.user.R;
import jp.co.valvilio.sdtd.user.util.LoginHelper;

/**
 * Logs the user out while showing progress. Ends with RESULT_OK once logged out, RESULT_CANCELED
 * when the logout failed.
 */
public class LogoutActivity extends BaseLoginActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showProgress(R.string.user__progress_general);
        // Runs only on first creation, so a recreated screen, for example after rotation, does not
        // start a second logout.
        if (savedInstanceState == null) {
            LoginHelper.logout(this);
        }
    }

    /**
     * Unlike the base class, this neither resolves nor shows the error; the screen just ends with
     * RESULT_CANCELED.
     */
    @Override
    public void onAuthError(Exception exception) {
        hideProgress();
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Builder for {@link LogoutActivity}
     */
    public static class Builder {
        private final Context context;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Intent build() {
            return new Intent(context, LogoutActivity.class);
        }
    }
}
