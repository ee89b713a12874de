/*
 * Robolectric tests that walk the SSO screen's login flow by hand. Robolectric does not chain
 * activities, so each intent is taken from the previous activity's shadow and built into the next
 * activity, and results are delivered back with receiveResult. start launches the stub server and
 * marks the licence agreed, and stop stops the server. Both tests end by waiting for SsoActivity
 * to finish, then check the cookie it set and the ModalActivity intent it started.
 */
package com.mivatra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.widget.EditText;

import com.mivatra.StubServer;
import com.mivatra.main.display.ModalActivity;
import com.mivatra.main.navigation.ContentNavigator;
import com.mivatra.main.util.AppHelper;

import jp.co.valvilio.sdtd.user.LoginManager;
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

/** The SSO bridge: a logged-out user logs in first; then the member's cookies are set and the content opens. */
@RunWith(RobolectricTestRunner.class)
public class SsoActivityTest {
    private Server server;

    @Before
    public void start() throws Exception {
        server = StubServer.start();
        AppHelper.getInstance().setLicenceAgreed(RuntimeEnvironment.getApplication(), true);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Takes the next intent that from started, checks that it targets type, and builds and sets up
     * that activity from it; the intent is consumed, so each call advances the queue by one.
     */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The SSO screen of a logged-out user asks for a login; the member logs in with the password. */
    private static SsoActivity loginFrom(Intent ssoIntent) throws Exception {
        SsoActivity sso = Robolectric.buildActivity(SsoActivity.class, ssoIntent).setup().get();
        // Peeked rather than taken, so open can consume it next while this reference is kept as
        // the request intent for the later receiveResult.
        Intent selectIntent = shadowOf(sso).peekNextStartedActivity();
        SelectLoginActivity select = open(sso, SelectLoginActivity.class);
        select.findViewById(R.id.ssoLoginButton).performClick();
        SsoLoginActivity chooser = open(select, SsoLoginActivity.class);
        // The chooser starts the password screen only after its server call answers, hence the
        // wait.
        StubServer.await(() -> shadowOf(chooser).peekNextStartedActivity() != null);
        PasswordLoginActivity screen = open(chooser, PasswordLoginActivity.class);
        ((EditText) screen.findViewById(R.id.user__userid)).setText("member@example.com");
        ((EditText) screen.findViewById(R.id.user__password)).setText("member-pass");
        screen.findViewById(R.id.user__login).performClick();
        StubServer.await(screen::isFinishing);
        // Delivers a RESULT_OK login result to the select screen, standing in for the return from
        // the password screen; the select screen then finishes, and its own result code is
        // forwarded to the SSO screen with the original request intent.
        shadowOf(select).receiveResult(LoginManager.getInstance().newLoginIntent(), Activity.RESULT_OK, null);
        StubServer.await(select::isFinishing);
        shadowOf(sso).receiveResult(selectIntent, shadowOf(select).getResultCode(), null);
        return sso;
    }

    @Test
    public void couponLinkLogsInSetsTheMembersCookiesAndOpensTheList() throws Exception {
        UriProxyActivity proxy = Robolectric.buildActivity(UriProxyActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("eagles://fc-mypage?to=mypage/coupon/couponList"))).setup().get();
        // the link's selector opens the SSO screen (the proxy's own hand-on carries none and just closes)
        Intent selected;
        // The proxy may start more than one activity; the loop discards intents until it reaches
        // the one carrying the selector extra, and relies on such an intent being queued.
        do selected = shadowOf(proxy).getNextStartedActivity(); while (!selected.hasExtra("selector"));
        SsoActivity sso = loginFrom(selected);

        StubServer.await(sso::isFinishing);
        assertTrue(CookieManager.getInstance().getCookie("https://127.0.0.1").startsWith("fc_session="));
        Intent page = shadowOf(sso).getNextStartedActivity();
        assertEquals(ModalActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("redirectTo=mypage/coupon/couponList"));
    }

    @Test
    public void boatRaceGetsTheMembersOpenIdCookie() throws Exception {
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // Drops intents the main screen started on its own, so the next started activity is the
        // one openContent produces.
        shadowOf(main).clearNextStartedActivities();
        ContentNavigator.getInstance().openContent(main, R.string.main_content_boat_race, null, false);
        SsoActivity sso = loginFrom(shadowOf(main).getNextStartedActivity());

        StubServer.await(sso::isFinishing);
        // The stub server's request log shows that the member info endpoint was called during the
        // flow.
        assertTrue(server.requests().toString().contains("/member/userinfo"));
        assertTrue(CookieManager.getInstance().getCookie(sso.getString(R.string.cookie_domain_boatrace)).startsWith("rid="));
        Intent page = shadowOf(sso).getNextStartedActivity();
        assertEquals(ModalActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(main.getString(R.string.main_content_boat_race), page.getStringExtra("title"));
    }
}
