/*
 * Tests the My Page tab as the user reaches it from the bottom navigation. A stub server is
 * started before each test, and the first-run guide flag is preset so the guide dialog stays out
 * of the way. openMyPage is shared with the My Memories test: it clicks the tab, lets the main
 * looper run and returns the fragment in the container. Each test moves the clock past the view
 * model's one-second token wait, then waits for served texts. The three tests check sections and
 * their links for a member, the member rows after a stop and restart, and the logged-out state.
 */
package com.mivatra.main.content.mypage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mivatra.R;
import com.mivatra.SignIn;
import com.mivatra.StubServer;
import com.mivatra.Views;
import com.mivatra.main.NewMainActivity;
import com.mivatra.main.SsoActivity;
import com.mivatra.main.display.ModalActivity;
import com.mivatra.main.model.mypage.UILoadFinishedStatus;

import localserver.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

/** The My Page tab, opened from the main screen's bottom navigation. */
@RunWith(RobolectricTestRunner.class)
public class MyPageFragmentTest {
    private Server server;

    @Before
    public void start() throws Exception {
        server = StubServer.start();
        // Storing guideIsShow as true in the "preference" file marks the guide as already seen;
        // mode 0 is MODE_PRIVATE.
        RuntimeEnvironment.getApplication().getSharedPreferences("preference", 0).edit().putBoolean("guideIsShow", true).apply();
    }

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    /** The tab as the user opens it from the bottom navigation. */
    static MyPageFragment openMyPage(NewMainActivity main) {
        // The tab is switched by clicking the navigation item, so the activity's own selection
        // handling runs.
        main.findViewById(R.id.navigation_mypage).performClick();
        // Half a second of looper time lets the fragment transaction and its first layout run; the
        // cast fails if any other fragment sits in the container.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return (MyPageFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void loggedInMemberSeesEverySectionFromServedData() throws Exception {
        MyPageFragment page = openMyPage(SignIn.asMember().get());
        // The view model waits a second with no token, then asks LoginHelper.authRequest for the member's.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // The wait needs texts from different sections, so it ends only once all of their served
        // calls have answered.
        StubServer.await(() -> Views.texts(page.getView()).contains("選手と写真撮影会")
                && Views.texts(page.getView()).contains("もっと見る") && Views.texts(page.getView()).contains("0.750"));
        // Two more seconds let delayed work, such as the loading-finished status, settle before
        // the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        List<String> shown = Views.texts(page.getView());
        assertTrue(shown.contains("選手七"));                       // MyHERO
        assertTrue(shown.contains("グッズクーポン"));               // coupon type from mypage.json
        // Each indexOf is compared with the next text's index minus one, so the two coupons and
        // "もっと見る" must follow each other in that order in the collected texts.
        assertEquals(shown.indexOf("グッズ割引券2") + 1, shown.indexOf("グッズ割引券1")); // top coupon first
        assertEquals(shown.indexOf("グッズ割引券1") + 1, shown.indexOf("もっと見る"));    // limit 2, then "more"
        assertTrue(shown.contains("9"));                            // attendance
        assertTrue(UILoadFinishedStatus.INSTANCE.getStatus().shouldHideLoading());
        assertTrue(page.getParentFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof com.mivatra.main.display.LoadingDialog));

        // Tapping the coupon type's row folds its coupons away, and a second tap opens them again.
        View row = page.couponSectionLayout.findViewById(R.id.info_layout);
        View detail = page.couponSectionLayout.findViewById(R.id.detail_layout);
        // One second of looper time after each tap lets the fold and unfold animation finish
        // before the height is read.
        row.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, detail.getLayoutParams().height);
        row.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(detail.getLayoutParams().height != 0);

        // The attendance list is a member page (SSO screen), the bonus and coupon lists web pages, the plan button the plans tab;
        // each is touched where its words show.
        NewMainActivity main = (NewMainActivity) page.requireActivity();
        // Clearing the queued intents first means each getNextStartedActivity returns the one
        // started by the touch just before it.
        shadowOf(main).clearNextStartedActivities();
        assertTrue(Views.touch(page.onSpotGradeSectionLayout.findViewById(R.id.read_more_tv)));
        Intent attendance = shadowOf(main).getNextStartedActivity();
        assertEquals(SsoActivity.class.getName(), attendance.getComponent().getClassName());
        // The SSO screen gets a url extra that ends with the redirect to the attendance history.
        assertTrue(attendance.getStringExtra("url").endsWith("redirectTo=mypage/history/attendance"));
        assertTrue(Views.touch(page.egoodsBonusLayout.findViewById(R.id.read_more_tv)));
        assertEquals(ModalActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Views.touch(Views.withText(page.couponSectionLayout, "もっと見る")));
        // The coupon list is told apart by its "title" extra rather than its activity class.
        assertEquals("クーポン一覧", shadowOf(main).getNextStartedActivity().getStringExtra("title"));
        page.getView().findViewById(R.id.go_plan).performClick();
        // The plan button starts no activity; it changes the bottom navigation's selected item to
        // the plans tab.
        assertEquals(R.id.navigation_plans, ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).getSelectedItemId());
    }

    @Test
    public void memberRowsComeBackWhenAnotherScreenOverMyPageCloses() throws Exception {
        // The controller is kept so the test can drive the activity's lifecycle by hand.
        ActivityController<NewMainActivity> main = SignIn.asMember();
        MyPageFragment page = openMyPage(main.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        StubServer.await(() -> Views.texts(page.getView()).containsAll(List.of("会員情報", "**** 5678")));

        // Another screen opens over the main screen (its stop hides the rows), then closes.
        main.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.restart().resume();
        // Three seconds after the resume give the rows time to be loaded and shown again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertTrue(Views.texts(page.getView()).containsAll(List.of("会員情報", "**** 5678")));
    }

    @Test
    public void loggedOutShowsTheEnrolHintsAndAsksTheFanClubNothing() throws Exception {
        // Built directly rather than through SignIn, so there is no member session.
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        MyPageFragment page = openMyPage(main);
        // No login: LoginHelper.authRequest fails and the token stays blank.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // Fifty rounds of idle with a real 20 ms sleep, about a second of wall time, let
        // background network calls finish and post to the main looper; idle alone does not wait
        // for other threads.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        List<String> shown = Views.texts(page.getView());
        assertTrue(shown.contains("E GOOD ボーナスに参加する"));
        assertTrue(shown.contains("E GOODボーナスに参加して、イベントに応募しよう！"));
        assertTrue(UILoadFinishedStatus.INSTANCE.getStatus().shouldHideLoading());
        // The logged-out page must not have sent any request whose path contains
        // /eaglesapp/fanclub/.
        assertTrue(server.requests().stream().noneMatch(r -> r.contains("/eaglesapp/fanclub/")));
    }
}
