package com.mivatra;

import android.app.Application;

import com.google.firebase.FirebaseApp;

import org.robolectric.RuntimeEnvironment;

/** Test helper: the parts of a device that Robolectric leaves out. */
public final class Device {
    private Device() {
    }

    /**
     * The token that Google Play services would have issued to each Firebase app for the sender, kept where
     * FirebaseInstanceId looks first (there is no Play services process to ask offline).
     */
    public static void hasFcmToken(String senderId, String token) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).getLongVersionCode();
        for (FirebaseApp firebase : FirebaseApp.getApps(app)) {
            String subtype = FirebaseApp.DEFAULT_APP_NAME.equals(firebase.getName()) ? "" : firebase.getPersistenceKey();
            app.getSharedPreferences("com.google.android.gms.appid", 0).edit()
                    .putString(subtype + "|T|" + senderId + "|*", "{\"token\":\"" + token + "\",\"appVersion\":\"" + versionCode
                            + "\",\"timestamp\":" + System.currentTimeMillis() + "}")
                    .commit();
        }
    }
}
