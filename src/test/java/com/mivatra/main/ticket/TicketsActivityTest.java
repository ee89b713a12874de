/*
 * Checks the My tickets list against the local server. The first page should hold ten entries with
 * the empty view hidden, and the first row should group today's two seats and show their start and
 * open times. Scrolling to the end should load the remaining two of twelve, a refresh should go
 * back to ten, and tapping a row should open TicketDetailActivity with its venue. firstRow scrolls
 * to the top and idles the main looper so the row is laid out before it is read; refresh calls the
 * SwipeRefreshLayout's listener directly.
 */
package com.mivatra.main.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivatra.StubServer;
import com.mivatra.main.R;

import java.time.Duration;

import localserver.Server;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TicketsActivityTest {
    private Server server;

    @After
    public void stop() {
        // The server is created inside the test, so it can still be unset here.
        if (server != null) server.stop();
    }

    @Test
    public void myTicketsListsGamesTenAtATimeRefreshesAndOpensARow() throws Exception {
        server = StubServer.start();
        TicketRoute.todaysTicket().findViewById(R.id.myTicketsButton).performClick();
        TicketsActivity activity = TicketRoute.next(TicketsActivity.class);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        TicketAdapter adapter = (TicketAdapter) list.getAdapter();
        // items stays null until the first page arrives, so the wait is on non-null rather than on
        // a size.
        StubServer.await(() -> adapter.items != null);
        assertEquals(10, adapter.items.size());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());
        // Today's two seats are one row: count, start and open times.
        View row = firstRow(list);
        assertTrue(((TextView) row.findViewById(R.id.countTextView)).getText().toString().contains("2"));
        assertEquals("18:00", ((TextView) row.findViewById(R.id.startDateTextView)).getText().toString());
        assertEquals("16:00", ((TextView) row.findViewById(R.id.openDateTextView)).getText().toString());

        // Scrolling to the end loads the last two of the twelve games; a pull starts again at page 1.
        for (int i = 0; i < 20 && !adapter.showFooter; i++) list.scrollBy(0, 400);
        // Done once all 12 items are in and the footer is hidden again.
        StubServer.await(() -> adapter.items.size() == 12 && !adapter.showFooter);
        refresh(activity);
        StubServer.await(() -> adapter.items.size() == 10);

        firstRow(list).performClick();
        assertEquals("V01", TicketRoute.next(TicketDetailActivity.class).getIntent().getStringExtra("venue_id"));
    }

    /** The list's first row, as the window lays it out. */
    private static View firstRow(RecyclerView list) {
        list.scrollToPosition(0);
        // Idling 100 ms lets the scroll and layout finish so a view holder exists at position 0;
        // otherwise findViewHolderForAdapterPosition can return null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    /** The pull's end: the layout calls its refresh listener. */
    private static void refresh(TicketsActivity activity) throws Exception {
        // mListener is SwipeRefreshLayout's private field holding the listener the activity set;
        // calling it skips simulating the drag.
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(activity.findViewById(R.id.refresh_layout))).onRefresh();
    }
}
