package com.mivatra.main.content.schedule;

/**
 * The day tapped in the month calendar: year, month (1-based), day of month and weekday name.
 */
public class CalendarDate {
    public final String year;
    public final int month;
    public final String day;
    public final String weekdayName;

    public CalendarDate(String year, int month, String day, String weekdayName) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.weekdayName = weekdayName;
    }
}
