/*
 * Tests the login flows against the local server: the terms agreement, guest and member login,
 * token refresh, logout, the password screen's help link, and its two error cases. Each test
 * starts the server with a hook on the experiments path. The hook records the authorization header
 * of every request there and returns null, which leaves the answer to the data files. Helpers
 * store the terms flag before opening the select screen, read the latest alert dialog's message,
 * and fetch a token through the login module's auth request. Assertions read the server's recorded
 * request lines for grant types and paths, and read the user model for the login type.
 */
package com.mivatra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mivatra.SignIn;
import com.mivatra.StubServer;
import com.mivatra.Views;
import com.mivatra.main.model.user.UserModel;
import com.mivatra.main.util.ApiEndpoints;
import com.mivatra.main.util.AppHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.valvilio.api.rae.engine.model.TokenResult;
import jp.co.valvilio.sdtd.user.LoginManager;
import jp.co.valvilio.sdtd.user.auth.AuthResponse;
import jp.co.valvilio.sdtd.user.tokencache.TokenData;
import jp.co.valvilio.sdtd.user.ui.LogoutActivity;
import jp.co.valvilio.sdtd.user.util.LoginHelper;
import jp.co.valvilio.sdtd.user.ui.PasswordLoginActivity;
import jp.co.valvilio.sdtd.user.ui.SsoLoginActivity;

import localserver.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Server server;
    /**
     * Copy-on-write because the hook may add entries on the server's side while the test thread
     * reads the list inside await.
     */
    private final List<String> pitariAuth = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        // the A/B engine's requests are served from the data files; their authorization is noted
        server = StubServer.start().on("/pitari/experiments", request -> {
            // String.valueOf turns a missing header into the text "null" rather than a null
            // element.
            pitariAuth.add(String.valueOf(request.header("authorization")));
            return null;
        });
    }

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    private SelectLoginActivity agreedSelectScreen() {
        // With the terms already agreed, the select screen does not open the agreement screen, so
        // tests start from the login choices.
        AppHelper.getInstance().setLicenceAgreed(app, true);
        return Robolectric.buildActivity(SelectLoginActivity.class).setup().get();
    }

    private String shownError() throws Exception {
        // Waits until any alert dialog has been shown, then takes the message of the one shown
        // last.
        StubServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void termsAreAskedOnceAndAgreeingIsStored() {
        // A false flag makes the select screen open the agreement screen.
        AppHelper.getInstance().setLicenceAgreed(app, false);
        SelectLoginActivity select = Robolectric.buildActivity(SelectLoginActivity.class).setup().get();
        AgreementActivity agreement = SignIn.open(select, AgreementActivity.class);
        agreement.findViewById(R.id.buttonAgree).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(agreement).getResultCode());
        assertTrue(AppHelper.getInstance().isLicenceAgreed(app));
        // An agreement screen built after the flag is stored finishes at once, so the terms are
        // asked only once.
        assertTrue(Robolectric.buildActivity(AgreementActivity.class).setup().get().isFinishing());
    }

    @Test
    public void guestLoginGetsAGuestToken() throws Exception {
        SelectLoginActivity select = agreedSelectScreen();
        select.findViewById(R.id.guestLoginButton).performClick();
        // The select screen finishes once the guest token request has answered; the result, the
        // stored login type and the client_credentials grant are then checked.
        StubServer.await(select::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals(R.string.login_type_guest, UserModel.getInstance().getLoginType(app));
        assertTrue(server.requests().toString().contains("grant_type=client_credentials"));
    }

    private static String authRequest() throws Exception {
        AtomicReference<AuthResponse<TokenResult>> got = new AtomicReference<>();
        // The callback fills got, and await idles the main looper until it arrives; the token
        // returned is whatever the module gives for the app's client id, from its cache or from
        // the server.
        LoginHelper.authRequest(ApiEndpoints.getClientId(), LoginHelper.authCallback(got::set, null));
        StubServer.await(() -> got.get() != null);
        return got.get().getToken();
    }

    /**
     * The member's name shows in the header, and the token is handed out: to the A/B engine's fetch and, with the
     * user id, to in-app messaging, which is also told of the app's start and the main screen on screen.
     */
    @Test
    public void memberLoginShowsTheMemberHeaderAndHandsOutTheToken() throws Exception {
        NewMainActivity main = SignIn.asMember().get();
        TextView name = main.findViewById(R.id.action_bar_user_name);
        // The name row opens once GetName has answered for the member's token.
        StubServer.await(() -> name.getVisibility() == View.VISIBLE);
        // For a member, the header's title is hidden in favour of the name row.
        assertEquals(View.GONE, main.findViewById(R.id.action_bar_title).getVisibility());
        assertEquals(R.string.login_type_sso, UserModel.getInstance().getLoginType(app));
        // The password grant in the request log shows that the member signed in through the token
        // endpoint.
        assertTrue(server.requests().toString().contains("grant_type=password"));
        String token = LoginTokenHolder.getInstance().provideRaeToken();
        assertNotNull(token);
        // The token handed to in-app messaging equals the one the login module gives for the
        // client id.
        assertEquals(token, authRequest());
        // the home's A/B content is fetched again with the member's token
        StubServer.await(() -> pitariAuth.contains("OAuth2 " + token));
        List<String> told = new ArrayList<>();
        // In-app messaging calls are read from the log lines tagged InAppMessaging; the list goes
        // into the failure message, so a miss shows what was logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InAppMessaging")) told.add(item.msg);
        // Expected lines: the user info provider class, the app start event with no user yet, the
        // main screen shown, and the login event with the module's user id.
        assertTrue(told.toString(), told.containsAll(Arrays.asList("user info provider " + LoginTokenHolder.class.getName(),
                "event app_start user null", "display activity " + NewMainActivity.class.getName(),
                "event login_successful user " + LoginManager.getInstance().getLoginService().getUserId())));
    }

    @Test
    public void expiredTokenIsRefreshedOnTheNextRequest() throws Exception {
        SignIn.asMember();
        String token = authRequest();
        // Rewrites every cached token with the same id, token and data but with the last argument
        // set to 0, which this test relies on to mark each token expired, so the next authRequest
        // has to refresh.
        for (TokenData cached : LoginManager.getInstance().getTokenCache().getAllTokens()) {
            LoginManager.getInstance().getTokenCache().setToken(
                    new TokenData(cached.getTokenId(), cached.getToken(), cached.getTokenData(), 0));
        }
        String refreshed = authRequest();
        assertNotNull(refreshed);
        // A different token together with a refresh_token grant in the log shows that the cache
        // did not hand back the old token.
        assertFalse(refreshed.equals(token));
        assertTrue(server.requests().toString().contains("grant_type=refresh_token"));
    }

    @Test
    public void logoutRevokesTheTokenAndLeavesALoggedOutMainScreen() throws Exception {
        ActivityController<NewMainActivity> controller = SignIn.asMember();
        NewMainActivity main = controller.get();
        // The More tab listens for the module's logout broadcast.
        UserModel.getInstance().setLogoutListener(app, result -> { });
        // Opens the module's own logout screen from its logout intent; the test waits for it to
        // finish with OK.
        LogoutActivity logout = Robolectric.buildActivity(LogoutActivity.class,
                LoginManager.getInstance().newLogoutIntent()).setup().get();
        StubServer.await(logout::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(logout).getResultCode());
        assertFalse(LoginManager.getInstance().isLoggedIn());
        // Logging out revokes the token on the server through /engine/token_cancel.
        assertTrue(server.requests().toString().contains("/engine/token_cancel"));
        // The visitor login type arrives through the logout listener, so it is awaited rather than
        // asserted at once.
        StubServer.await(() -> UserModel.getInstance().getLoginType(app) == R.string.login_type_visitor);

        // Drops earlier started intents, so the next started activity seen below is one that
        // follows the new intent.
        shadowOf(main).clearNextStartedActivities();
        // With these extras the main screen shows the title again and hides the member name row.
        controller.newIntent(new Intent(app, NewMainActivity.class).putExtra("click_top", true).putExtra("logout", true));
        assertEquals(View.VISIBLE, main.findViewById(R.id.action_bar_title).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.action_bar_user_name).getVisibility());
        SignIn.open(main, SelectLoginActivity.class);
    }

    /** The password screen's help link shows a word, and a touch on it opens the help page. */
    @Test
    public void passwordScreenHelpLinkOpensTheHelpPage() throws Exception {
        SelectLoginActivity select = agreedSelectScreen();
        // The SSO button leads to the SSO screen, which the test waits on until it starts its next
        // screen, the password screen.
        select.findViewById(R.id.ssoLoginButton).performClick();
        SsoLoginActivity sso = SignIn.open(select, SsoLoginActivity.class);
        StubServer.await(() -> shadowOf(sso).peekNextStartedActivity() != null);
        PasswordLoginActivity screen = SignIn.open(sso, PasswordLoginActivity.class);
        // touch returns false when the link has no visible size, so this also checks that the link
        // is shown.
        assertTrue(Views.touch(screen.findViewById(R.id.user__help)));
        Intent help = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(app.getString(R.string.user__help_default_url), help.getDataString());
    }

    @Test
    public void wrongPasswordShowsTheModulesError() throws Exception {
        // The module's invalid-credentials text appears in an alert, the password screen stays
        // open, and nobody is logged in.
        PasswordLoginActivity screen = SignIn.typeCredentials(agreedSelectScreen(), "member@example.com", "wrong");
        assertEquals(app.getString(R.string.user__error_invalid_credentials), shownError());
        assertFalse(screen.isFinishing());
        assertFalse(LoginManager.getInstance().isLoggedIn());
    }

    @Test
    public void emptyPasswordIsRefusedBeforeAnyTokenRequest() throws Exception {
        // An empty password gets the general error text, and no password grant ever reaches the
        // server.
        PasswordLoginActivity screen = SignIn.typeCredentials(agreedSelectScreen(), "member@example.com", "");
        assertEquals(app.getString(R.string.user__error_other), shownError());
        assertFalse(screen.isFinishing());
        assertFalse(server.requests().toString().contains("grant_type=password"));
    }
}
