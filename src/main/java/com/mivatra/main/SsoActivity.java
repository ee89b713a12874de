/*
 * Makes sure the user is signed in with the SSO login type, prepares WebView cookies for the
 * requested content, then hands off to ContentNavigator.startTicketSelector and finishes. onCreate
 * reads selector, title and url from the launching intent; if SSO is not the current login type it
 * first runs SelectLoginActivity and continues only when that returns RESULT_OK with SSO active.
 * The selector picks one of two asynchronous chains: access token then OpenID lookup, or user id
 * then a cookie list request. Each chain snapshots two kept domain cookies, wipes the cookie
 * store, restores them, writes its own cookies and navigates. Results arriving while the app is in
 * the background are parked in pendingToken or pendingFinish and replayed from onStart.
 */
package com.mivatra.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.mivatra.MivaTraApplication;
import com.mivatra.main.display.LoadingDialog;
import com.mivatra.main.model.richiba.RIchibaCookiesModel;
import com.mivatra.main.model.richiba.RIchibaUserInfoModel;
import com.mivatra.main.model.ticket.TicketModel;
import com.mivatra.main.model.user.UserModel;
import com.mivatra.main.navigation.ContentNavigator;
import com.mivatra.main.util.AnalyticsUtil;
import com.mivatra.main.util.ApiEndpoints;
import com.mivatra.main.util.ErrorDialogs;
import com.mivatra.main.util.LogUtil;

import java.util.Iterator;
import java.util.List;

public class SsoActivity extends AppCompatActivity {
    /**
     * Compared against string resources in proceedAfterLogin and the callbacks; a null or unknown
     * value matches no branch, so the activity just finishes without navigating.
     */
    private String selector;
    private String title;
    private String url;
    /**
     * Set in place of calling doFinish when a cookie step completes while the app is in the
     * background; onStart consumes it, and doFinish resets it so navigation happens once.
     */
    private boolean pendingFinish;
    /**
     * Token result received in the background; _onGetAccessToken clears it before doing anything
     * else, so onStart replays it at most once.
     */
    private PendingToken pendingToken;
    private TokenCallback tokenListener = new TokenCallback();
    private String userId;
    private String rid;
    /**
     * Read inside the removeAllCookies callback, so it is assigned before that removal is started.
     */
    private List<String> cookies;
    /**
     * Shared by every callback; whenever assigned, it is CookieManager.getInstance().
     */
    private CookieManager cookieManager;
    /**
     * boatRaceCookie and ticketCookie hold the snapshot taken by loadKeepCookies before each wipe,
     * so these two domains survive removeAllCookies; null when the domain had no cookie.
     */
    private String boatRaceCookie;
    private String ticketCookie;

    /**
     * getCookie returns all pairs joined by "; ", so the string is split back into single pairs,
     * e.g. "a=1; b=2" becomes setCookie(url, "a=1") then setCookie(url, "b=2").
     */
    private void setCookies(CookieManager cookieManager, String strUrl, String strCookies) {
        String[] arrCookie = strCookies.split("; ");
        for (String cookie : arrCookie) {
            cookieManager.setCookie(strUrl, cookie);
        }
    }

    /**
     * Must run only after removeAllCookies has completed, otherwise the wipe could erase what is
     * written here; every caller therefore invokes it from the removal callback. Null snapshots
     * are skipped.
     */
    private void restoreKeepCookies() {
        CookieManager cookieManager = CookieManager.getInstance();

        if (boatRaceCookie != null) {
            setCookies(cookieManager, getString(R.string.cookie_domain_boatrace), boatRaceCookie);
            LogUtil.logInfoWithTag("DEBUG\u00a0SsoActivity", "setKeepCookie() boatRaceCookie:" + (boatRaceCookie != null));
        }
        if (ticketCookie != null) {
            setCookies(cookieManager, getString(R.string.cookie_domain_ticket), ticketCookie);
            LogUtil.logInfoWithTag("DEBUG\u00a0SsoActivity", "setKeepCookie() ticketCookie:" + (ticketCookie != null));
        }
    }

    /**
     * Uses request code 1; the flow continues in onActivityResult. The nested "data" bundle
     * carries skipFront and skipBack flags for the login screen.
     */
    private void startSelectLogin() {
        LogUtil.logInfoWithTag("DEBUG\u00a0SsoActivity", "startSelectLoginActivity()");
        AnalyticsUtil.getInstance().trackOpen(this, R.string.analytics_screen_login);
        Intent intent = new Intent(this, SelectLoginActivity.class);
        intent.putExtra("ignoread", true);
        Bundle bundle = new Bundle();
        bundle.putBoolean("skipFront", true);
        bundle.putBoolean("skipBack", true);
        intent.putExtra("data", bundle);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.logInfoWithTag("DEBUG\u00a0SsoActivity", "onActivityResult() requestCode:" + requestCode + ", resultCode:" + resultCode);
        // Both a cancelled login and one that ends with a non-SSO login type close this activity
        // without navigating.
        if (resultCode == Activity.RESULT_OK) {
            if (UserModel.getInstance().getLoginType(this) == R.string.login_type_sso) {
                proceedAfterLogin();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.logInfoWithTag("DEBUG\u00a0SsoActivity", "onCreate()");
        Intent intent = getIntent();
        selector = intent.getStringExtra("selector");
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        // Either continue immediately or detour through the login screen, in which case
        // onActivityResult resumes the same flow.
        if (UserModel.getInstance().getLoginType(this) == R.string.login_type_sso) {
            proceedAfterLogin();
        } else {
            startSelectLogin();
        }
        setContentView(R.layout.activity_sso);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.logInfoWithTag("DEBUG\u00a0SsoActivity", "onDestroy()");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.logInfoWithTag("DEBUG\u00a0SsoActivity", "onNewIntent()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.logInfoWithTag("DEBUG\u00a0SsoActivity", "onPause()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.logInfoWithTag("DEBUG\u00a0SsoActivity", "onResume()");
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.logInfoWithTag("DEBUG\u00a0SsoActivity", "onStart()");
        // Work deferred while the app was not in the foreground resumes here.
        if (pendingToken != null) {
            // A parked token takes priority; replaying it starts the OpenID chain, which later
            // navigates or sets pendingFinish itself.
            _onGetAccessToken(pendingToken.code, pendingToken.accessToken);
        } else if (pendingFinish) {
            doFinish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.logInfoWithTag("DEBUG\u00a0SsoActivity", "onStop()");
    }

    private void proceedAfterLogin() {
        // Token-based selectors; the two ticket selectors need an extra TicketModel login later in
        // UserInfoCallback. Any selector not listed in either branch finishes with no navigation.
        if (getString(R.string.selector_ticket_myHero).equals(selector)
                || getString(R.string.selector_ticket_attend).equals(selector)
                || getString(R.string.selector_boat_race).equals(selector)
                || getString(R.string.selector_tv_registration).equals(selector)) {
            LoadingDialog.show(getSupportFragmentManager());
            // The result comes back through TokenCallback, which parks it if the app is in the
            // background.
            UserModel.getInstance().getAccessToken(this, tokenListener);
        } else if (getString(R.string.selector_mypage).equals(selector) ||
                getString(R.string.selector_new_momstercard_payment).equals(selector)) {
            LoadingDialog.show(getSupportFragmentManager());
            // Continues in UserIdCallback and then CookiesCallback.
            UserModel.getInstance().getUserId(new UserIdCallback());
        } else {
            finish();
        }
    }

    /**
     * Status 0 means success and starts the OpenID request; any other status dismisses the loading
     * dialog and logs the user out. pendingToken is cleared first so onStart cannot replay the
     * same result.
     */
    private void _onGetAccessToken(int statusCode, String accessToken) {
        pendingToken = null;
        if (statusCode == 0) {
            LogUtil.logInfoWithTag("DEBUG\u00a0SsoActivity", "_onGetAccessToken() SUCCESS");
            RIchibaUserInfoModel.getInstance(this)
                    .setListener(new UserInfoCallback())
                    .requestOpenID(this, accessToken);
        } else {
            LogUtil.logInfoWithTag("DEBUG\u00a0SsoActivity", "_onGetAccessToken() ERROR");
            LoadingDialog.dismissCurrent();
            executionLogout();
        }
    }

    /**
     * Common end of every successful chain; clearing pendingFinish first keeps a later onStart
     * from navigating a second time.
     */
    private void doFinish() {
        pendingFinish = false;
        LoadingDialog.dismissCurrent();
        ContentNavigator.getInstance().startTicketSelector(this, selector, url, title, null);
        finish();
    }

    /**
     * Logs out through UserModel and returns to NewMainActivity; FLAG_ACTIVITY_CLEAR_TOP removes
     * activities above an existing NewMainActivity in the task, and click_top and skipFront are
     * passed as extras for that screen.
     */
    private void executionLogout() {
        LogUtil.logInfoWithTag("DEBUG\u00a0SsoActivity", "executionLogout()");

        UserModel.getInstance().logout(this);

        Intent intent = new Intent(this, NewMainActivity.class);
        intent.putExtra("ignoread", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("click_top", true);
        Bundle bundle = new Bundle();
        bundle.putBoolean("skipFront", true);
        intent.putExtra("data", bundle);
        startActivity(intent);
    }

    /**
     * Called before every removeAllCookies so restoreKeepCookies has current values to put back.
     */
    private void loadKeepCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        boatRaceCookie = cookieManager.getCookie(getString(R.string.cookie_domain_boatrace));
        LogUtil.logInfoWithTag("DEBUG\u00a0SsoActivity", "getKeepCookie() boatRaceCookie:" + (boatRaceCookie != null));
        ticketCookie = cookieManager.getCookie(getString(R.string.cookie_domain_ticket));
        LogUtil.logInfoWithTag("DEBUG\u00a0SsoActivity", "getKeepCookie() ticketCookie:" + (ticketCookie != null));
    }

    private class UserIdCallback implements UserModel.UserIdListener {
        @Override
        public void onGetUserId(String userId, String rid) {
            LogUtil.logInfoWithTag("DEBUG\u00a0SsoActivity", "onGetUserId()");
            SsoActivity.this.userId = userId;
            SsoActivity.this.rid = rid;
            // runOnUiThread makes the cookie request start on the main thread, whichever thread
            // delivered the user id.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RIchibaCookiesModel.getInstance(SsoActivity.this).
                            setListener(new CookiesCallback()).
                            request(SsoActivity.this.userId, SsoActivity.this.rid);
                }
            });
        }
    }

    private class CookiesCallback implements RIchibaCookiesModel.RIchibaCookiesListener {

        @Override
        public void onResult(List<String> cookies) {
            LogUtil.logInfoWithTag("DEBUG\u00a0SsoActivity", "RIchibaCookiesListener.onResult() cookies:" + (cookies != null));
            // The snapshot is taken for both the list and the null branch, since both wipe the
            // store below.
            loadKeepCookies();
            SsoActivity.this.cookies = cookies;

            // With a list, the store is wiped, the kept cookies restored and each server cookie
            // set; with null, only the wipe and restore happen before navigating.
            if (SsoActivity.this.cookies != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SsoActivity.this.cookieManager = CookieManager.getInstance();
                        SsoActivity.this.cookieManager.setAcceptCookie(true);
                        SsoActivity.this.cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                            @Override
                            public void onReceiveValue(Boolean value) {
                                LogUtil.logInfoWithTag("DEBUG\u00a0SsoActivity", "onReceiveValue()");
                                restoreKeepCookies();
                                Iterator<String> iterator = SsoActivity.this.cookies.iterator();
                                while (iterator.hasNext()) {
                                    String cookie = iterator.next();
                                    boolean first = true;
                                    LogUtil.logInfoWithTag("DEBUG\u00a0SsoActivity", "onReceiveValue() cookie:" + (cookie != null));
                                    StringBuilder newCookie = new StringBuilder();
                                    // Default target used when the cookie string carries no
                                    // Domain= attribute.
                                    String domain = ApiEndpoints.getCookieDomain();
                                    String[] items = cookie.split(";");
                                    // The Domain attribute selects the target URL; the rest is rejoined as the cookie.
                                    for (String item : items) {
                                        // Example: "sid=1; Path=/; Domain=d" splits into "sid=1",
                                        // " Path=/" and " Domain=d"; domain becomes "d" and
                                        // newCookie becomes "sid=1; Path=/". The match is
                                        // case-sensitive, so a lowercase "domain=" stays in the
                                        // cookie text.
                                        if (item.contains("Domain=")) {
                                            int start = item.indexOf("Domain=") + 7;
                                            domain = item.substring(start);
                                        } else if (first) {
                                            newCookie.append(item);
                                        } else {
                                            newCookie.append(";").append(item);
                                        }
                                        first = false;
                                    }
                                    SsoActivity.this.cookieManager.setCookie("https://" + domain, newCookie.toString());
                                    LogUtil.logInfoWithTag("DEBUG\u00a0SsoActivity", "onReceiveValue() newCookie:" + newCookie.length());
                                }
                                // flush writes the cookie store to storage before the next screen
                                // loads.
                                SsoActivity.this.cookieManager.flush();
                                // In the background, navigation is deferred to onStart instead of
                                // starting an activity now.
                                if (MivaTraApplication.isAppInForeground()) {
                                    doFinish();
                                } else {
                                    pendingFinish = true;
                                }
                            }
                        });
                    }
                });
            } else {
                SsoActivity.this.cookieManager = CookieManager.getInstance();
                SsoActivity.this.cookieManager.setAcceptCookie(true);
                SsoActivity.this.cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean value) {
                        restoreKeepCookies();
                        SsoActivity.this.cookieManager.flush();
                        if (MivaTraApplication.isAppInForeground()) {
                            doFinish();
                        } else {
                            pendingFinish = true;
                        }
                    }
                });
            }
        }
    }

    private class UserInfoCallback implements RIchibaUserInfoModel.RIchibaUserInfoListener {
        @Override
        public void onOpenIDResult(String id, String rid, String ticketId) {
            LogUtil.logInfoWithTag("DEBUG\u00a0SsoActivity", "onOpenIDResult() openID:" + (id != null));
            // Ticket selectors first run TicketModel.login with the ticketId; success continues to
            // the same cookie step and failure goes to onError.
            if (getString(R.string.selector_ticket_myHero).equals(selector) ||
                    getString(R.string.selector_ticket_attend).equals(selector)) {
                String ts = id;
                TicketModel.getInstance().login(SsoActivity.this, ticketId,
                        ticketId1 -> onTicketLogin(ts, rid, ticketId1), this::onError);
            } else {
                applyLoginCookies(id, rid);
            }
        }

        private void onTicketLogin(String id, String rid, String ticket) {
            applyLoginCookies(id, rid);
        }

        private void applyLoginCookies(String id, String rid) {
            loadKeepCookies();
            cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    LogUtil.logInfoWithTag("DEBUG\u00a0SsoActivity", "onReceiveValue()");
                    restoreKeepCookies();

                    if (getString(R.string.selector_boat_race).equals(selector)) {
                        cookieManager.setCookie(getString(R.string.cookie_domain_boatrace), "rid=" + rid);
                    } else if (!TextUtils.isEmpty(url)) {
                        Uri uri = Uri.parse(url);
                        String domain = "https://" + uri.getHost();
                        if (getString(R.string.selector_tv_registration).equals(selector)) {
                            cookieManager.setCookie(domain, "Ts=" + id);
                        }
                    }
                    cookieManager.flush();
                    if (MivaTraApplication.isAppInForeground()) {
                        doFinish();
                    } else {
                        pendingFinish = true;
                    }
                }
            });
        }

        /**
         * Retry calls recreate, which runs onCreate and the whole chain again. The other choice
         * wipes all but the kept cookies and finishes without navigating; finish is not held back
         * until the removal callback runs.
         */
        @Override
        public void onError(VolleyError volleyError) {
            ErrorDialogs.showErrorWithRetry(SsoActivity.this, volleyError,
                    () -> recreate(),
                    () -> {
                        loadKeepCookies();
                        cookieManager = CookieManager.getInstance();
                        cookieManager.setAcceptCookie(true);
                        cookieManager.removeAllCookies(result -> {
                            restoreKeepCookies();
                            cookieManager.flush();
                        });
                        finish();
                    });
        }
    }

    private class TokenCallback implements UserModel.TokenListener {
        @Override
        public void onGetAccessToken(int statusCode, String accessToken) {
            // Parking the result keeps the OpenID chain, and the navigation it leads to, from
            // starting while the app is in the background.
            if (MivaTraApplication.isAppInForeground()) {
                _onGetAccessToken(statusCode, accessToken);
            } else {
                pendingToken = new PendingToken();
                pendingToken.code = statusCode;
                pendingToken.accessToken = accessToken;
            }
        }
    }

    private static class PendingToken {
        public int code;
        public String accessToken;
    }
}
