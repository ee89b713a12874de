/*
 * Gathers app-wide helpers behind a lazily created singleton: a licence-agreement flag cached in
 * memory and persisted to private preferences, a process-wide string held in a static field, and
 * package-manager and activity-manager lookups. The licence getter and setter both call the loader
 * first, so the preference file is read at most once per instance and later reads come from the
 * cached Boolean.
 */
package com.mivatra.main.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppHelper {
    private static AppHelper instance;
    private static String savedString = "";
    private Boolean licenceAgreed = null;

    /**
     * The first instance built registers itself, so later getInstance calls return that same
     * object.
     */
    private AppHelper() {
        if (instance == null) {
            instance = this;
        }
    }

    public static AppHelper getInstance() {
        AppHelper current = instance;
        return current == null ? new AppHelper() : current;
    }

    // Reads the licence flag from preferences once
    private void loadLicenceAgreed(Context context) {
        // Defaults to FALSE before reading, so the flag is never null afterward, even if no
        // preferences object is returned.
        if (licenceAgreed == null) {
            licenceAgreed = Boolean.FALSE;
            SharedPreferences sharedPreferences = context.getSharedPreferences("_main_", Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                licenceAgreed = sharedPreferences.getBoolean("LICENCE_AGREED", false);
            }
        }
    }

    public String getSavedString() {
        return savedString;
    }

    public String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Any lookup failure is printed and mapped to an empty string rather than thrown to the
        // caller.
        try {
            return packageManager.getPackageInfo(context.getPackageName(), 1).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public boolean isLicenceAgreed(Context context) {
        loadLicenceAgreed(context);
        // The loader has set the Boolean before this line, so unboxing cannot hit null.
        return licenceAgreed;
    }

    public boolean isAppInForeground(Context context) {
        for (ActivityManager.RunningAppProcessInfo info : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningAppProcesses()) {
            // Counts only this app's own process, and only at the foreground importance level.
            if (info.processName.equals(context.getPackageName())
                    && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public boolean isPackageInstalled(Context context, String packageName) {
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            if (info.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    public void setLicenceAgreed(Context context, boolean agreed) {
        loadLicenceAgreed(context);
        // Writes only when the value actually changes; apply() saves to disk asynchronously.
        if (licenceAgreed.booleanValue() != agreed) {
            licenceAgreed = agreed;
            context.getSharedPreferences("_main_", Context.MODE_PRIVATE).edit().putBoolean("LICENCE_AGREED", licenceAgreed).apply();
        }
    }

    public void setSavedString(String value) {
        AppHelper.savedString = value;
    }
}
