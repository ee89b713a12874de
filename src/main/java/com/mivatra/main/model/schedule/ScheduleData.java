/*
 * Turns one game object from the games API into the display fields a schedule view reads, or
 * serves as an empty placeholder for a calendar day. update copies and formats the JSON values,
 * assigns isHomeGame before calling _getNote so the note scores from the right side, and clears
 * isEmpty only as its last step. updateFromToday adds the today flag from the eight-character
 * date. setDate, setSelectable and setToday return this so they can be chained, and getDateNumber
 * needs setDate to have run first.
 */
package com.mivatra.main.model.schedule;

import android.content.Context;

import com.mivatra.main.ContentManager;
import com.mivatra.main.R;
import com.mivatra.main.display.WebViewFragment;
import com.mivatra.main.util.DataUtil;
import com.mivatra.main.util.CalendarWrapper;
import com.mivatra.main.value.GameStateType;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONObject;

@SuppressWarnings("ALL")
public class ScheduleData implements Serializable {
    /**
     * Picks the note text in priority order: a cancelled state's message first, else the score
     * with win/lose when "Result" is non-empty, else the formatted start time. Any exception, such
     * as a missing key or a non-numeric state, yields an empty string.
     */
    protected String _getNote(JSONObject json) {
        try {
            if(json.has("State") && !json.isNull("State")) {
                String state = json.getString("State");
                if(!state.isEmpty()) {
                    GameStateType gameStateType = GameStateType.getGameStateType(Integer.parseInt(state));
                    switch (gameStateType) {
                        case CancelBeforeGame:
                        case CancelDuringGame:
                            return gameStateType.message;
                    }
                }
            }
            String result = json.getString("Result");
            if(result != null && !result.isEmpty()) {
                // Relies on isHomeGame already holding this game's value, which update guarantees
                // by assigning it before calling this method.
                return DataUtil.getInstance().toResultScoreWithWinLose(json, isHomeGame);
            }
            String time = json.getString("Time");
            return DataUtil.getInstance().toTimeString(time);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    public int getDateNumber() {
        // Throws NumberFormatException while dayOfMonthString is still its initial empty string.
        // setDate must therefore run first, as ScheduleEntity does for each day of its month.
        return Integer.parseInt(dayOfMonthString);
    }
    public boolean getSelectable() {
        return selectable;
    }
    public ScheduleData setDate(int year, int month, int day) {
        dayOfMonthString = "" + day;
        // The month and day are zero-padded and the year padded to four digits, so year 1, month
        // 2, day 3 gives "00010203", while dayOfMonthString keeps the day unpadded as "3".
        dayFullString = String.format(Locale.JAPANESE, "%04d%02d%02d", year, month, day);

        return this;
    }
    public ScheduleData setSelectable(boolean selectable) {
        this.selectable = selectable;
        return this;
    }
    public ScheduleData setToday(boolean isToday) {
        this.isToday = isToday;
        return this;
    }
    public WebViewFragment.BundleData toBundleData() {
        WebViewFragment.BundleData bundleData = new WebViewFragment.BundleData();

        bundleData.url = ContentManager.getWebUrl(R.string._game)+"/"+this.gameId;

        return bundleData;
    }
    public ScheduleData update(Context context, JSONObject json) {
        try {
            // Without a "Key" the object is rejected with null. updateFromToday passes that null
            // through, and ScheduleModel.fetchYearGame stores it in its list.
            if(!json.has("Key")) {
                return null;
            }
            key = json.getString("Key");
            dateString = json.getString("Date");
            gameId = json.getString("ID");
            state = json.getString("State");

            CalendarWrapper calendarWrapper = new CalendarWrapper();
            calendarWrapper.setDate(dateString);
            day = calendarWrapper.getDayOfWeek();
            dateName = ""+(calendarWrapper.getMonth())+"/"+calendarWrapper.getDay()+" "+day.en;

            // A non-numeric ID throws here. The catch below then returns this with isEmpty still
            // true, but with the fields assigned above already overwritten.
            int homeTeamId = Integer.parseInt(json.getString("HomeTeamID"));
            // 数値でなければ例外となる
            Integer.parseInt(json.getString("VisitorTeamID"));

            if(!json.isNull("DateFormated")) {
                dateFormated = json.getString("DateFormated");
            }
            if(!json.isNull("StateName")) {
                stateName = json.getString("StateName");
            }
            if(!json.isNull("StateColor")) {
                stateColor = json.getString("StateColor");
            }
            // True only when the home team ID equals one of these two values. It must be set
            // before _getNote runs on the next lines.
            isHomeGame = homeTeamId == 2005003 || homeTeamId == 376;
            title = json.getString("VisitorTeamNameS");
            VisitorTeamID = json.getString("VisitorTeamID");
            HomeTeamID = json.getString("HomeTeamID");
            note = _getNote(json);
            stadiumName = json.getString("StadiumNameS");
            // Set last so that any failure above leaves the entry marked empty, and
            // ScheduleEntity.toArray skips it.
            isEmpty = false;
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return this;
    }
    public ScheduleData updateFromToday(Context context, JSONObject json) {
        // update メソッドを呼び出し
        ScheduleData super_object = update(context, json);

        // NPE対策
        if (null != super_object) {
            try {
                // Assumes "Date" starts with four year digits, two month digits and two day
                // digits. A shorter string throws, and the today flag is left unchanged.
                String yearString = this.dateString.substring(0, 4);
                String monthString = this.dateString.substring(4, 6);
                String dayString = this.dateString.substring(6, 8);

                setToday(CalendarWrapper.isToday(Integer.parseInt(yearString), Integer.parseInt(monthString), Integer.parseInt(dayString)));
                this.gameId = json.getString("ID");
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
        return super_object;
    }
    public String key;
    public String dateString = "";
    public String dateFormated = "";
    public String dateName = "";
    public CalendarWrapper.DayOfWeek day;
    public String dayOfMonthString = "";
    public String dayFullString = "";
    /**
     * Stays true until update completes without an exception.
     */
    public boolean isEmpty = true;
    public boolean isToday;
    public String stateName = "";
    public String stateColor = "";
    public String title = null;
    public String note = null;
    public String stadiumName = null;
    public String VisitorTeamID = "";
    public String HomeTeamID = "";
    public String state = "";
    public String gameId = "";
    public boolean isHomeGame = false;
    private boolean selectable = true;
}
