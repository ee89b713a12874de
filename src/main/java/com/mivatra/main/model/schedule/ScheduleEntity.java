/*
 * Holds one calendar month as a map from unpadded day-of-month strings to ScheduleData entries.
 * The constructor fixes the year and month in its CalendarWrapper before _init, because
 * _updateDate reads them to create an entry for each day and stamp its date and today flag. update
 * then fills the matching day entries from a games API response. toArray returns only the filled
 * entries, sorted by day.
 */
package com.mivatra.main.model.schedule;

import android.content.Context;

import com.mivatra.main.util.CalendarWrapper;
import com.mivatra.main.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleEntity {
    protected void _init() {
        _map = new HashMap<>();

        _updateDate();
    }
    protected void _sortDate(ArrayList<ScheduleData> array) {
        Collections.sort(array, new Comparator<ScheduleData>() {
            @Override
            public int compare(ScheduleData obj1, ScheduleData obj2) {
                // Sorts by day in descending order: for days 3 and 10 the result is -(3 - 10) = 7,
                // so day 10 comes first.
                return -(obj1.getDateNumber() - obj2.getDateNumber());
            }
        });
    }
    protected void _updateDate() {
        int dateNum = _calendarWrapper.getMaxDayOfMonth();
        int year = _calendarWrapper.getYear();
        int month = _calendarWrapper.getMonth();

        // get creates missing entries, so after this loop every day from 1 to the month's length
        // has a dated entry.
        for(int i = 0; i < dateNum; i++) {
            int day = i+1;
            ScheduleData data = get(""+day);
            if(data == null) continue;

            data.setDate(year, month, day).setToday(CalendarWrapper.isToday(year, month, day));
        }
    }
    public ScheduleData get(int day) {
        return get(""+day);
    }
    /**
     * Never returns null: an unknown key gets a new empty ScheduleData stored under it.
     */
    public ScheduleData get(String key) {
        ScheduleData value;
        if(_map.containsKey(key)) {
            value = _map.get(key);
        }
        else {
            value = new ScheduleData();

            _map.put(key, value);
        }

        return value;
    }
    public int size() {
        return _map.size();
    }
    public ArrayList<ScheduleData> toArray() {
        ArrayList<ScheduleData> array = new ArrayList<>();
        for(Map.Entry<String, ScheduleData> e : _map.entrySet()) {
            ScheduleData data = e.getValue();
            if(data == null || data.isEmpty) continue;

            array.add(data);
        }
        _sortDate(array);

        return array;
    }
    public void update(Context context, Object object) {
        _updateDate();

        try {
            JSONObject jsonObjects = new JSONObject(object.toString());
            JSONArray jsonArray = (JSONArray) jsonObjects.get("result");
            int count = jsonArray.length();
            for (int i = 0; i < count; i++) {
                JSONObject jsonObj = jsonArray.optJSONObject(i);
                String dateString = jsonObj.getString("Date");
                // Takes everything from index 6 onward as the day, so a trailing "07" becomes 7
                // and selects key "7". A string shorter than six characters throws and aborts the
                // remaining items.
                String dayString = dateString.substring(6);
                int dayInt = Integer.parseInt(dayString);
                ScheduleData data = get(dayInt);
                if (data == null) continue;

                data.update(context, jsonObj);
            }
        }
        catch(Exception e) {
            // An exception stops processing at the failing item. Entries already updated keep
            // their new values.
            e.printStackTrace();
        }
    }
    public ScheduleEntity(int year, int month) {
        if(_calendarWrapper == null){
            _calendarWrapper = new CalendarWrapper();
        }

        _calendarWrapper.setYearMonth(year, month);

        LogUtil.logWarning("main", "**** init ScheduleEntity : " + year + "/" + month);

        _init();
    }

    protected HashMap<String, ScheduleData> _map;
    protected CalendarWrapper _calendarWrapper;
}
