/*
 * Keeps launch history in private shared preferences and tracks which activity is shown and
 * whether the app is visible. The constructor reads the stored version, launch count and dates
 * into a State, then writes back this launch's values. After start() registers the inner
 * callbacks, the first activity start while hidden sends the launch events. Page-view events
 * follow each start when enabled, and a stop that leaves no started activity ends the session. The
 * callbacks unregister once every created activity has been destroyed.
 */
package com.valvilio.tech.mobile.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Date;

/**
 * Tracks {@link State application state} and the visibility of the application screen.
 */
final class ActivityLifecycleObserver {
    private static final String DOMAIN = "com.valvilio.esd.sdk.analytics.launchInformation";

    private final State state;
    private final String launchActivityName;
    private final Logger log = new Logger();
    /**
     * isInitialLaunch and isAppUpdated are one-shot flags, cleared after the first start sends
     * their events.
     */
    private boolean isInitialLaunch;
    private boolean isAppUpdated;
    private boolean isAppVisible;
    /**
     * Defaults to true, can be changed through enablePageViewTracking, and is checked on every
     * activity start.
     */
    private boolean trackPageViews = true;
    private final LifecycleObserver lifecycleObserver;

    ActivityLifecycleObserver(Context context) {
        lifecycleObserver = new LifecycleObserver();
        final SharedPreferences sharedPreferences
                = context.getSharedPreferences(DOMAIN, Context.MODE_PRIVATE);
        final Date now = new Date();
        final String appVersion = appVersion(context);
        launchActivityName = launchActivityName(context);

        // A missing key defaults to now, so on a first run all three dates are the same Date
        // object.
        final Date initialLaunchDate = getDate(sharedPreferences, Keys.INITIAL_LAUNCH_DATE, now);
        final Date lastUpdateDate = getDate(sharedPreferences, Keys.LAST_UPDATE_DATE, now);
        final Date lastLaunchDate = getDate(sharedPreferences, Keys.LAST_LAUNCH_DATE, now);
        int lastVersionLaunches = sharedPreferences.getInt(Keys.LAST_VERSION_LAUNCHES, 0);
        String lastVersion = sharedPreferences.getString(Keys.LAST_VERSION, null);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        // lastVersion is null only when no version was ever stored, that is, on a first run.
        if (lastVersion == null) {
            // Set the current version as last one in the very first launch.
            // This update is part of the initial launch.
            editor.putString(Keys.LAST_VERSION, appVersion);
            lastVersion = appVersion;
        }
        // Built from the values read before this launch's writes. For example, it holds the stored
        // launch count, not the incremented one.
        state = new State(lastVersion, lastVersionLaunches, initialLaunchDate, lastLaunchDate,
                lastUpdateDate);

        // This is true when the key was missing, because getDate then returns now itself.
        isInitialLaunch = initialLaunchDate.equals(now);
        if (isInitialLaunch) {
            editor.putLong(Keys.INITIAL_LAUNCH_DATE, now.getTime());
        }

        // If a stored "1.0" differs from the current "1.1", this is an update and the count resets
        // to 1. Otherwise a stored 4 becomes 5. The null check covers a first run on which
        // appVersion was also null.
        isAppUpdated = lastVersion != null && !lastVersion.equals(appVersion);
        if (isAppUpdated) {
            editor.putString(Keys.LAST_VERSION, appVersion)
                    .putLong(Keys.LAST_UPDATE_DATE, now.getTime())
                    .putInt(Keys.LAST_VERSION_LAUNCHES, 1);
        } else {
            editor.putInt(Keys.LAST_VERSION_LAUNCHES, lastVersionLaunches + 1);
        }

        // apply() writes to disk in the background, so the constructor does not block on I/O.
        editor
                .putLong(Keys.LAST_LAUNCH_DATE, now.getTime())
                .apply();

        unregisterCallbacks(context); // Make sure the callbacks aren't already registered.
    }

    public void enablePageViewTracking(boolean isTracking) {
        trackPageViews = isTracking;
    }

    /**
     * The cast needs the application context to be an Application.
     */
    void start(Context context) {
        ((Application) context.getApplicationContext())
                .registerActivityLifecycleCallbacks(lifecycleObserver);
    }

    private void unregisterCallbacks(Context context) {
        ((Application) context.getApplicationContext())
                .unregisterActivityLifecycleCallbacks(lifecycleObserver);
    }

    /** Returns the app version name or null if it was not found. */
    private String appVersion(Context context) {
        String versionName;
        try {
            final PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            log.warn(e, "Failed to load current app version");
            versionName = null;
        }
        return versionName;
    }

    /**
     * Returns an empty string when there is no package name or no launch intent.
     */
    private String launchActivityName(Context context) {
        String packageName = context.getPackageName();
        if (packageName != null) {
            PackageManager packageManager = context.getPackageManager();
            Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
            if (launchIntent != null) {
                return Util.readIntentTargetClassName(launchIntent);
            }
        }
        return "";
    }

    String getLaunchActivityName() {
        return launchActivityName;
    }

    State state() {
        return state;
    }

    boolean isAppVisible() {
        return isAppVisible;
    }

    private Date getDate(SharedPreferences sharedPreferences, String key, Date defaultDate) {
        // -1 marks a missing key, since getLong cannot report absence any other way.
        long dateValue = sharedPreferences.getLong(key, -1);
        if (dateValue == -1) {
            return defaultDate;
        } else {
            return new Date(dateValue);
        }
    }

    static class State {
        final String lastVersion;
        final int lastVersionLaunches;
        final Date initialLaunchDate;
        final Date lastLaunchDate;
        final Date lastUpdateDate;
        /**
         * Set on each start and resume, and cleared when that same activity stops.
         */
        private Activity currentPage;

        State(String lastVersion, int lastVersionLaunches, Date initialLaunchDate,
                Date lastLaunchDate, Date lastUpdateDate) {
            this.lastVersion = lastVersion;
            this.lastVersionLaunches = lastVersionLaunches;
            this.initialLaunchDate = initialLaunchDate;
            this.lastLaunchDate = lastLaunchDate;
            this.lastUpdateDate = lastUpdateDate;
            currentPage = null;
        }

        private void nextPage(Activity nextPage) {
            currentPage = nextPage;
        }

        Activity currentPage() {
            return currentPage;
        }
    }

    private class LifecycleObserver implements Application.ActivityLifecycleCallbacks {
        /**
         * These counters compare starts with stops to judge visibility, and creations with
         * destructions to decide when to unregister.
         */
        private int started;
        private int stopped;
        private int created;
        private int destroyed;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            created++;
        }

        @Override
        public void onActivityStarted(Activity activity) {
            started++;

            state.nextPage(activity);

            // isAppVisible starts false, so the first start, and every start after the app was
            // hidden, counts as a launch.
            if (!isAppVisible) {
                // The app has just started, this checks if the app has been launched for the very
                // first time, updated or is simply relaunched.
                if (isInitialLaunch) {
                    new Event("_rem_init_launch", null).track();
                    new Event("_rem_install", null).track();
                    isInitialLaunch = false;
                }
                if (isAppUpdated) {
                    new Event("_rem_update", null).track();
                    new Event("_rem_install", null).track();
                    isAppUpdated = false;
                }
                new Event("_rem_launch", null).track();
                isAppVisible = true;
            }

            if (trackPageViews) {
                new Event("_rem_visit", null).track();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            state.nextPage(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            stopped++;

            // Three starts against two stops means an activity is still started, so the app stays
            // visible.
            isAppVisible = started > stopped;
            if (!isAppVisible) {
                new Event("_rem_end_session", null).track();
                AnalyticsManager.instance().onSessionEnd();
            }

            // When A opens B, B starts before A stops, so A's stop leaves B as the current page.
            if (state.currentPage == activity) {
                state.nextPage(null);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            destroyed++;
            // For example, two creations against one destruction means an activity still exists,
            // so the callbacks stay registered.
            boolean isWaitingForConfigChanges = created > destroyed;
            // Don't unregister this if the activity is just about to be recreated because of
            // a configuration change.
            if (!isWaitingForConfigChanges) {
                AnalyticsManager.instance().clearSessionUidCookie();
                unregisterCallbacks(activity);
            }
        }
    }

    private interface Keys {
        /**
         * Last version used the last time the app was launched.
         */
        String LAST_VERSION = "lastVersion";
        /**
         * Number of times the app has been opened with {@link #LAST_VERSION}.
         */
        String LAST_VERSION_LAUNCHES = "lastVersionLaunches";
        /**
         * Date of the first time the app was open.
         */
        String INITIAL_LAUNCH_DATE = "initialLaunchDate";
        /**
         * Date of the last time the app was update.
         * At the very first launch, it is set equals to {@link #INITIAL_LAUNCH_DATE}.
         */
        String LAST_UPDATE_DATE = "lastUpdateDate";
        /**
         * Date of the last time the app was launched.
         * At the very first launch, it is set equals to {@link #INITIAL_LAUNCH_DATE}.
         */
        String LAST_LAUNCH_DATE = "lastLaunchDate";
    }
}
