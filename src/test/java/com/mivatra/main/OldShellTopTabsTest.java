/*
 * Robolectric tests that host the older main screen's top tabs, the interstitial activity and the
 * old main activity, while a local stub server answers their network calls. Each tab is added to a
 * bare AppCompatActivity. Tests that need served data poll with StubServer.await until the
 * expected view appears, then inspect started intents through Robolectric shadows. setUp starts
 * the server before each test, and tearDown detaches both menu listeners from the shared MenuModel
 * singleton before stopping it.
 */
package com.mivatra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.mivatra.R;
import com.mivatra.StubServer;
import com.mivatra.Views;
import com.mivatra.main.admanager.adinterstitial.adtype.AdType;
import com.mivatra.main.admanager.adinterstitial.controller.MAInterstitialActivity;
import com.mivatra.main.content.top.TopFragment;
import com.mivatra.main.content.top.ballpark.TopBallparkFragment;
import com.mivatra.main.content.top.sns.TopSnsFragment;
import com.mivatra.main.content.top.team.TopTeamFragment;
import com.mivatra.main.display.ModalActivity;
import com.mivatra.main.model.menu.MenuModel;
import com.mivatra.main.util.ApiEndpoints;

import localserver.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The old shell and its top tabs and interstitial screen. */
@RunWith(RobolectricTestRunner.class)
public class OldShellTopTabsTest {

    /**
     * Started in setUp and stopped in tearDown, so each test gets its own server.
     */
    private Server server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        // The menu model outlives the test: the tabs' listeners must not reach the next one.
        MenuModel.getInstance().setListener((MenuModel.TeamMenuListener) null);
        MenuModel.getInstance().setListener((MenuModel.BallparkMenuListener) null);
        server.stop();
    }

    /**
     * Builds a fully set-up plain activity and adds the fragment into the content root with
     * commitNow, which runs the transaction synchronously; the fragment's view exists when this
     * returns, so callers can call getView right away.
     */
    private static AppCompatActivity host(Fragment tab) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return activity;
    }

    @Test
    public void snsTabListsServedPostsAndATapOpensThePost() throws Exception {
        AppCompatActivity activity = host(new TopSnsFragment());
        // The posts arrive asynchronously from the stub server, so the test waits until the post's
        // text is on screen before looking it up.
        StubServer.await(() -> Views.withText(activity.getWindow().getDecorView(), "Gates open at 16:00 today") != null);

        View post = Views.withText(activity.getWindow().getDecorView(), "Gates open at 16:00 today");
        while (!post.hasOnClickListeners()) post = (View) post.getParent();
        post.performClick();
        // The tap must start ModalActivity with the post's link as its url extra.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ModalActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://www.facebook.com/1234_5678", opened.getStringExtra("url"));
    }

    @Test
    public void teamTabLoadsTheRankingPage() {
        TopTeamFragment tab = new TopTeamFragment();
        host(tab);
        android.webkit.WebView rank = tab.getView().findViewById(R.id.webViewRank);
        // The ranking page is loaded during fragment setup, so no waiting is needed; the shadow
        // WebView records the last URL given to loadUrl.
        assertEquals(ApiEndpoints.getRanksUrl(), shadowOf(rank).getLastLoadedUrl());
    }

    @Test
    public void ballparkTabShowsItsMenuAndGoesOnWithoutAnAd() throws Exception {
        TopBallparkFragment tab = new TopBallparkFragment();
        host(tab);
        ViewGroup menu = tab.getView().findViewById(R.id.menuPosition);
        // Waits until the served menu has produced its single child view.
        StubServer.await(() -> menu.getChildCount() == 1);
        // Activating the tab with no ad served must leave the menu as it was; idling the main
        // looper runs any posted work before the count is checked again, and onDeActive pairs the
        // earlier onActive.
        tab.onActive();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, menu.getChildCount());
        tab.onDeActive();
    }

    @Test
    public void interstitialWithoutAnAdCloses() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MAInterstitialActivity.class)
                .putExtra(MAInterstitialActivity.KEY_INTENT_AD_TYPE, AdType.AdType_ERROR);
        // With AdType_ERROR the activity finishes during setup, so isFinishing is already true
        // once setup returns.
        MAInterstitialActivity ad = Robolectric.buildActivity(MAInterstitialActivity.class, open).setup().get();
        assertTrue(ad.isFinishing());
    }

    @Test
    public void oldShellStartsOnTheHomePage() throws Exception {
        // guideIsShow is stored and ignoreSplash is called before the activity is built, so setup
        // places TopFragment straight into the container.
        RuntimeEnvironment.getApplication().getSharedPreferences("preference", Context.MODE_PRIVATE)
                .edit().putBoolean("guideIsShow", true).commit();
        MainActivity.ignoreSplash();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TopFragment);
        // The home page's poll token request runs 1 s later on the shared IO scope: let it run
        // while this test's login module still stands.
        Thread.sleep(1500);
    }
}
