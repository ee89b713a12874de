package com.mivatra;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Arrays;
import java.util.Comparator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: the parts of a device that Robolectric leaves out. */
public final class Device {
    private Device() {
    }

    /** Creates the manifest's content providers, highest initOrder first, as the system does at process start. */
    public static void startProviders() throws Exception {
        // A new process: Firebase statics left by an earlier test in this sandbox go.
        FirebaseApp.clearInstancesForTest();
        FirebaseInstanceId.clearInstancesForTest();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        ProviderInfo[] providers = info.providers.clone();
        Arrays.sort(providers, Comparator.comparingInt((ProviderInfo p) -> p.initOrder).reversed());
        for (ProviderInfo provider : providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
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
