/*
 * Runs the login choice screen. It finishes with RESULT_OK once a user is logged in with a token,
 * or with RESULT_CANCELED when the user backs out. onCreate first sends users who have not agreed
 * to AgreementActivity (request 3), or with skipFront straight to the LoginManager login screen
 * (request 2); otherwise the SSO and guest buttons are shown. A successful login screen, or a
 * resume while already logged in, goes through tryAutoLogin, and LoginCallback then asks UserModel
 * for an access token. TokenCallback hands the result to handleAccessToken, or parks it in
 * pendingToken until onStart when the app is in the background.
 */
package com.mivatra.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.mivatra.MivaTraApplication;
import com.mivatra.main.display.LoadingDialog;
import com.mivatra.main.model.user.UserModel;
import com.mivatra.main.util.AppHelper;
import com.mivatra.main.util.LogUtil;

import jp.co.valvilio.sdtd.user.LoginManager;

public class SelectLoginActivity extends AppCompatActivity {

    /**
     * Reset to false on every onCreate, and set to true when the back key or a declined agreement
     * cancels the screen.
     */
    public static boolean loginCancelled;
    /**
     * Token result that arrived while the app was in the background; onStart replays it once and
     * clears it.
     */
    private TokenResult2 pendingToken;
    private boolean skipFront = false;
    private boolean skipBack = false;
    /**
     * Set when onActivityResult has already called tryAutoLogin, so the onResume that follows the
     * result does not start a second login. It is cleared at the end of each onResume.
     */
    private boolean loginStartedOnResult = false;

    private TokenCallback tokenCallback = new TokenCallback();
    /**
     * True while a guest-to-member switch waits for its first token; handleAccessToken clears it
     * and logs in with the member ID.
     */
    private boolean isSwitch =false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

         //////// Get arguments

        Bundle bundle = getIntent().getBundleExtra("data");
        if(bundle != null) {
            skipFront = bundle.getBoolean("skipFront", false);           // 最初の画面(選択画面)が不要で、すぐログイン画面に飛ばす
            // With skipBack, cancelling the login screen closes this activity with RESULT_CANCELED
            // instead of leaving the choice buttons on screen.
            skipBack = bundle.getBoolean("skipBack", false);
        }

        LogUtil.logInfoWithTag("DEBUG\u00a0SelectLoginActivity", "onCreate() _skipFront:" + skipFront + ", _skipBack:" + skipBack);

        // ライセンス確認
        if(!AppHelper.getInstance().isLicenceAgreed(getApplicationContext())) {
            // The agreement comes first. With skipFront, the login screen is opened only after the
            // request 3 result is RESULT_OK.
            Intent loginIntent = new Intent(this, AgreementActivity.class);
            startActivityForResult(loginIntent, 3);
        } else if(skipFront) {
            Intent loginIntent = LoginManager.getInstance().newLoginIntent();
            startActivityForResult(loginIntent, 2);
        }

        ////// Initialization
        this.setContentView(R.layout.activity_select_login);

        Button ssoLoginButton = findViewById(R.id.ssoLoginButton);
        ssoLoginButton.setOnClickListener(new ButtonClickListener());
        Button guestLoginButton = findViewById(R.id.guestLoginButton);
        guestLoginButton.setOnClickListener(new ButtonClickListener());

        loginCancelled = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.logInfoWithTag("DEBUG\u00a0SelectLoginActivity" ,"onKeyDown()");

        if(keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtil.logInfoWithTag("DEBUG\u00a0SelectLoginActivity", " onKeyDown() KEYCODE_BACK");
            setResult(Activity.RESULT_CANCELED);
            SelectLoginActivity.loginCancelled = true;
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 is the LoginManager login screen, and 3 is AgreementActivity.
        if(requestCode == 2) {
            if(resultCode == Activity.RESULT_OK){
                LogUtil.logInfoWithTag("DEBUG\u00a0SelectLoginActivity","onActivityResult() LOGIN OK");
                LoadingDialog.show(getSupportFragmentManager());
                loginStartedOnResult = true;
                tryAutoLogin();
            } else {
                LogUtil.logInfoWithTag("DEBUG\u00a0SelectLoginActivity","onActivityResult() LOGIN CANCEL");
                if(skipBack) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            }
        } else if(requestCode == 3) {
            if(resultCode == Activity.RESULT_OK){
                LogUtil.logInfoWithTag("DEBUG\u00a0SelectLoginActivity","onActivityResult() AGREED OK");
                if(skipFront) {
                    Intent loginIntent = LoginManager.getInstance().newLoginIntent();
                    startActivityForResult(loginIntent, 2);
                }
            } else {
                LogUtil.logInfoWithTag("DEBUG\u00a0SelectLoginActivity","onActivityResult() AGREED CANCEL");
                setResult(Activity.RESULT_CANCELED);
                SelectLoginActivity.loginCancelled = true;
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Covers a user already logged in with LoginManager, such as on returning to the screen.
        // loginStartedOnResult stops a repeat right after onActivityResult.
        if(LoginManager.getInstance().isLoggedIn() && !loginStartedOnResult) {
            tryAutoLogin();
        }
        loginStartedOnResult = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(pendingToken != null) {
            handleAccessToken(pendingToken.code, pendingToken.token);
            pendingToken = null;
        }
    }

    /**
     * Status 0 means success. For a guest switching to member, the first call only clears isSwitch
     * and logs in with the member ID. LoginCallback then fetches a token again, and that second
     * call dismisses the dialog and finishes.
     */
    private void handleAccessToken(int status, String result) {
        LogUtil.logInfoWithTag("DEBUG\u00a0SelectLoginActivity", " _onGetAccessToken() isSwitch:" + isSwitch);

        if (isSwitch) {
            isSwitch = false;
            UserModel.getInstance().login(SelectLoginActivity.this, new LoginCallback(), "ssoId", "dummy");

        } else {
            LoadingDialog.dismissCurrent();
            if (status == 0) {
                LogUtil.logInfoWithTag("DEBUG\u00a0SelectLoginActivity", "_onGetAccessToken() SUCCESS");

                // 会員ログイン
                if (UserModel.getInstance().getLoginType(this) == R.string.login_type_sso) {
                    // Only a member login hands the token to LoginTokenHolder; a guest also
                    // finishes with RESULT_OK.
                    LoginTokenHolder.getInstance().onLogin(result);
                }

                this.setResult(Activity.RESULT_OK);
                finish();

            } else {
                LogUtil.logInfoWithTag("DEBUG\u00a0SelectLoginActivity", "_onGetAccessToken() ERROR");

                int loginType = UserModel.getInstance().getLoginType(this);
                // On failure, a member is sent back to the login screen and logged out, and a
                // guest still finishes with RESULT_OK. Any other login type leaves this screen
                // open.
                if (loginType == R.string.login_type_sso) {
                    Intent loginIntent = LoginManager.getInstance().newLoginIntent();
                    startActivityForResult(loginIntent, 2);
                    UserModel.getInstance().logout(this);
                } else if (loginType == R.string.login_type_guest) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        }
    }

    /**
     * A stored guest login is switched to member by first fetching a token with isSwitch set.
     * Otherwise it logs in with the member ID directly.
     */
    private void tryAutoLogin() {
        // ゲストログイン中なら会員ログインへ切り替える
        if (UserModel.getInstance().getLoginType(this) == R.string.login_type_guest) {
            isSwitch = true;
            UserModel.getInstance().getAccessToken(SelectLoginActivity.this, tokenCallback);
        } else {
            UserModel.getInstance().login(SelectLoginActivity.this, new LoginCallback(), "ssoId", "dummy");
        }
    }

    private class LoginCallback implements UserModel.LoginListenerForUnregist {

        @Override
        public void onLoggedIn() {
            LogUtil.logInfoWithTag("DEBUG\u00a0SelectLoginActivity", "onLoggedIn()");
            UserModel.getInstance().getAccessToken(SelectLoginActivity.this, tokenCallback);
        }

    }

    private class TokenCallback implements UserModel.TokenListener {
        @Override
        public void onGetAccessToken(int status, String result) {
            if(MivaTraApplication.isAppInForeground()) {
                handleAccessToken(status, result);
            } else {
                // Handled in onStart instead, once the activity is visible again.
                pendingToken = new TokenResult2();
                pendingToken.code = status;
                pendingToken.token = result;
            }
        }
    }

    private static class TokenResult2 {
        public int code;
        public String token;
    }

    /**
     * The SSO button opens the login screen, whose result arrives as request 2. The guest button
     * logs in directly behind a loading dialog, and LoginCallback then fetches the token.
     */
    public class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            if (null != v) {
                Intent loginIntent;
                switch (v.getId()) {
                    case R.id.ssoLoginButton:   // 会員ログイン
                        LogUtil.logInfoWithTag("DEBUG\u00a0SelectLoginActivity", " onClick() SSO Login");
                        loginIntent = LoginManager.getInstance().newLoginIntent();
                        startActivityForResult(loginIntent, 2);
                        break;

                    case R.id.guestLoginButton: // ゲストログイン
                        LogUtil.logInfoWithTag("DEBUG\u00a0SelectLoginActivity", " onClick() GUEST Login");
                        LoadingDialog.show(getSupportFragmentManager());
                        UserModel.getInstance().login(SelectLoginActivity.this, new LoginCallback(), "guestId", "dummy");
                        break;

                    default:
                        break;
                }

            }
        }
    }
}
