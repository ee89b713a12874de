/*
 * Holds one static switch shared by every instance: the constructor and suppressEvents clear it,
 * enableEvents sets it, and setIgnoreRead stores its inverse.
 */
package com.mivatra.main;

import android.app.Activity;

public class GrowthbeatEventActivity extends Activity {
    protected static boolean eventEnabled = false;

    GrowthbeatEventActivity() {
        eventEnabled = false;
    }

    public static void setIgnoreRead(boolean isIgnore) {
        eventEnabled = !isIgnore;
    }

    public void enableEvents() {
        eventEnabled = true;
    }

    public void suppressEvents() {
        setIgnoreRead(true);
    }
}
