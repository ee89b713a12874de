package com.mivatra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.Network;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;
import java.util.WeakHashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

/**
 * Test helper for what a device does and Robolectric leaves out:
 * - Android creates the manifest's content providers (by initOrder, highest first) as the process
 *   starts; Robolectric creates them only when asked, so the analytics, Pitari and push SDKs would
 *   never start;
 * - a device with a network answers a registered NetworkCallback with onAvailable; Robolectric
 *   only keeps the callbacks.
 */
public final class Device {
    private static final Set<ConnectivityManager.NetworkCallback> told = Collections.newSetFromMap(new WeakHashMap<>());

    private Device() {
    }

    /** Creates the given providers of the manifest (all when none are given), in the order the process start does. */
    public static void startProviders(Class<?>... only) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        if (providers == null) return;
        Arrays.sort(providers, Comparator.comparingInt((ProviderInfo p) -> p.initOrder).reversed());
        for (ProviderInfo info : providers) {
            if (only.length > 0 && Arrays.stream(only).noneMatch(c -> c.getName().equals(info.name))) continue;
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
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
