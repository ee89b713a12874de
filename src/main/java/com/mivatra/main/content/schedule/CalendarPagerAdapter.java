/*
 * Drives a three-page month pager whose middle page (position 1) shows the month held by the
 * calendar. The outer pages show one month before and one after, because each page asks the
 * calendar for offset position - 1. instantiateItem stores each MonthCalendarFragment in the
 * fragments array and gives it year and month arguments, and loadPage and refreshAll later push
 * new months into those stored fragments. fetchSchedule shifts the calendar by the pending offset,
 * reloads all pages, then requests the schedule and redraws the middle page when the matching
 * month arrives. Date taps go from a fragment's listener through this adapter to the
 * PageChangeListener.
 */
package com.mivatra.main.content.schedule;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.mivatra.main.model.schedule.ScheduleModel;
import com.mivatra.main.util.CalendarWrapper;
import com.mivatra.main.util.LogUtil;

public class CalendarPagerAdapter extends FragmentPagerAdapter {
    FragmentManager fragmentManager;

    public interface PageChangeListener {
        public void onDateSelected(CalendarDate date);
        public void onPageChanged(int year, int month);
    };
    CalendarWrapper calendar;
    /**
     * Fixed page count; with three pages the centre index is 1, which loadPage, instantiateItem
     * and refreshCurrent all rely on.
     */
    static int pageCount = 3;
    int pageOffset = 0;
    MonthCalendarFragment[] fragments;

    Context context;

    private PageChangeListener listener = null;

    CalendarPagerAdapter(Context context, FragmentManager fragmentManager, PageChangeListener listener) {
        super(fragmentManager);
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.fragments = new MonthCalendarFragment[pageCount];
        this.calendar = new CalendarWrapper();
        this.listener = listener;
    }

    private void onDateSelected(CalendarDate date) {
        this.listener.onDateSelected(date);
    }

    void refreshCurrent() {
        loadPage(1);
    }

    /**
     * instantiateItem must have stored the fragment at this position first. Only the centre page
     * calls onPageChanged, so the listener hears only the month the user is looking at.
     */
    void loadPage(int position) {
        MonthCalendarFragment f = this.fragments[position];
        int m = calendar.getMonth(position - 1);
        int y = calendar.getYear(position - 1);

        if (position == 1 && this.listener != null) {
            this.listener.onPageChanged(y, m);
        }

        f.setYearMonth(m, y);
        f.reloadDays();
    }

    void refreshAll() {
        for (int i = 0, n = this.fragments.length; i < n; ++i) {
            loadPage(i);
        }
    }

    void reloadPrevious() {
        calendar.previousMonth();
        refreshAll();
    }

    public void destroy() {
        LogUtil.logWarning("main","* DESTROY : PagerAdapter");
        context = null;
        fragments = null;
        calendar = null;
    }

    @Override
    public int getCount() {
        return this.fragments.length;
    }

    @Override
    public Fragment getItem(int position) {
        MonthCalendarFragment f = this.fragments[position];
        if (f == null) {
            f = new MonthCalendarFragment();
        }
        return f;
    }

    void reloadNext() {
        calendar.nextMonth();
        refreshAll();
    }

    // 中央ページからの相対位置として保持する
    void setOffset(int rawOffset) {
        // Example: raw page index 2 becomes +1 (the next month), 0 becomes -1 and 1 becomes 0.
        pageOffset = rawOffset - 1;
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        MonthCalendarFragment f = (MonthCalendarFragment) super.instantiateItem(container, position);
        int y = calendar.getYear(position - 1);
        int m = calendar.getMonth(position - 1);

        Bundle args = new Bundle();
        args.putInt("year", y);
        args.putInt("month", m);
        if (position == 1) {
            args.putBoolean("notice", true);
        }
        f.setArguments(args);

        if (position == 1) {
            // Only the centre page starts a fetch, so instantiating the outer pages sends no
            // schedule request.
            fetchSchedule();
        }

        // Set again on every instantiation, so a recreated fragment still forwards taps to this
        // adapter's listener.
        f.listener = (date) -> {
            onDateSelected(date);
        };
        this.fragments[position] = f;
        return f;
    }

    public void fetchSchedule() {
        // Applies the pending swipe first, so the month requested below is the one now in the
        // centre.
        if (pageOffset > 0) {
            reloadNext();
        } else if (pageOffset < 0) {
            reloadPrevious();
        }

        ScheduleModel.getInstance().fetch(context, calendar.getMonth(), calendar.getYear(), new ScheduleModel.OnScheduleModelListener() {
            @Override
            public void onLoadSchedule(Object object, int m, int y) {
                // destroy clears context, so a response that arrives after it is ignored.
                if (context == null) return;
                int y_first = calendar.getYear();
                // Drops a response for any month other than the one now in the centre, for example
                // a reply for May that arrives after the user has swiped on to June.
                if (m != calendar.getMonth() || y != y_first) {
                    LogUtil.logWarning("main","-----");
                    return;
                }
                // スケジュールを受信したので更新
                LogUtil.logWarning("main","* UPDATE");
                refreshCurrent();
            }

            @Override
            public void onErrorSchedule(Object object, int m, int y) {
                LogUtil.logWarning("main", "Schedule ERROR" + object.toString());
            }
            });
    }
}
