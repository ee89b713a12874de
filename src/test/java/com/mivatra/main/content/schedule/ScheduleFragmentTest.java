/*
 * Tests the plans tab's ScheduleFragment in a bare AppCompat activity, with the games endpoint
 * stubbed to return JSON built from the current date. setUp clears the ScheduleModel singleton by
 * reflection and resets ScheduleStore's static state, so months loaded or selected in one test do
 * not carry into the next. It also computes the first day of next month. Helpers find the centre
 * page of the month pager by its "notice" argument, build a day's cell through
 * MonthCalendarAdapter past the leading blanks, and read texts. The tests cover the current month,
 * swiping to the next, selecting a day with its sponsors, a failed load, and day colours and
 * marks.
 */
package com.mivatra.main.content.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mivatra.R;
import com.mivatra.StubServer;
import com.mivatra.main.display.ModalActivity;
import com.mivatra.main.model.schedule.ScheduleModel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import localserver.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The plans tab's fragment, hosted as NewMainActivity hosts it (added to an AppCompat activity). */
@RunWith(RobolectricTestRunner.class)
public class ScheduleFragmentTest {
    private Server server;
    private final Calendar today = Calendar.getInstance();
    /**
     * This starts equal to now; setUp moves it to the 1st of the following month.
     */
    private final Calendar next = Calendar.getInstance();

    @Before
    public void setUp() throws Exception {
        // The model keeps every month it has loaded for the whole process: each test starts with none.
        Field instance = ScheduleModel.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ScheduleStore.assignUrl(null);
        ScheduleStore.setTagList(new ArrayList<>());
        ScheduleStore.setCurrentTitle("");
        // Setting the day to 1 before adding a month makes the result always the 1st of next
        // month, and the year rolls over: a run on 31 December 2022 gives 1 January 2023.
        next.set(Calendar.DATE, 1);
        next.add(Calendar.MONTH, 1);
    }

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    private static String ymd(Calendar c, int day) {
        // Calendar.MONTH is zero-based, hence the +1: November 2022 with day 5 gives "20221105".
        return String.format("%04d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, day);
    }

    /**
     * Builds one game as JSON by concatenation: the date is used as Key and Date and, with "01"
     * appended, as ID, and the score is fixed at 3 to 1.
     */
    private static String game(String date, String home, String visitor, String result) {
        return "{\"Key\":\"" + date + "\",\"ID\":\"" + date + "01\",\"Date\":\"" + date + "\",\"State\":\"1\",\"Time\":\"1800\","
                + "\"HomeTeamID\":\"" + home + "\",\"VisitorTeamID\":\"" + visitor + "\",\"VisitorTeamNameS\":\"V\","
                + "\"StadiumNameS\":\"S\",\"Result\":\"" + result + "\",\"HomeScore\":\"3\",\"VisitorScore\":\"1\"}";
    }

    /** Serves a home game today this month (vs 2012001) and an away win on the 2nd of next month (at 1947001). */
    private void serveGames() throws Exception {
        // The first six characters of yyyyMMdd are yyyyMM, for example "202211", which is the form
        // of the p query parameter.
        String thisMonth = ymd(today, 1).substring(0, 6);
        String nextMonth = ymd(next, 1).substring(0, 6);
        // The handler chooses by the p parameter: this month gets a game on today's date, next
        // month an away game on the 2nd with Result "2", and any other month an empty result list.
        server = StubServer.start().on("/config/games.json", r -> Server.Response.json(200, "{\"result\":["
                + (r.query.get("p").equals(thisMonth) ? game(ymd(today, today.get(Calendar.DATE)), "2005003", "2012001", "") : "")
                + (r.query.get("p").equals(nextMonth) ? game(ymd(next, 2), "1947001", "2005003", "2") : "")
                + "]}"));
    }

    private ScheduleFragment open() {
        // setup() takes the activity through create, start and resume, so a fragment can be added
        // to it at once.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ScheduleFragment fragment = new ScheduleFragment();
        // commitNow runs the add synchronously so the fragment has a view; the idle then runs what
        // it posted.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /** The grid of the centre page (the one that got the notice flag). */
    private static GridView centreGrid(ScheduleFragment fragment) {
        // Only the centre page has the notice argument; pages whose view is not yet created are
        // skipped.
        for (Fragment page : fragment.getChildFragmentManager().getFragments()) {
            if (page.getArguments() != null && page.getArguments().getBoolean("notice") && page.getView() != null) {
                return page.getView().findViewById(R.id.gridView);
            }
        }
        throw new AssertionError("no centre page");
    }

    private static View cell(ScheduleFragment fragment, int day) {
        GridView grid = centreGrid(fragment);
        MonthCalendarAdapter adapter = (MonthCalendarAdapter) grid.getAdapter();
        // The position is the leading blanks plus day minus one: with 3 leading blanks, day 1 is
        // at position 3 and day 10 at 12.
        return adapter.getView(adapter.getLeadingBlanks() + day - 1, null, grid);
    }

    private static boolean logoShown(ScheduleFragment fragment, int day) {
        return cell(fragment, day).findViewById(R.id.team_logo).getVisibility() == View.VISIBLE;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCurrentMonthWithItsServedGames() throws Exception {
        serveGames();
        ScheduleFragment fragment = open();
        int day = today.get(Calendar.DATE);
        // A visible logo on today's cell means this month's games have loaded and the page has
        // been rebound.
        StubServer.await(() -> logoShown(fragment, day));

        View cell = cell(fragment, day);
        // getCreatedFromResId shows which drawable resource was set, so the logo is checked by
        // resource id.
        assertEquals(R.drawable.ic_mark_baystars, shadowOf(((ImageView) cell.findViewById(R.id.team_logo)).getDrawable()).getCreatedFromResId());
        assertEquals("18:00", text(cell, R.id.note));
        assertEquals(View.VISIBLE, cell.findViewById(R.id.mark).getVisibility());
        // A day without a game shows its number only.
        View other = cell(fragment, day == 1 ? 2 : 1);
        // Only one game is served this month, so any day other than today has none; when today is
        // the 1st, the 2nd is used.
        assertEquals(View.INVISIBLE, other.findViewById(R.id.team_logo).getVisibility());
        assertEquals("", text(other, R.id.note));
        assertEquals(View.GONE, other.findViewById(R.id.mark).getVisibility());
        // The header reads year, "年", month, "月", with the month not zero-padded.
        assertEquals(today.get(Calendar.YEAR) + "年" + (today.get(Calendar.MONTH) + 1) + "月", text(fragment.requireView(), R.id.calendar_data));
        // The month goes to the games endpoint as p=yyyyMM with year and month in their places.
        String p = ymd(today, 1).substring(0, 6);
        // The request must carry p as yyyyMM together with separate year and month parameters.
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("/config/games.json?p=" + p)
                && r.contains("year=" + today.get(Calendar.YEAR)) && r.contains("month=" + (today.get(Calendar.MONTH) + 1))));
    }

    @Test
    public void swipingToTheNextMonthLoadsIt() throws Exception {
        serveGames();
        ScheduleFragment fragment = open();
        ViewPager pager = fragment.requireView().findViewById(R.id.pager);
        // A fake drag of 70% of the width to the left is past the point where the pager settles on
        // the next page instead of snapping back.
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        StubServer.await(() -> {
            // Each poll advances the clock 16 ms, about one frame, and computeScroll moves the
            // settling scroller one step.
            SystemClock.sleep(16);
            pager.computeScroll();
            // The wait ends only when the pager is on page 1, the header names next month, and the
            // 2nd's cell shows a logo.
            return pager.getCurrentItem() == 1 && text(fragment.requireView(), R.id.calendar_data)
                    .equals(next.get(Calendar.YEAR) + "年" + (next.get(Calendar.MONTH) + 1) + "月") && logoShown(fragment, 2);
        });
        // Away at 1947001: the logo is the home side's; the note is the result with the score.
        View cell = cell(fragment, 2);
        assertEquals(R.drawable.ic_mark_giants, shadowOf(((ImageView) cell.findViewById(R.id.team_logo)).getDrawable()).getCreatedFromResId());
        assertEquals("◯ 3 - 1", text(cell, R.id.note));
    }

    @Test
    public void selectingAGameDayShowsItsDayAndSponsors() throws Exception {
        serveGames();
        // Adds a second route to the same server: the day's events endpoint returns one event with
        // its text, link and page title.
        server.on("/config/schedule_events/", r -> Server.Response.json(200, "{\"events\":[{\"label_image_link\":\"\","
                + "\"text\":\"Sponsor of the day\",\"detail_link\":\"http://127.0.0.1:8089/sponsor.html\",\"selector\":\"didTap262:\",\"page_title\":\"Sponsor\"}]}"));
        ScheduleFragment fragment = open();
        int day = today.get(Calendar.DATE);
        StubServer.await(() -> logoShown(fragment, day));

        GridView grid = centreGrid(fragment);
        int position = ((MonthCalendarAdapter) grid.getAdapter()).getLeadingBlanks() + day - 1;
        // The position is passed as both the position and the id of the clicked item.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);

        View root = fragment.requireView();
        String date = ymd(today, day);
        // Selecting a day makes ScheduleStore's current url the yyyyMMdd date of that day.
        assertEquals(date, ScheduleStore.getCurrentUrl());
        assertEquals(String.valueOf(day), text(root, R.id.tv_no_game_day));
        assertEquals(String.valueOf(today.get(Calendar.YEAR)), text(root, R.id.tv_no_game_year));
        assertEquals(View.VISIBLE, root.findViewById(R.id.game_exist).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.game_not_exist).getVisibility());

        RecyclerView sponsors = root.findViewById(R.id.recycleView_sponsor);
        // The sponsor row is bound only after the events response arrives, so the test waits for
        // view holder 0.
        StubServer.await(() -> sponsors.findViewHolderForAdapterPosition(0) != null);
        // Events are asked for by a file named after the selected date.
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("/config/schedule_events/" + date + ".json")));
        View row = sponsors.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Sponsor of the day", text(row, R.id.content));
        row.performClick();
        Intent started = shadowOf(fragment.requireActivity()).getNextStartedActivity();
        assertEquals(ModalActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8089/sponsor.html", started.getStringExtra("url"));
    }

    @Test
    public void failedLoadLeavesTheDaysEmpty() throws Exception {
        // Every month request fails with status 500 and an empty object.
        server = StubServer.start().on("/config/games.json", r -> Server.Response.json(500, "{}"));
        ScheduleFragment fragment = open();
        StubServer.await(() -> server.requests().stream().anyMatch(r -> r.contains("/config/games.json")));
        // This gives the failed response time to be handled, and the idle then runs what it posted
        // to the main looper.
        SystemClock.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = centreGrid(fragment);
        // The grid has 42 cells, six weeks of seven days, for any month. At most 6 leading blanks
        // plus 31 days is 37, so cell 41 is always a trailing blank.
        assertEquals(42, grid.getAdapter().getCount());
        View cell = cell(fragment, 1);
        assertEquals("1", text(cell, R.id.day));
        assertEquals(View.INVISIBLE, cell.findViewById(R.id.team_logo).getVisibility());
        // Leading and trailing blanks can't be tapped.
        assertFalse(grid.getAdapter().isEnabled(41));
    }

    @Test
    public void dayColoursAndMarksFollowHolidaysAndTheStore() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The adapter is made directly, with no fragment or server, to test its own rules.
        MonthCalendarAdapter adapter = new MonthCalendarAdapter(activity, activity.getLayoutInflater());
        // The month comes before the year here, so this is November 2022; reloadDays then rebuilds
        // the cells for it.
        adapter.setYearMonth(11, 2022);
        adapter.reloadDays();
        // Tags are MMdd strings, so "1103" is 3 November, and the title "20221105" selects the
        // 5th; both are set after reloadDays and are read when each cell is bound.
        ScheduleStore.setTagList(new ArrayList<>(List.of("1103")));
        ScheduleStore.setCurrentTitle("20221105");
        // 2022-11-03, a Thursday, is a holiday (red), the 5th a Saturday (blue), the 4th a weekday.
        View holiday = adapter.getView(adapter.getLeadingBlanks() + 2, null, null);
        View saturday = adapter.getView(adapter.getLeadingBlanks() + 4, null, null);
        // Offsets +2, +3 and +4 past the blanks are the 3rd, 4th and 5th; the colours are ARGB
        // ints.
        assertEquals(0xffbf0000, ((TextView) holiday.findViewById(R.id.day)).getCurrentTextColor());
        assertEquals(0xff333333, ((TextView) adapter.getView(adapter.getLeadingBlanks() + 3, null, null).findViewById(R.id.day)).getCurrentTextColor());
        assertEquals(0xff0d6794, ((TextView) saturday.findViewById(R.id.day)).getCurrentTextColor());
        // The registered mark goes by the store's MMdd tags, the selected mark by its title.
        assertEquals(View.VISIBLE, holiday.findViewById(R.id.registered_day_tagid).getVisibility());
        assertEquals(View.GONE, holiday.findViewById(R.id.select_mark).getVisibility());
        assertEquals(View.VISIBLE, saturday.findViewById(R.id.select_mark).getVisibility());
        assertEquals(View.GONE, saturday.findViewById(R.id.registered_day_tagid).getVisibility());
    }
}
