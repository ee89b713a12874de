/*
 * Runs the discover screen against the local server, which is started before each test and stopped
 * after it. One test checks that the served app list is shown, that both icons are fetched and
 * that the new tag is set only on one app. It also checks that tapping a cell launches an
 * installed app, or opens the store page of an app that is not installed. The other test makes the
 * list request fail and checks the error message. The screen is measured and laid out by hand at
 * 1080 by 1920 so that the grid creates its cells. Cells are found by their shown name, and waits
 * go through StubServer.await, which idles the main looper until the condition holds.
 */
package com.mivatra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.mivatra.R;
import com.mivatra.StubServer;
import com.mivatra.Views;

import java.util.List;

import localserver.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class DiscoverActivityTest {
    /**
     * Stays null if StubServer.start threw, which is why stop checks it first.
     */
    private Server server;

    @Before
    public void start() throws Exception {
        server = StubServer.start();
    }

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    /** The screen laid out as a frame would, so that the grid makes its cells. */
    private static View laidOut(DiscoverActivity activity) {
        View root = activity.getWindow().getDecorView();
        // Exact specs of a phone-sized screen; each call measures and lays out again, so cells for
        // data that arrived since the previous call are created.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return root;
    }

    /** The app's cell: the nearest ancestor of its name that takes taps. */
    private static View cell(DiscoverActivity activity, String name) {
        View v = Views.withText(laidOut(activity), name);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

    private boolean requested(String prefix) {
        // server.requests() is read again on every call, so a check inside await sees requests
        // made while waiting; a request line such as "GET /images/discover_radio.png" matches its
        // own prefix.
        for (String r : server.requests()) if (r.startsWith(prefix)) return true;
        return false;
    }

    @Test
    public void showsTheServedAppsAndATapOpensTheAppOrItsStorePage() throws Exception {
        // The device has Team Radio, with its launcher entry; Fan Quiz it lacks.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Installs the radio package and gives its activity a MAIN/LAUNCHER filter, so the app's
        // launch intent resolves; the quiz package is never installed.
        PackageInfo radio = new PackageInfo();
        radio.packageName = "com.example.teamradio";
        packages.installPackage(radio);
        ComponentName radioMain = new ComponentName("com.example.teamradio", "com.example.teamradio.MainActivity");
        packages.addActivityIfNotPresent(radioMain);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(radioMain, launcher);

        DiscoverActivity activity = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
        // Waits for both icon downloads as well as the quiz name, because the icons are fetched
        // after the list is shown and the asserts below need them.
        StubServer.await(() -> Views.withText(laidOut(activity), "Fan Quiz") != null
                && requested("GET /images/discover_radio.png") && requested("GET /images/discover_quiz.png"));

        // The list asked for this app, version and service; the icons fetched; the new tag on Team Radio only.
        assertTrue(requested("GET /discover/MivaTra/1.0.0/apps?lang="));
        List<String> texts = Views.texts(laidOut(activity));
        assertTrue(texts.contains("Team Radio"));
        assertTrue(texts.contains("Fan Quiz"));
        // The tag is looked up inside each cell, so the two cells' tags are not confused.
        assertEquals(View.VISIBLE, cell(activity, "Team Radio").findViewById(R.id.discover_new_tag).getVisibility());
        assertEquals(View.GONE, cell(activity, "Fan Quiz").findViewById(R.id.discover_new_tag).getVisibility());

        cell(activity, "Fan Quiz").performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.fanquiz", store.getDataString());

        // The radio app is installed, so the started intent names the launcher activity registered
        // above.
        cell(activity, "Team Radio").performClick();
        assertEquals(radioMain, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void aFailedLoadShowsTheErrorMessage() throws Exception {
        // Every path under /discover/ answers 500 with an empty JSON body, so the list load fails.
        server.on("/discover/", request -> Server.Response.json(500, "{}"));
        DiscoverActivity activity = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
        TextView message = activity.findViewById(R.id.discover_message);
        // The message view becomes visible once the failure is handled; the checks below then
        // expect the general error text and a hidden progress bar.
        StubServer.await(() -> message.getVisibility() == View.VISIBLE);

        assertEquals(activity.getString(R.string.discover_error_general), message.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.discover_progress_bar).getVisibility());
    }
}
