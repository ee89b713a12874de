/*
 * Shows one month as a grid backed by a MonthCalendarAdapter, which onCreateView builds from the
 * fragment's year, month and notice arguments. A tap turns the grid position into a CalendarDate
 * for the pager's listener and then selects the day in the adapter. Only a page whose arguments
 * carry notice passes the chosen day on to DateSelectedListener.
 */
package com.mivatra.main.content.schedule;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.mivatra.databinding.MainViewScheduleCalendarBinding;
import com.mivatra.main.model.schedule.ScheduleData;
import com.mivatra.main.util.LogUtil;

public class MonthCalendarFragment extends Fragment {

    interface DateSelectListener {
        public void onDateSelected(CalendarDate date);
    }

    DateSelectListener listener;
    protected MonthCalendarAdapter adapter;
    private MainViewScheduleCalendarBinding binding;
    private boolean showNotice = false;

    public void setYearMonth(int m, int y) {
        // Calls made before onCreateView or after onDestroyView find no adapter and are ignored,
        // so the pager can call these at any time.
        if (this.adapter == null) return;

        this.adapter.setYearMonth(m, y);
    }

    public void reloadDays() {
        if (this.adapter == null) return;

        this.adapter.reloadDays();
    }

@Override
public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    Bundle args = this.getArguments();
    if (args != null) {
        this.showNotice = args.getBoolean("notice", false);
    }
    else {
        this.showNotice = false;
    }

    binding = MainViewScheduleCalendarBinding.inflate(getLayoutInflater());

    AppCompatActivity activity = ((AppCompatActivity)(getActivity()));
    this.adapter = new MonthCalendarAdapter(activity, activity.getLayoutInflater());
    this.adapter.listener = (data) -> {
        if (this.showNotice) {
            DateSelectedListener.get().setSelectedDate(data);
        }
    };

    setYearMonth(args.getInt("month"), args.getInt("year"));

    binding.gridView.setAdapter(this.adapter);
    binding.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            ScheduleData data = (ScheduleData) adapter.getItem(position);
            // Day number from grid position: with 2 leading blanks, position 4 is day 3.
            Integer day = position - adapter.getLeadingBlanks() + 1;
            // The pager's listener is told first; then the adapter stores the selection and
            // redraws.
            listener.onDateSelected(new CalendarDate(adapter.getYear(), adapter.getMonth(), String.valueOf(day), adapter.getWeekdayName(position)));

            if (data != null) {
                adapter.selectDay(data);
            }
        }
    });
    // カレンダの高さを最大に
    binding.gridView.setExpanded(true);

    // Fills the grid now that year and month are set; the adapter has no cells until this runs.
    reloadDays();

    return binding.getRoot();
}

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        LogUtil.logWarning("main","* DESTROY VIEW : CalendarFragment");
        if (this.adapter != null) {
            // Releasing the adapter drops its context and data along with the view, and the null
            // adapter turns later pager calls into no-ops.
            this.adapter.release();
        }
        this.adapter = null;
    }
}
