package com.mivatra.main.content.schedule;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.mivatra.databinding.MainFragmentScheduleBinding;
import com.mivatra.main.model.schedule.ScheduleData;
import com.mivatra.main.model.schedule.ScheduleModel;
import com.mivatra.main.util.LogUtil;

import java.util.ArrayList;

/**
 * The plans tab: a month calendar of three pages (previous, current, next month) and, below it,
 * the selected day with the banners and sponsors of that day.
 */
public class ScheduleFragment extends Fragment implements CalendarPagerAdapter.PageChangeListener {
    private MainFragmentScheduleBinding binding;
    private CalendarPagerAdapter pagerAdapter;
    private RecycleViewAdapter eventAdapter;
    private ScheduleData shownDay;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = MainFragmentScheduleBinding.inflate(inflater, container, false);

        pagerAdapter = new CalendarPagerAdapter(getContext(), getChildFragmentManager(), this);
        binding.calendarPager.setAdapter(pagerAdapter);
        // The centre page shows the calendar's month; the side pages the months around it.
        binding.calendarPager.setCurrentItem(1, false);
        binding.calendarPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // A swipe that ends on a side page moves the calendar by one month and goes back
                // to the centre page.
                if (state != ViewPager.SCROLL_STATE_IDLE) {
                    return;
                }
                int position = binding.calendarPager.getCurrentItem();
                if (position == 0) {
                    showPreviousMonth();
                } else if (position == 2) {
                    showNextMonth();
                }
            }
        });
        binding.preMonth.setOnClickListener(v -> showPreviousMonth());
        binding.nextMonth.setOnClickListener(v -> showNextMonth());

        eventAdapter = new RecycleViewAdapter(requireActivity());
        eventAdapter.setEvents(new ArrayList<>(), true);
        binding.bottomBinding.recyclerView2.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.bottomBinding.recyclerView2.setAdapter(eventAdapter);

        // The centre month page relays each selected day with its schedule.
        DateSelectedListener.get().setListener(this::onDaySelected);

        return binding.getRoot();
    }

    private void showPreviousMonth() {
        pagerAdapter.reloadPrevious();
        pagerAdapter.fetchSchedule();
        binding.calendarPager.setCurrentItem(1, false);
    }

    private void showNextMonth() {
        pagerAdapter.reloadNext();
        pagerAdapter.fetchSchedule();
        binding.calendarPager.setCurrentItem(1, false);
    }

    @Override
    public void onPageChanged(int year, int month) {
        binding.monthLabel.setText(year + "年" + month + "月");
    }

    @Override
    public void onDateSelected(CalendarDate date) {
        binding.bottomBinding.textView5.setText(date.year);
        binding.bottomBinding.textView3.setText(String.valueOf(date.month));
        binding.bottomBinding.textView2.setText(date.day);
        binding.bottomBinding.textView4.setText(date.weekdayName);
    }

    private void onDaySelected(ScheduleData data) {
        if (binding == null) {
            return;
        }
        // A day without a game keeps isEmpty.
        binding.bottomBinding.constraintLayout.setVisibility(data.isEmpty ? View.GONE : View.VISIBLE);
        binding.bottomBinding.constraintLayout2.setVisibility(data.isEmpty ? View.VISIBLE : View.GONE);

        // The day's events replace those of the day shown before; a day whose events fail to load
        // shows none.
        eventAdapter.setEvents(new ArrayList<>(), true);
        shownDay = data;
        ScheduleModel.getInstance().fetADInfo(data.dayFullString, events -> {
            if (binding != null && shownDay == data) {
                eventAdapter.setEvents(events, true);
            }
        }, error -> LogUtil.logWarning("main", "Schedule events ERROR " + error));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DateSelectedListener.get().setListener(null);
        pagerAdapter.destroy();
        binding = null;
    }
}
