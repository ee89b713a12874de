package com.mivatra.main.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivatra.StubServer;
import com.mivatra.main.R;


import localserver.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TicketsActivityTest {
    private Server server;

    @Before
    public void start() throws Exception {
        server = StubServer.start();
        TicketLauncherActivityTest.login();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void listsCurrentTicketsTenAtATimeAndOpensARow() throws Exception {
        TicketsActivity activity = Robolectric.buildActivity(TicketsActivity.class).setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        TicketAdapter adapter = (TicketAdapter) list.getAdapter();
        StubServer.await(() -> adapter.items != null);
        assertEquals(10, adapter.items.size());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);

        // Today's two seats are one row: count, start and open times.
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(((TextView) row.findViewById(2131362019)).getText().toString().contains("2"));
        assertEquals("18:00", ((TextView) row.findViewById(2131362613)).getText().toString());
        assertEquals("16:00", ((TextView) row.findViewById(2131362437)).getText().toString());

        // Scrolling to the end loads the last two of the twelve games.
        for (int i = 0; i < 20 && !adapter.showFooter; i++) list.scrollBy(0, 400);
        StubServer.await(() -> adapter.items.size() == 12 && !adapter.showFooter);

        row.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TicketDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("V01", started.getStringExtra("venue_id"));
    }
}
