/*
 * Checks that analytics events reach the local server. Opening NewMainActivity should post a home
 * page view with the expected fields, exactly once. A POST answered with 503 should leave the
 * event queued until the handler is restored, and the rp cookie fetch should return a 32-character
 * value. @Before starts the server, clears AnalyticsUtil's current page and marks the network up.
 * events() reads back all stored batches and flattens them, and homePageView searches them for the
 * first pv event on the home page.
 */
package com.valvilio.tech.mobile.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.mivatra.Device;
import com.mivatra.StubServer;
import com.mivatra.main.NewMainActivity;
import com.mivatra.main.util.AnalyticsUtil;

import java.io.InputStream;
import java.net.HttpCookie;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import localserver.RatHandler;
import localserver.Server;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsDeliveryTest {
    private Server server;

    @Before
    public void start() throws Exception {
        server = StubServer.start();
        // a new process: no page counted as the current one yet
        AnalyticsUtil.getInstance().resetActionType();
        Device.networkUp();
    }

    @After
    public void stop() {
        server.stop();
    }

    private static void openMain() {
        Robolectric.buildActivity(NewMainActivity.class).setup();
    }

    /** The events the stand-in has stored, flattened from its batches. */
    private static JSONArray events() {
        // The server answers with an array of batches, each an array of events as posted;
        // flattening gives one list to search.
        try (InputStream in = new URL("http://127.0.0.1:8089/rat/events").openStream()) {
            JSONArray batches = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            JSONArray out = new JSONArray();
            for (int i = 0; i < batches.length(); i++) {
                for (int j = 0; j < batches.getJSONArray(i).length(); j++) out.put(batches.getJSONArray(i).get(j));
            }
            return out;
        } catch (Exception e) {
            // Rethrown unchecked so events() and homePageView, which also run inside await
            // conditions, declare no exceptions.
            throw new RuntimeException(e);
        }
    }

    private static JSONObject homePageView() {
        JSONArray events = events();
        for (int i = 0; i < events.length(); i++) {
            JSONObject e = events.optJSONObject(i);
            // optString gives an empty string for a missing key, so events without etype or pgn
            // never match.
            if ("pv".equals(e.optString("etype")) && "home".equals(e.optString("pgn"))) return e;
        }
        return null;
    }

    @Test
    public void openingTheMainScreenPostsItsPageView() throws Exception {
        openMain();
        StubServer.await(() -> homePageView() != null);
        JSONObject pv = homePageView();
        assertEquals("home", pv.getString("pgt"));
        assertEquals(1, pv.getInt("acc"));
        assertEquals(1, pv.getInt("aid"));
        assertEquals("com.mivatra", pv.getString("app_name"));
        assertTrue(pv.getJSONObject("cp").has("usr.VisitTime"));
        // Splitting on the exact text "pgn":"home" gives one piece more than there are
        // occurrences; e.g. one home event yields two pieces, and 2 - 1 = 1.
        assertEquals("sent once", 1, events().toString().split("\"pgn\":\"home\"").length - 1);
    }

    @Test
    public void aFailedSendKeepsTheEventsQueued() throws Exception {
        // Only POST requests are answered with 503, so every send attempt fails.
        server.on("/rat", request -> request.method.equals("POST") ? Server.Response.json(503, "{}") : null);
        openMain();
        // At least one POST must have reached /rat, proving a send was tried and refused before
        // delivery is allowed.
        StubServer.await(() -> server.requests().stream().anyMatch(r -> r.startsWith("POST /rat")));
        // With RatHandler back, the home page view still arriving shows the event was kept after
        // the 503 rather than dropped.
        server.on("/rat", new RatHandler());
        StubServer.await(() -> homePageView() != null);
    }

    @Test
    public void theRpCookieComesFromTheEndpoint() throws Exception {
        AtomicReference<HttpCookie> cookie = new AtomicReference<>();
        AnalyticsManager.instance().fetchRpCookie(cookie::set, null);
        // The cookie is delivered to the callback asynchronously; the AtomicReference carries it
        // to the waiting condition.
        StubServer.await(() -> cookie.get() != null);
        assertEquals("rp", cookie.get().getName());
        assertEquals(32, cookie.get().getValue().length());
    }
}
