/*
 * Holds one callback slot shared by the whole process: get() creates the single instance on first
 * use, setListener stores the callback, and setSelectedDate forwards a ScheduleData to it.
 */
package com.mivatra.main.content.schedule;

import com.mivatra.main.model.schedule.ScheduleData;

class DateSelectedListener {
    private static DateSelectedListener instance = null;
    private Listener listener = null;

    private DateSelectedListener() {}

    public static DateSelectedListener get() {
        if( instance == null ) {
            instance = new DateSelectedListener();
        }
        return instance;
    }

    public DateSelectedListener setListener(Listener listener) {
        // Only one listener is kept, so a later call replaces the earlier one and passing null
        // silences setSelectedDate.
        this.listener = listener;
        return this;
    }

    public DateSelectedListener setSelectedDate(ScheduleData dateData) {
        if( this.listener != null ) {
            this.listener.selectedDate( dateData );
        }
        return this;
    }

    public interface Listener {
        void selectedDate(ScheduleData dateData );
    }
}
