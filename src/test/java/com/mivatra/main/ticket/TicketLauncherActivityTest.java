/*
 * Checks three exits of the ticket launcher. A member with a game today ends on the detail card,
 * after the member info and ticket login requests. A member with an empty ticket list lands on the
 * list's empty view. A launcher started with no ticket login sends the app back to the main
 * screen. Each test starts the stub server itself if it needs one, and the third starts none.
 */
package com.mivatra.main.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.mivatra.StubServer;
import com.mivatra.main.NewMainActivity;
import com.mivatra.main.R;

import localserver.Server;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The header's ticket button: through the SSO bridge (OpenID, ticket login) to the launcher's screen. */
@RunWith(RobolectricTestRunner.class)
public class TicketLauncherActivityTest {
    private Server server;

    @After
    public void stop() {
        // Guarded because the last test never starts a server.
        if (server != null) server.stop();
    }

    @Test
    public void memberWithAGameTodaySeesItsTickets() throws Exception {
        server = StubServer.start();
        TicketDetailActivity detail = TicketRoute.todaysTicket();
        assertEquals("3番ゲート 1塁側 12列 5番", ((TextView) detail.findViewById(R.id.gateSeat)).getText().toString());
        // The request log shows that both steps of the SSO bridge reached the server.
        assertTrue(server.requests().toString().contains("POST /member/userinfo"));
        assertTrue(server.requests().toString().contains("POST /ticket/login"));
    }

    @Test
    public void withoutAGameTodayTheListOpensAndShowsItsEmptyView() throws Exception {
        // An empty ticket list sends the launcher to the list screen instead of a detail.
        server = StubServer.start().on("/ticket/list", r -> Server.Response.json(200,
                "{\"success\":true,\"result\":{\"total_tickets\":0,\"tickets\":[]}}"));
        TicketRoute.ticketButton();
        TicketsActivity list = TicketRoute.next(TicketsActivity.class);
        StubServer.await(() -> list.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
    }

    @Test
    public void withoutTicketLoginTheMainScreenOpens() throws Exception {
        // Built directly, with no sign-in and no server, the launcher hands on at once to the main
        // screen.
        TicketLauncherActivity launcher = Robolectric.buildActivity(TicketLauncherActivity.class).setup().get();
        assertEquals(NewMainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
