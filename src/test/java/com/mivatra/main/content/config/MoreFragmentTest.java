/*
 * Robolectric tests of the More menu. openMore builds NewMainActivity, taps the header button,
 * builds ModalActivity from the intent that tap starts, and waits until the menu rows have loaded
 * from the stub server. Rows are found by their shown title text and climbed to the enclosing
 * MoreMenuContent. A tap's result is looked for first among the main screen's started intents,
 * then the modal's. start clears the MenuModel cache before starting the server so each test loads
 * the menu afresh, and stop stops the server.
 */
package com.mivatra.main.content.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mivatra.R;
import com.mivatra.SignIn;
import com.mivatra.StubServer;
import com.mivatra.Views;
import com.mivatra.main.NewMainActivity;
import com.mivatra.main.SsoActivity;
import com.mivatra.main.display.ModalActivity;
import com.mivatra.main.model.menu.MenuModel;

import java.util.List;

import jp.co.valvilio.sdtd.user.LoginManager;
import jp.co.valvilio.sdtd.user.ui.LogoutActivity;

import localserver.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {
    private Server server;
    private NewMainActivity main;
    private ModalActivity more;

    /** The header's "other" button opens More in ModalActivity (the main screen stays the navigation listener). */
    @Before
    public void start() throws Exception {
        MenuModel.getInstance().clearDataCache();
        server = StubServer.start();
    }

    /**
     * Opens More from a logged-out main screen built from an explicit intent.
     */
    private void openMore() throws Exception {
        openMore(Robolectric.buildActivity(NewMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewMainActivity.class)).setup().get());
    }

    private void openMore(NewMainActivity from) throws Exception {
        main = from;
        // Discards one intent the main screen may start on launch, so the next one is the header
        // tap's.
        shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.action_bar_emoji).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The header tap must request contentType 2131886318, and the modal is built from that
        // same intent.
        assertEquals(2131886318, intent.getIntExtra("contentType", 0));
        more = Robolectric.buildActivity(ModalActivity.class, intent).setup().get();
        // The shop row is one of the served rows, so its text marks the menu as loaded.
        StubServer.await(() -> texts().contains("グッズショップ"));
    }

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    private List<String> texts() {
        return Views.texts(more.getWindow().getDecorView());
    }

    /** The shown TextView with exactly this text. */
    private View shownText(String text) {
        return Views.find(more.getWindow().getDecorView(),
                v -> v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText()));
    }

    private View collectRow(String title) {
        View v = shownText(title);
        while (!(v instanceof MoreMenuContent)) v = (View) v.getParent();
        return v;
    }

    private Intent tapRow(String title) {
        collectRow(title).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        // Some rows start their screen from the main screen, which stays the navigation listener,
        // and others from the modal itself.
        return started != null ? started : shadowOf(more).getNextStartedActivity();
    }

    @Test
    public void rowsByLoginStateTeamMenuSnsAndFooter() throws Exception {
        openMore();
        List<String> texts = texts();
        assertTrue(texts.containsAll(List.of("お知らせ", "会員情報", "設定", "チーム公式サイト", "ボーナス", "よくある質問",
                "ライセンス", "利用規約", "バージョン", "6.1.0")));
        assertFalse("refresh row is for OpenID logins", texts.contains("ログイン情報を更新"));
        MoreMenuContent official = (MoreMenuContent) shownText("チーム公式サイト").getParent();
        // The icon is checked by the drawable resource id the shadow records it was created from.
        assertEquals(R.drawable.logo_rakuten_2, shadowOf(official.iconView.getDrawable()).getCreatedFromResId());
        MoreMenuContent faq = (MoreMenuContent) shownText("よくある質問").getParent();
        assertEquals(R.drawable.baseline_event_24, shadowOf(faq.iconView.getDrawable()).getCreatedFromResId());

        Intent team = tapRow("グッズショップ");
        // The shop row opens the stub server's shop page.
        assertEquals("http://127.0.0.1:8089/pages/shop.html", team.getStringExtra("url"));
    }

    @Test
    public void snsIconsOpenExternalApps() throws Exception {
        openMore();
        more.findViewById(R.id.firstIcon).performClick();
        Intent sns = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sns.getAction());
        // The first SNS icon starts a VIEW intent aimed at the package named by a string resource.
        assertEquals(more.getString(R.string.sharetitle_instagram), sns.getPackage());
    }

    @Test
    public void settingsLicenceTermsNoticesAndMemberRowsOpenTheirScreens() throws Exception {
        openMore();
        assertEquals(2131886290, tapRow("設定").getIntExtra("contentType", 0));
        assertEquals(2131886287, tapRow("ライセンス").getIntExtra("contentType", 0));
        // contents named in the code, and the member page through the SSO screen
        assertEquals(R.string.main_content_term, tapRow("利用規約").getIntExtra("contentType", 0));
        assertEquals(R.string.main_content_info, tapRow("お知らせ").getIntExtra("contentType", 0));
        assertEquals(SsoActivity.class.getName(), tapRow("会員情報").getComponent().getClassName());
    }

    /** A member's account row runs the logout chain: OpenID, ticket session logout, the login module's logout screen. */
    @Test
    public void memberLogoutRowEndsInALoggedOutMainScreen() throws Exception {
        // The More menu is opened from a main screen signed in as a member, which shows the
        // account row.
        openMore(SignIn.asMember().get());
        collectRow("ログイン情報を更新").performClick();
        StubServer.await(() -> shadowOf(more).peekNextStartedActivity() != null);
        // Builds the logout screen from the modal's next started intent.
        LogoutActivity logout = SignIn.open(more, LogoutActivity.class);
        StubServer.await(() -> shadowOf(more).peekNextStartedActivity() != null);
        assertTrue(logout.isFinishing());
        assertFalse(LoginManager.getInstance().isLoggedIn());
        Intent home = shadowOf(more).getNextStartedActivity();
        assertEquals(NewMainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("logout", false));
        // The stub server's request log must show every step of the chain: member info, ticket
        // logout and token cancel.
        String asked = server.requests().toString();
        assertTrue(asked.contains("POST /member/userinfo"));
        assertTrue(asked.contains("POST /ticket/logout"));
        assertTrue(asked.contains("/engine/token_cancel"));
    }
}
