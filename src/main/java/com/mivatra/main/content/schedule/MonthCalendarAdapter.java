/*
 * Builds the day cells of one month for a Monday-first grid of 42 cells (six weeks of seven) and
 * draws each cell's colours, marks, opponent logo and note. setYearMonth must set the 1-based
 * month and the year before reloadDays runs. reloadDays fills items with leading blanks, the
 * month's ScheduleData from ScheduleModel and trailing blanks, then asks the grid to redraw. The
 * chosen day is kept in ScheduleStore, not in this adapter: selectDay writes it there and bindDay
 * reads it back to place the selection marks. A cell's position also gives its weekday, since
 * position % 7 picks both the weekday name and the text colour.
 */
package com.mivatra.main.content.schedule;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mivatra.R;
import com.mivatra.main.model.schedule.ScheduleData;
import com.mivatra.main.model.schedule.ScheduleEntity;
import com.mivatra.main.model.schedule.ScheduleModel;
import com.mivatra.main.util.HolidayUtil;
import com.mivatra.main.util.Team;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;

//　カレンダを表示する
class MonthCalendarAdapter extends ArrayAdapter {
    private LayoutInflater inflater;

    private ArrayList<ScheduleData> items;
    private int year;
    private int month;

    private int leadingBlanks;

    /**
     * Text colour of the day number, as an ARGB int, for each weekday column or special day.
     */
    private enum DayType {
        MONDAY(0xff333333),      // 月
        TUESDAY(0xff333333),      // 火
        WEDNESDAY(0xff333333),    // 水
        THURSDAY(0xff333333),     // 木
        FRIDAY(0xff333333),       // 金
        SATURDAY(0xff0d6794),    // 土
        SUNDAY(0xffbf0000),      // 日
        HOLIDAY(0xffbf0000),     // 祭日
        HOMEGAME(0xffffffff),      // ホームゲーム
        TODAY(0xffffffff);      // 今日

        int color;
        DayType(int color) { this.color = color; }
    }

    public String selectedDate = "null";

    interface DayClickListener {
        public void onDayClick(ScheduleData data);
    };
    public DayClickListener listener = null;

    protected Context context;

    MonthCalendarAdapter(Context context, LayoutInflater inflater) {
        super(context, R.layout.main_view_schedule_day_item);
        this.context = context;
        this.inflater = inflater;
        this.items = new ArrayList<>();
    }

    public int getMonth() {
        return this.month;
    }

    /**
     * Returns 0 when the text is not a number, so a cell with no numeric day gives 0 instead of
     * throwing.
     */
    private int parseDay(String day) {
        int ret = 0;
        try {
            ret = Integer.valueOf(day);
        }
        catch (NumberFormatException e) {
        }
        return ret;
    }

    /**
     * Builds the MMDD key used for the registered-day tag and zero-pads both parts: month 3 and
     * day "7" give "0307".
     */
    private String formatDayKey(String day) {

        String ret = "";
        String monthString = (this.month < 10) ? "0" + this.month : String.valueOf(this.month);
        String dayString = (day.length() < 2) ? "0" + day : day;
        ret += monthString + dayString;
        return ret;
    }

    /**
     * Maps a grid position to its Monday-first weekday name by column; position 9 is column 2,
     * which is Wednesday.
     */
    public String getWeekdayName(int position) {
        String week;
        switch (position%7) {
            case 0:
                week = "月";
                break;
            case 1:
                week = "火";
                break;
            case 2:
                week = "水";
                break;
            case 3:
                week = "木";
                break;
            case 4:
                week = "金";
                break;
            case 5:
                week = "土";
                break;
            case 6:
                week = "日";
                break;
            default:
                week = "月";
                break;
        }

        return week;
    }
    public String getYear() {


        return String.valueOf(this.year);
    }

    /**
     * The order matches the Monday-first columns that the leading-blank mapping in reloadDays
     * produces.
     */
    DayType[] dayTypes = new DayType[] {
            DayType.MONDAY,
            DayType.TUESDAY,
            DayType.WEDNESDAY,
            DayType.THURSDAY,
            DayType.FRIDAY,
            DayType.SATURDAY,
            DayType.SUNDAY
    };

    /**
     * Number of empty cells before day 1; the fragment uses it to turn a grid position into a day
     * number.
     */
    public int getLeadingBlanks() {
        return this.leadingBlanks;
    }

    private DayType getDayType(int position) {
        return this.dayTypes[position%7];
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public boolean isEnabled(int position) {
        // Blank cells are not selectable, so the grid treats them as disabled and does not deliver
        // clicks for them.
        return this.items.get(position).getSelectable();
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled cell is reused when one is given; bindDay then resets every view in it, so
        // nothing from an earlier day carries over.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.main_view_schedule_day_item, null);
        }
        bindDay(convertView, position);
        return convertView;
    }

    public void release() {
        this.context = null;
        this.inflater = null;
        this.items = null;
    }

    void setYearMonth(int m, int y) {
        this.year = y;
        this.month = m;
    }

    private void bindDay(View v, int position) {
        ScheduleData data = this.items.get(position);
        String dayString = data.dayOfMonthString;
        final boolean isValidDay = !data.isEmpty;
        final int y = this.year;
        final int m = this.month;
        final int d = parseDay(dayString);
        DayType dayType = getDayType(position);
        // The holiday check comes first, so a holiday that is also today keeps the holiday colour;
        // otherwise today's colour replaces the weekday colour.
        if (HolidayUtil.isHoliday(y, m, d)) {
            dayType = DayType.HOLIDAY;
        } else if(data.isToday) {
            dayType = DayType.TODAY;
        }

        //////////////////////////////////////
        // 背景色
        //////////////////////////////////////
        if (!data.getSelectable()) {
            // セルの背景色(リサイクル対応として set)
            v.setBackgroundResource(R.drawable.cal_item_bg_transparent);
        }
        else {
            // A cell that matches the day stored in ScheduleStore gets the selected background,
            // still split by home or away game.
            if (ScheduleStore.isCurrentUrl(data.dayFullString)) {
                if (data.isHomeGame) {
                    // セルの背景色(リサイクル対応として set)
                    v.setBackgroundResource(R.drawable.cal_item_selected_mark_home);
                } else {
                    // セルの背景色(リサイクル対応として set)
                    v.setBackgroundResource(R.drawable.cal_item_selected_mark_transparent);
                }
            }
            else {
                if (data.isHomeGame) { // ホーム試合の場合
                    // セルの背景色(リサイクル対応として set)
                    v.setBackgroundResource(R.drawable.cal_item_bg_home);
                }
                else {
                    // セルの背景色(リサイクル対応として set)
                    v.setBackgroundResource(R.drawable.cal_item_bg_away);
                }
            }
        }

        //////////////////////////////////////
        // 今日の印
        //////////////////////////////////////
        ImageView i = (ImageView)v.findViewById(R.id.mark);
        i.setVisibility((data.isToday) ? View.VISIBLE : View.GONE);

        //////////////////////////////////////
        // 選択中の日の印
        //////////////////////////////////////
        i = (ImageView)v.findViewById(R.id.select_mark);
        // The select mark compares the cell's full day string with ScheduleStore's current title;
        // an empty title hides the mark on every cell.
        String url = ScheduleStore.getCurrentTitle();
        if (!Objects.equals(url, "")) {
            i.setVisibility(Objects.equals(data.dayFullString, url) ? View.VISIBLE : View.GONE);
        }
        else {
            i.setVisibility(View.GONE);
        }

        //////////////////////////////////////
        // 登録済みの日の印
        //////////////////////////////////////
        View vv = v.findViewById(R.id.registered_day_tagid);
        // Registered days are looked up by MMDD key, so the year plays no part in the match.
        boolean isRegistered = ScheduleStore.hasTag(formatDayKey(dayString));
        vv.setVisibility( isRegistered ? View.VISIBLE : View.GONE);

        //////////////////////////////////////
        // 日
        //////////////////////////////////////
        TextView t = (TextView)v.findViewById(R.id.day);
        t.setText(dayString);
        t.setTextColor(dayType.color);

        //////////////////////////////////////
        // チームロゴ
        //////////////////////////////////////
        i = (ImageView)v.findViewById(R.id.team_logo);
        final Integer logoId;
        // Either branch shows the opponent's logo: the visitor's for a home game, the home team's
        // otherwise.
        if (isValidDay) {
            // 自チームが登録されているとき相手チームは反対側になる
            if (data.isHomeGame) {
                // ホーム
                logoId = Team.getLogoResId(data.VisitorTeamID);
            } else {
                // アウェー
                logoId = Team.getLogoResId(data.HomeTeamID);
            }
        }else {
            logoId = null;
        }
        if (logoId != null) {
            i.setImageResource(logoId);
            i.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the logo's space, so cells without a game keep the
            // same layout as cells with one.
            i.setVisibility(View.INVISIBLE);
        }

        //////////////////////////////////////
        // 注記
        //////////////////////////////////////
        TextView noteText = (TextView)v.findViewById(R.id.note);
        noteText.setText((data.note));
        noteText.setTextColor(Color.rgb(0,0,0));
    }


    public void selectDay(ScheduleData data) {

        // Tapping the day that is already selected does nothing: no redraw and no listener call.
        if (ScheduleStore.isCurrentUrl(data.dayFullString)){
            return;
        }

        // The store is updated before the redraw because bindDay reads the selection from it.
        ScheduleStore.assignUrl(data.dayFullString);
        // カレンダを再描画
        notifyDataSetChanged();

        if (this.listener != null) {
            this.listener.onDayClick(data);
        }
    }

    public void reloadDays() {
        ScheduleEntity se = ScheduleModel.getInstance().get(this.year, this.month);

        this.items.clear();

        // 月初めの空文字挿入
        {
            Calendar startDayCal = Calendar.getInstance();
            // Calendar months start at 0, hence month - 1; the date is set to the 1st so its
            // weekday can be read.
            startDayCal.set(this.year, this.month - 1, 1);
            int firstDayOfWeek = startDayCal.get(Calendar.DAY_OF_WEEK);

            // 日,月, 火, 水, 木, 金, 土(1->6, 2->0,3->1, 4->2, 5->3, 6->4, 7->5)
            switch (firstDayOfWeek) {
                // DAY_OF_WEEK runs from Sunday=1 to Saturday=7; this maps it to Monday=0 through
                // Sunday=6, which is also the number of blanks. Example: a month that starts on
                // Wednesday (4) gets 2 leading blanks.
                case 2: {firstDayOfWeek = 0; break; }
                case 3: {firstDayOfWeek = 1; break; }
                case 4: {firstDayOfWeek = 2; break; }
                case 5: {firstDayOfWeek = 3; break; }
                case 6: {firstDayOfWeek = 4; break; }
                case 7: {firstDayOfWeek = 5; break; }
                case 1: {firstDayOfWeek = 6; break; }
            }

            this.leadingBlanks = firstDayOfWeek;

            for (int i = 0; i < this.leadingBlanks; ++i) {
                this.items.add(new ScheduleData().setSelectable(false));
            }
        }

        Calendar cal = Calendar.getInstance();

        cal.set(this.year, this.month - 1, 1);
        // getActualMaximum gives the real length of this month, for example 29 for February in a
        // leap year.
        int days = cal.getActualMaximum(Calendar.DATE);

        for (int dayOfMont = 1; dayOfMont < days + 1; ++dayOfMont) {
            // Each day's cell comes straight from the ScheduleEntity, so se must exist for this
            // year and month.
            ScheduleData data = se.get(dayOfMont);
            this.items.add(data);
        }

        // 末尾の空欄挿入(全42セル)
        {
            int cells = items.size();
            // Pads to 42 so every month fills six rows: with 2 leading blanks and 30 days, 10
            // trailing blanks are added.
            if (cells < 42) {
                for (int i = 0; i < 42 - cells; i++) {
                    this.items.add(new ScheduleData().setSelectable(false));
                }
            }
        }

        // The grid is notified once, after the whole list has been rebuilt.
        notifyDataSetChanged();
    }
}
