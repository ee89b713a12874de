/*
 * Tests the main screen's tab bar and the first-run path through the login choice and the terms.
 * The shown helper idles the main looper for half a second so that fragment changes can run. It
 * then returns the fragment that is visible in the container, and the tap helper clicks a tab and
 * returns that fragment. The first-run test builds each screen from the intent its predecessor
 * started for a result. It feeds each result back by hand, because Robolectric records started
 * activities but does not run them.
 */
package com.mivatra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mivatra.R;
import com.mivatra.StubServer;
import com.mivatra.main.content.mypage.MyPageFragment;
import com.mivatra.main.content.schedule.ScheduleFragment;
import com.mivatra.main.content.stadium.StadiumFragment;
import com.mivatra.main.content.top.TopFragment;
import com.mivatra.main.display.WebViewZoomableFragment;
import com.mivatra.main.model.user.UserModel;

import java.time.Duration;

import localserver.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class NewMainActivityTest {
    private Server server;

    @Before
    public void start() throws Exception {
        server = StubServer.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The fragment the container shows, after half a second on screen. */
    private static Fragment shown(NewMainActivity main) {
        // Half a second of looper time lets the fragment change after a tab tap take effect before
        // the container is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Only a visible fragment in the container counts, so fragments the manager keeps but
            // hides are passed over; the result is null when none is visible.
            if (f.getId() == R.id.container && f.isVisible()) return f;
        }
        return null;
    }

    private static Fragment tap(NewMainActivity main, int tab) {
        main.findViewById(tab).performClick();
        return shown(main);
    }

    @Test
    public void eachTabShowsItsFragment() {
        // Logs in as a guest before the main screen is built, unlike the first-run test, where
        // building the main screen first starts the select screen.
        UserModel.getInstance().login(RuntimeEnvironment.getApplication(), null, "guestId", "dummy");
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        TextView subtitle = main.findViewById(R.id.action_bar_subtitle);

        assertTrue(shown(main) instanceof TopFragment);
        // The schedule tab also sets the header subtitle, checked on the next line.
        assertTrue(tap(main, R.id.navigation_plans) instanceof ScheduleFragment);
        assertEquals(main.getString(R.string.main_tab_schedule), subtitle.getText().toString());
        assertTrue(tap(main, R.id.navigation_navi) instanceof StadiumFragment);
        // The players tab shows a zoomable web view fragment and sets its own subtitle.
        assertTrue(tap(main, R.id.navigation_players) instanceof WebViewZoomableFragment);
        assertEquals(main.getString(R.string.main_tab_players), subtitle.getText().toString());
        assertTrue(tap(main, R.id.navigation_top) instanceof TopFragment);
        // a guest gets My Page with the login choice over it
        assertTrue(tap(main, R.id.navigation_mypage) instanceof MyPageFragment);
        // The select screen is the activity started by the My Page tap.
        assertEquals(SelectLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstRunAgreesChoosesGuestAndEndsOnHome() throws Exception {
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // With no login stored, creating the main screen starts the select screen for a result.
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SelectLoginActivity.class.getName(), login.intent.getComponent().getClassName());

        ActivityController<SelectLoginActivity> select = Robolectric.buildActivity(SelectLoginActivity.class, login.intent).setup();
        // The terms have not been agreed in this fresh app, so the select screen starts the
        // agreement screen for a result.
        ShadowActivity.IntentForResult terms = shadowOf(select.get()).getNextStartedActivityForResult();
        assertEquals(AgreementActivity.class.getName(), terms.intent.getComponent().getClassName());

        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, terms.intent).setup().get();
        agreement.findViewById(R.id.buttonAgree).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(agreement).getResultCode());
        // Hands the OK result back to the select screen by hand, which lets the guest button
        // proceed.
        shadowOf(select.get()).receiveResult(terms.intent, Activity.RESULT_OK, null);

        select.get().findViewById(R.id.guestLoginButton).performClick();
        StubServer.await(() -> select.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select.get()).getResultCode());
        // The guest login reached the server as a POST to /engine/token.
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("POST /engine/token")));

        // Returning OK with an empty intent leaves the main screen on the top fragment.
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        assertTrue(shown(main) instanceof TopFragment);
    }
}
