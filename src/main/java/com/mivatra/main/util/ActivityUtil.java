package com.mivatra.main.util;

import android.app.Activity;

/**
 * Runs UI work that a network callback hands back only while its activity is still alive, so a
 * late response never starts a screen from a finished or destroyed one.
 */
public class ActivityUtil {
    /**
     * Runs the action when the activity is neither finishing nor destroyed; otherwise drops it.
     */
    public static void runIfActive(Activity activity, Runnable action) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        action.run();
    }

    public static void runWithActivity(Activity activity, Runnable action) {
        runIfActive(activity, action);
    }
}
