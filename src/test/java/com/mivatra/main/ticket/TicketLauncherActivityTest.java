package com.mivatra.main.ticket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.mivatra.StubServer;
import com.mivatra.main.NewMainActivity;
import com.mivatra.main.model.ticket.TicketModel;

import localserver.Server;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TicketLauncherActivityTest {
    private Server server;

    /** The app reads the backend's times in the device's zone: a device in Japan. */
    @Before
    public void japan() {
    }

    @After
    public void stop() throws Exception {
        if (TicketModel.getInstance().hasToken()) {
            boolean[] done = new boolean[1];
            TicketModel.getInstance().logout(RuntimeEnvironment.getApplication(), "member-1", v -> done[0] = true, e -> done[0] = true);
            StubServer.await(() -> done[0]);
        }
        if (server != null) server.stop();
    }

    /** Logs in to the ticket site with the member's OpenID, as the SSO bridge does. */
    static void login() throws Exception {
        boolean[] done = new boolean[1];
        TicketModel.getInstance().login(RuntimeEnvironment.getApplication(), "member-1", t -> done[0] = true, e -> {
            throw new AssertionError(e);
        });
        StubServer.await(() -> done[0]);
    }

    private static Intent awaitStarted(TicketLauncherActivity launcher) throws Exception {
        StubServer.await(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void todaysTicketOpensItsDetail() throws Exception {
        server = StubServer.start();
        login();
        TicketLauncherActivity launcher = Robolectric.buildActivity(TicketLauncherActivity.class).setup().get();
        Intent started = awaitStarted(launcher);
        assertEquals(TicketDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("V01", started.getStringExtra("venue_id"));
    }

    @Test
    public void withoutTokenTheMainScreenOpens() throws Exception {
        TicketLauncherActivity launcher = Robolectric.buildActivity(TicketLauncherActivity.class).setup().get();
        assertEquals(NewMainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
