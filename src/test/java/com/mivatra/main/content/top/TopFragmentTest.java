/*
 * Tests the home tab. openHome opens NewMainActivity against the stub server, replaces the
 * container with a new TopFragment, and waits while advancing the clock until the served message
 * and poll 601 show. The tests then cover the composition and its reload, the message and header
 * links, a vote and its counts, a guest choice on a login poll, a poll's detail screen, the
 * first-run guide and the lottery promotion modal. @Before marks the guide as seen. Tests that
 * need other preferences change them before calling openHome.
 */
package com.mivatra.main.content.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivatra.R;
import com.mivatra.StubServer;
import com.mivatra.Views;
import com.mivatra.main.NewMainActivity;
import com.mivatra.main.content.view.PollView;
import com.mivatra.main.network.home.PollRepository;

import localserver.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The home tab as NewMainActivity hosts it (TopFragment in R.id.container), with the composition,
 * today's game, message and polls served by stubs/server.
 */
@RunWith(RobolectricTestRunner.class)
public class TopFragmentTest {
    private Server server;
    /**
     * Kept so a test can pause and resume the activity after opening it.
     */
    private ActivityController<NewMainActivity> controller;
    /**
     * The fragment the test added, read by the tests after openHome returns.
     */
    private TopFragment top;

    @Before
    public void guideAlreadySeen() {
        prefs().edit().putBoolean("guideIsShow", true).apply();
    }

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("preference", Context.MODE_PRIVATE);
    }

    /** NewMainActivity with the home tab added as restoreFragment adds it. */
    private NewMainActivity openHome() throws Exception {
        // An existing server is kept rather than a second one being started.
        if (server == null) server = StubServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewMainActivity.class);
        controller = Robolectric.buildActivity(NewMainActivity.class, intent).setup();
        NewMainActivity activity = controller.get();
        top = new TopFragment();
        // replace swaps out whatever fragment the activity already put in the container; commitNow
        // makes the view exist before the wait.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, top).commitNow();
        // The clock runs too: the polls wait (retrying each second) for the poll user hash.
        StubServer.await(() -> {
            // Each poll advances the looper 100 ms, so the once-a-second poll retries get their
            // turn.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            // The message is searched in the whole window, and poll 601 as a PollView in the
            // fragment's views.
            return Views.withText(activity.getWindow().getDecorView(), "Gates open at 16:00 today") != null
                    && Views.find(top.getView(), v -> v instanceof PollView && ((PollView) v).getPollID() == 601) != null;
        });
        return activity;
    }

    @Test
    public void homeIsBuiltFromTheServedComposition() throws Exception {
        NewMainActivity activity = openHome();
        View root = top.getView();
        StubServer.await(() -> Views.withText(root, "Victory in the final inning") != null && Views.withText(root, "Warm-up dance") != null
                && Views.withText(root, "We will fight to the last out") != null);
        for (String shown : new String[]{"Special", "Vote", "Sponsors", "Game highlights", "Best uniform",
                "The manager looks back on the win"}) {
            assertNotNull(shown, Views.withText(root, shown));
        }
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET /config/today.json")));
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET /eaglesapp/poll/v1/polls?category_id=10001")));

        // Counting before the refresh lets the wait below see a new composition request rather
        // than the first one.
        long before = count("GET /config/contents_composition.json");
        SwipeRefreshLayout refresh = root.findViewById(R.id.home_fragment_refresh_layout);
        refreshListener(refresh).onRefresh();
        StubServer.await(() -> count("GET /config/contents_composition.json") > before);
        // The message shows again once the reloaded composition has been applied.
        StubServer.await(() -> Views.withText(root, "Gates open at 16:00 today") != null);
    }

    @Test
    public void tappingTheMessageOpensItsLink() throws Exception {
        NewMainActivity activity = openHome();
        View message = Views.withText(top.getView(), "Gates open at 16:00 today");
        while (!message.hasOnClickListeners()) message = (View) message.getParent();
        // The text view itself may not take clicks, so the test climbs parents to the first one
        // with a listener; it throws if no ancestor has one.
        message.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://127.0.0.1:8089/pages/gates.html", started.getStringExtra("url"));
    }

    /** The A/B engine's header content shows its served picture above the home; a tap opens its page. */
    @Test
    public void theServedHeaderBannerShowsAndOpensItsPage() throws Exception {
        NewMainActivity activity = openHome();
        android.widget.ImageView header = top.getView().findViewById(R.id.main_top_header);
        StubServer.await(() -> header.getVisibility() == View.VISIBLE && header.getDrawable() != null);
        header.performClick();
        assertEquals("http://127.0.0.1:8089/pages/header.html", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void aVoteIsCountedAndTheCountsAreShown() throws Exception {
        openHome();
        PollView poll = (PollView) Views.find(top.getView(), v -> v instanceof PollView && ((PollView) v).getPollID() == 601);
        // Before voting the split is 50%; after choosing Home it shows 60% and 40%.
        assertNotNull(Views.withText(poll, "50%"));
        View radio = Views.find(rowOf(poll, "Home"), v -> v instanceof android.widget.RadioButton);
        radio.performClick();
        StubServer.await(() -> Views.withText(poll, "60%") != null);
        assertNotNull(Views.withText(poll, "40%"));
        // The body is matched with a space after the colon, as in the JSON the app sends.
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("POST /eaglesapp/poll/v1/poll-results")
                && r.contains("\"option_id\": 1")));
    }

    @Test
    public void aGuestChoiceOnALoginPollIsQueuedBehindTheLoginDialog() throws Exception {
        openHome();
        StubServer.await(() -> Views.find(top.getView(), v -> v instanceof PollView && ((PollView) v).getPollID() == 602) != null);
        PollView poll = (PollView) Views.find(top.getView(), v -> v instanceof PollView && ((PollView) v).getPollID() == 602);
        // No member is signed in, so choosing Sato on poll 602 shows the login dialog instead of
        // sending a vote.
        Views.find(rowOf(poll, "Sato"), v -> v instanceof android.widget.RadioButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The choice is stored under poll id 602 as option 2, and the absent POST shows it waits
        // for the login.
        assertEquals(Integer.valueOf(2), PollRepository.Companion.getInstance().getSelectedOptions().get(602));
        assertFalse(server.requests().stream().anyMatch(r -> r.startsWith("POST /eaglesapp/poll/v1/poll-results")));
    }

    @Test
    public void aPollWithManyOptionsOpensItsDetail() throws Exception {
        NewMainActivity activity = openHome();
        StubServer.await(() -> Views.find(top.getView(), v -> v instanceof PollView && ((PollView) v).getPollID() == 603) != null);
        PollView poll = (PollView) Views.find(top.getView(), v -> v instanceof PollView && ((PollView) v).getPollID() == 603);
        // "Fan festival" is not in the list shown on the home tab; it appears only on the detail
        // screen.
        assertNull(Views.withText(poll, "Fan festival"));
        View row = rowOf(poll, "Opening day");
        while (!row.hasOnClickListeners()) row = Views.find((ViewGroup) row, View::hasOnClickListeners);
        // The loop goes down to the first descendant that has a click listener, and that view is
        // tapped.
        row.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomePollDetailActivity.class.getName(), started.getComponent().getClassName());
        // The captured intent is used to build the detail activity, so it is opened with the same
        // extras.
        HomePollDetailActivity detail = Robolectric.buildActivity(HomePollDetailActivity.class, started).setup().get();
        StubServer.await(() -> Views.withText(detail.getWindow().getDecorView(), "Fan festival") != null);
    }

    @Test
    public void theGuideShowsOnTheFirstRunOnly() throws Exception {
        prefs().edit().remove("guideIsShow").apply();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        openHome();
        // The guide is told apart from any other dialog by its next button and by still being
        // shown.
        Dialog guide = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(R.id.guide_next_button) != null).findFirst().get();
        TextView next = guide.findViewById(R.id.guide_next_button);
        next.performClick();
        next.performClick();
        // Two taps reach the last page, whose button reads "Start the app"; a third closes the
        // guide.
        assertEquals("Start the app", next.getText().toString());
        next.performClick();
        assertFalse(guide.isShowing());
        assertTrue(prefs().getBoolean("guideIsShow", false));
        // Reset clears the recorded dialogs, so a null latest dialog after pause and resume means
        // none was shown again.
        ShadowDialog.reset();
        controller.pause().resume();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theLotteryBannerLeadsToItsPromotionOnReturn() throws Exception {
        // A stored update date of 2020/01/01 is set before opening; the promotion modal is then
        // expected when the activity resumes.
        prefs().edit().putString("feature_promotion_modal_updated_date", "2020/01/01").apply();
        NewMainActivity activity = openHome();
        View banner = top.getView().findViewById(R.id.main_lucky_lottery_banner);
        StubServer.await(() -> banner.getVisibility() == View.VISIBLE);
        banner.performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        // Pausing and resuming stand in for coming back from the page the banner opened.
        controller.pause().resume();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(Views.withText(dialog.getWindow().getDecorView(), "Lottery results are out"));
        Views.withText(dialog.getWindow().getDecorView(), "See the results").performClick();
        assertEquals("http://127.0.0.1:8089/pages/lottery.html", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }

    // ---- helpers
    private long count(String prefix) {
        // Counts recorded requests whose line starts with the prefix, as "METHOD path".
        return server.requests().stream().filter(r -> r.startsWith(prefix)).count();
    }

    private static SwipeRefreshLayout.OnRefreshListener refreshListener(SwipeRefreshLayout layout) throws Exception {
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) f.get(layout);
    }

    /** The row (direct child of the poll's list) that shows the text. */
    private static ViewGroup rowOf(PollView poll, String label) {
        // Climbs from the label until its parent is a RecyclerView; the view reached is the row.
        View v = Views.withText(poll, label);
        while (!(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) v = (View) v.getParent();
        return (ViewGroup) v;
    }
}
