package com.mivatra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.Network;

import com.google.firebase.FirebaseApp;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

/** Test helper: the parts of a device that Robolectric leaves out. */
public final class Device {
    private static final Set<ConnectivityManager.NetworkCallback> told = Collections.newSetFromMap(new IdentityHashMap<>());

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

    /** Tells each network callback registered so far (once) that the network is available. */
    public static void networkUp() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        Network network = ShadowNetwork.newInstance(1);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            if (told.add(callback)) callback.onAvailable(network);
        }
    }
}
