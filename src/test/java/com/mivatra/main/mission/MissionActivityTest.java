package com.mivatra.main.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.mivatra.R;
import com.mivatra.SignIn;
import com.mivatra.StubServer;
import com.mivatra.Views;
import com.mivatra.main.NewMainActivity;
import com.mivatra.main.UriProxyActivity;
import com.mivatra.main.display.DialogLoading;
import com.mivatra.main.navigation.ContentNavigator;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.valvilio.sdtd.user.util.LoginHelper;
import localserver.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MissionActivityTest {
    private Server server;
    private final CountDownLatch release = new CountDownLatch(1);
    private final AtomicReference<String> authorization = new AtomicReference<>();
    private final AtomicInteger missionCalls = new AtomicInteger();
    private volatile boolean failFirstMissions;
    private volatile boolean holdMissions;

    @Before
    public void start() throws Exception {
        server = StubServer.start().on("/eaglesapp/mission/v1/missions", request -> {
            authorization.set(request.header("Authorization"));
            if (missionCalls.incrementAndGet() == 1 && failFirstMissions) return Server.Response.json(500, "{}");
            if (holdMissions) await(release);
            return null;
        });
    }

    private static void await(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    @After
    public void stop() {
        release.countDown();
        if (server != null) server.stop();
    }

    /** Holds the answers of a path until the test releases them. */
    private void hold(String path) {
        server.on(path, request -> {
            await(release);
            return null;
        });
    }

    /** The deep link eagles://mission, as UriProxyActivity hands it on. */
    private static MissionActivity openByLink() {
        UriProxyActivity proxy = Robolectric.buildActivity(UriProxyActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("eagles://mission"))).setup().get();
        Intent next = shadowOf(proxy).getNextStartedActivity();
        return Robolectric.buildActivity(MissionActivity.class, next).setup().get();
    }

    private static boolean loadingShows(MissionActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogLoading && ((DialogLoading) f).getDialog() != null
                    && ((DialogLoading) f).getDialog().isShowing()) return true;
        }
        return false;
    }

    private static boolean shows(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The texts on screen, after laying the list out as a frame would. */
    private static List<String> texts(MissionActivity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return Views.texts(activity.findViewById(R.id.missionList));
    }

    /** Taps the view, as the touch reaches its nearest clickable ancestor. */
    private static void tap(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    @Test
    public void loggedInMemberSeesTheServedMissions() throws Exception {
        SignIn.asMember();
        hold("/config/mission.json");
        MissionActivity activity = openByLink();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loadingShows(activity));
        release.countDown();
        StubServer.await(() -> shows(activity, R.id.missionList) && !loadingShows(activity));

        assertTrue(authorization.get().matches("OAuth2 \\S+"));
        List<String> texts = texts(activity);
        // Sections with served missions; the one whose missions the member lacks is left out.
        assertTrue(texts.contains("今月のミッション"));
        assertTrue(texts.contains("期間限定ミッション"));
        assertFalse(texts.contains("来月のミッション"));
        // One cell per state: completed with its reward granted, open, ended.
        assertTrue(texts.contains("アプリを3回ひらく"));
        assertTrue(texts.contains("特典 獲得済"));
        assertTrue(texts.contains("挑戦する"));
        assertTrue(texts.contains("1\n/2回"));
        assertTrue(texts.contains("開催期間が終了しました"));
        assertTrue(texts.contains("3/1〜3/31"));
        // The banner row leads the list.
        assertTrue(((ViewGroup) activity.findViewById(R.id.missionList)).getChildAt(0) instanceof ImageView);

        // A refresh whose list has no items any more shows the empty page, not the old list.
        server.on("/config/mission.json", request -> Server.Response.json(200, "{\"inService\": true, \"items\": []}"));
        activity.findViewById(R.id.titleView).performClick();
        StubServer.await(() -> shows(activity, R.id.emptyLayout) && !loadingShows(activity));
        assertFalse(shows(activity, R.id.missionList));
    }

    @Test
    public void refreshAfterAFailedLoadSendsOneOutcomeAndCellsNavigate() throws Exception {
        failFirstMissions = true;
        // The mission selector, as a content link elsewhere in the app sends it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ContentNavigator.getInstance().selectContent(host, host.getString(R.string.selector_key_mission), null, null);
        Intent next = shadowOf(host).getNextStartedActivity();
        MissionActivity activity = Robolectric.buildActivity(MissionActivity.class, next).setup().get();

        StubServer.await(() -> shows(activity, R.id.errorLayout) && !loadingShows(activity));
        assertFalse(shows(activity, R.id.missionList));

        // Tapping the title loads again; until the missions answer, the load has no outcome.
        holdMissions = true;
        activity.findViewById(R.id.titleView).performClick();
        StubServer.await(() -> missionCalls.get() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loadingShows(activity));
        release.countDown();
        StubServer.await(() -> shows(activity, R.id.missionList) && !loadingShows(activity));
        assertFalse(shows(activity, R.id.errorLayout));

        List<String> texts = texts(activity);
        assertTrue(texts.contains("試合を2回観る"));
        // A cell's tap opens its detail page; its button goes home and closes the screen.
        tap(Views.withText(activity.findViewById(R.id.missionList), "試合を2回観る"));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://127.0.0.1:8089/mission/detail.html", detail.getStringExtra("url"));
        tap(Views.withText(activity.findViewById(R.id.missionList), "挑戦する"));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewMainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("click_top", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notLoggedInAsksWithoutATokenAndShowsWhatTheServerAnswers() throws Exception {
        // The login module keeps its state for the process: log out any member of an earlier test.
        AtomicReference<Boolean> loggedOut = new AtomicReference<>();
        LoginHelper.logout(LoginHelper.authCallback(done -> loggedOut.set(true), e -> loggedOut.set(false)));
        StubServer.await(() -> loggedOut.get() != null);
        MissionActivity activity = openByLink();
        StubServer.await(() -> shows(activity, R.id.missionList) && !loadingShows(activity));
        // authRequest fails (no member), so the header stays empty; the stand-in does not check it.
        assertEquals("", authorization.get());
        assertTrue(texts(activity).contains("アプリを3回ひらく"));
    }
}
