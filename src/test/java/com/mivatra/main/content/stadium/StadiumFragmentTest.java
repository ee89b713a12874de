/*
 * Tests the stadium tab by adding StadiumFragment straight to NewMainActivity's container: once
 * against the stub server and once with no server, so that its calls fail. Before each test the
 * menu cache is cleared and the static banner position is set to 2, so an earlier test cannot
 * change which banner is centred. The helpers wait while advancing the main looper in 50 ms steps,
 * and pick up the next started activity. The tests check which sections show, the banner count,
 * tile and banner links, the local fallback banners, and that a banner row taken off the screen
 * reports nothing.
 */
package com.mivatra.main.content.stadium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mivatra.R;
import com.mivatra.StubServer;
import com.mivatra.main.NewMainActivity;
import com.mivatra.main.content.stadium.pager.WatchingAdapter;
import com.mivatra.main.content.stadium.pager.WatchingRecyclerView;
import com.mivatra.main.display.ModalActivity;
import com.mivatra.main.model.menu.MenuModel;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import localserver.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StadiumFragmentTest {
    /**
     * Stays null in the unreachable-server test, which is why stop checks it.
     */
    private Server server;
    private NewMainActivity main;

    /** The stadium tab hosted as NewMainActivity's switchFragment hosts it (its bottom menu is not in place yet). */
    @Before
    public void openStadiumTab() {
        // The menu model is a shared instance; clearing its cache makes each test load the menus
        // again.
        MenuModel.getInstance().clearDataCache();
        // currentPosition is static and shared by every test, so it is reset to the centre banner
        // here.
        WatchingRecyclerView.currentPosition = 2;
    }

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    private void open() {
        main = Robolectric.buildActivity(NewMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewMainActivity.class)).setup().get();
        // This takes whatever the activity started at launch off the queue, so later checks see
        // only activities started by the test.
        shadowOf(main).getNextStartedActivity();
        main.getSupportFragmentManager().beginTransaction().add(R.id.container, new StadiumFragment()).commitNow();
    }

    private boolean shown(int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private RecyclerView banners() {
        return main.findViewById(R.id.bannerRecyclerView);
    }

    /** As StubServer.await, letting the clock run for frames, image loads and the banner's reveal delays. */
    private static void awaitFrames(BooleanSupplier condition) throws Exception {
        StubServer.await(() -> {
            // Each poll advances the looper 50 ms, so animations, image loads and delayed reveals
            // make progress between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    private Intent awaitStarted() throws Exception {
        // peek only looks at the queue; getNextStartedActivity then takes the intent off it.
        StubServer.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void servedBannersAndTilesOpenTheirPages() throws Exception {
        server = StubServer.start();
        open();
        awaitFrames(() -> shown(R.id.prepareSection) && shown(R.id.spectateSection) && shown(R.id.matchEndedSection)
                && shown(R.id.bannerRecyclerView));
        assertTrue("stadium entry tile when no menu has its selector", shown(R.id.stadiumEntrySection));
        assertEquals(5, banners().getAdapter().getItemCount());

        main.findViewById(R.id.tip_food).performClick();
        Intent tile = awaitStarted();
        assertEquals(ModalActivity.class.getName(), tile.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8089/pages/food.html", tile.getStringExtra("url"));

        // Banner 3 sits beside the centred banner 2; the first tap only scrolls it to the centre
        // and starts nothing, and the second tap on the now-centred banner opens its page.
        banners().findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals("a side banner scrolls to itself", 3, WatchingRecyclerView.currentPosition);
        assertFalse(shadowOf(main).peekNextStartedActivity() != null);
        banners().findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals("http://127.0.0.1:8089/pages/stadium_4.html", awaitStarted().getStringExtra("url"));

        // A banner row taken off the screen within a second of its first rest reports no position
        // after that and starts no auto-scroll.
        WatchingRecyclerView row = (WatchingRecyclerView) banners();
        // Cancelling the auto-scroll leaves the test's own small scroll as the only movement of
        // the row.
        WatchingRecyclerView.cancelAutoScroll();
        boolean[] reported = {false};
        // A one-element array lets the lambda set a flag that the test reads afterwards.
        row.setPosCallback(position -> reported[0] = true);
        row.smoothScrollBy(10, 0);
        awaitFrames(() -> row.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        ((ViewGroup) row.getParent()).removeView(row);
        // The row has just been removed from its parent; two seconds of looper time cover the
        // one-second window in which a report or auto-scroll would fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(reported[0]);
    }

    @Test
    public void unreachableServerShowsLocalBannersSpectateAndEntryTiles() throws Exception {
        // No server is started here, so every request fails and the tab falls back to local data.
        open();
        StubServer.await(() -> banners().getAdapter() != null && shown(R.id.spectateSection));
        WatchingAdapter adapter = (WatchingAdapter) banners().getAdapter();
        assertEquals(5, adapter.getItemCount());
        // The first local banner is checked by its page URL.
        assertEquals("https://www.baseball-team.example/news/detail/202300257488.html", adapter.menus.get(0).page_url);
        // compositionFailed records that the served composition could not be loaded.
        assertTrue(MenuModel.getInstance().compositionFailed);
        assertTrue(shown(R.id.stadiumEntrySection));
        assertFalse(shown(R.id.prepareSection));
    }
}
