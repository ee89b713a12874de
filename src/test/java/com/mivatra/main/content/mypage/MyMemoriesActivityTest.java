/*
 * Signs in as a member against the stub server, opens My Memories from the My Page card's
 * read-more button, then checks paging on scroll, reload on pull-to-refresh and the dialog opened
 * by tapping a card. The list is measured and laid out at a fixed size because no real window lays
 * it out. The scroll and refresh listeners are pulled out of the widgets by reflection and called
 * directly, without simulating gestures. The server is started inside the test and stopped after
 * it.
 */
package com.mivatra.main.content.mypage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivatra.R;
import com.mivatra.SignIn;
import com.mivatra.StubServer;
import com.mivatra.Views;
import com.mivatra.main.NewMainActivity;

import localserver.Server;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * My Memories with the member's past tickets served by stubs/server (ticket/tickets.json: 12 past
 * games), opened from the My Memory card of the My Page tab.
 */
@RunWith(RobolectricTestRunner.class)
public class MyMemoriesActivityTest {
    private Server server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void pastTicketsPageByPageRefreshStartsAgainAndACardOpensItsSnapshot() throws Exception {
        server = StubServer.start();
        NewMainActivity main = SignIn.asMember().get();
        View card = MyPageFragmentTest.openMyPage(main).getView();
        // The button is reached through the parent of the card's title text, so this lookup relies
        // on the title and the button sharing one layout.
        View more = ((View) Views.withText(card, "マイメモリー").getParent()).findViewById(R.id.read_more_btn);
        // The card shows the member's last ticket once the ticket login and its calls have answered.
        StubServer.await(() -> card.findViewById(R.id.no_ticket_model).getVisibility() == View.GONE);
        more.performClick();
        MyMemoriesActivity activity = SignIn.open(main, MyMemoriesActivity.class);
        RecyclerView list = activity.findViewById(R.id.historyRecycler);
        // Ten rows is the first page; with 12 served tickets, the second page holds the other 2.
        StubServer.await(() -> list.getAdapter().getItemCount() == 10);

        // Scrolled to the last row: the next page's 2 tickets are appended.
        list.scrollToPosition(9);
        // scrollToPosition only records a target; without measure and layout no rows are bound,
        // and the listener would see no visible last row.
        layOut(list);
        // A dy of 10 stands for a small downward scroll; calling the listener directly runs its
        // last-row check at once.
        scrollListener(list).onScrolled(list, 0, 10);
        StubServer.await(() -> list.getAdapter().getItemCount() == 12);

        // Pull-to-refresh asks for page 1 again and shows it alone.
        refreshListener(activity.findViewById(R.id.swipeRefresh)).onRefresh();
        // Ten rows again means page 1 replaced the list rather than being appended to the 12.
        StubServer.await(() -> list.getAdapter().getItemCount() == 10);
        List<String> asked = server.requests();
        // reduce((a, b) -> b) keeps the last matching request, which is the one the refresh sent;
        // get() throws if no list request was recorded.
        String last = asked.stream().filter(r -> r.startsWith("POST /ticket/list")).reduce((a, b) -> b).get();
        // The request text is the assertion message, so a failure shows the body that was sent.
        assertTrue(last, last.contains("\"page\":1"));

        list.scrollToPosition(0);
        // After scrolling back to the top, a fresh layout binds row 0; otherwise
        // findViewHolderForAdapterPosition could return null.
        layOut(list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemLayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.ticketImage));
        assertNotNull(dialog.findViewById(R.id.saveButton));
    }

    /**
     * Exact specs of 1080 by 1920 give the list a size, so it binds the rows that fit on screen.
     */
    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    @SuppressWarnings("unchecked")
    private static RecyclerView.OnScrollListener scrollListener(RecyclerView list) throws Exception {
        // mScrollListeners is RecyclerView's private listener list; get(0) takes the first
        // listener added, which the test assumes is the activity's paging listener.
        java.lang.reflect.Field f = RecyclerView.class.getDeclaredField("mScrollListeners");
        f.setAccessible(true);
        return ((List<RecyclerView.OnScrollListener>) f.get(list)).get(0);
    }

    private static SwipeRefreshLayout.OnRefreshListener refreshListener(SwipeRefreshLayout layout) throws Exception {
        // mListener is SwipeRefreshLayout's private field for the refresh callback; calling
        // onRefresh directly skips the pull gesture and its animation.
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) f.get(layout);
    }
}
