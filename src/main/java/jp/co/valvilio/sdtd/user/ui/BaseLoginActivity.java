package jp.co.valvilio.sdtd.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import jp.co.valvilio.sdtd.user.LoginManager;
import jp.co.valvilio.sdtd.user.R;
import jp.co.valvilio.sdtd.user.internal.Utils;
import jp.co.valvilio.sdtd.user.util.LoginHelper;

/**
 * Base of the login screens: a frame for the screen's main view with a progress indicator over
 * it. A login started here ends the screen with RESULT_OK; a failed one shows its error.
 */
public abstract class BaseLoginActivity extends FragmentActivity implements LoginHelper.AuthCallback<Void> {

    protected View progressBar;
    private TextView progressMessage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user__base_view);
        progressBar = findViewById(R.id.progress_bar);
        progressMessage = findViewById(R.id.user__progress_message);
    }

    protected void setMainView(@LayoutRes int layoutRes) {
        ViewGroup root = findViewById(R.id.user__root_layout);
        root.removeAllViews();
        getLayoutInflater().inflate(layoutRes, root, true);
    }

    protected void showProgress(@StringRes int messageRes) {
        progressMessage.setText(messageRes);
        progressBar.setVisibility(View.VISIBLE);
    }

    protected void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    protected void sendLocalBroadcast(String action) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
    }

    /**
     * A null password logs in with the password stored for the user.
     */
    protected void login(String userId, @Nullable String password) {
        showProgress(R.string.user__progress_general);
        LoginHelper.login(userId, password, this);
    }

    protected void ssoLogin(String userId) {
        login(userId, null);
    }

    /**
     * Ends the screen with RESULT_CANCELED when no user is logged in.
     */
    protected void cancelIfNotLoggedIn() {
        if (!LoginManager.getInstance().isLoggedIn()) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    protected void showMessage(String message) {
        Utils.showError(this, message);
    }

    @Override
    public void onAuthSuccess(Void ignored) {
        hideProgress();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onAuthError(Exception exception) {
        hideProgress();
        if (!LoginHelper.resolveError(this, exception)) {
            showMessage(LoginHelper.toLocalizedMessage(this, exception));
        }
    }
}
