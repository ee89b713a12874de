package com.mivatra.main.util;

import android.util.Log;
import android.view.View;

/** The app's debug trail: events, screens, errors and clicks go to the log under one tag. */
public class EventTracker {
    private static final String TAG = "EventTracker";
    private static final EventTracker instance = new EventTracker();

    public static EventTracker getInstance() {
        return instance;
    }

    public void logEvent(String event) {
        Log.d(TAG, event);
    }

    public void logScreen(String screen) {
        Log.i(TAG, "screen: " + screen);
    }

    public void logError(String error) {
        Log.e(TAG, error);
    }

    public void logClick(View view) {
        Log.d(TAG, "click: " + (view.getId() == View.NO_ID ? view.getClass().getSimpleName() : view.getResources().getResourceEntryName(view.getId())));
    }
}
