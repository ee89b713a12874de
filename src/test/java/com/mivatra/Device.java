package com.mivatra;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.google.firebase.FirebaseApp;

import java.util.Arrays;
import java.util.Comparator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The part of a process start that Android does and Robolectric 4.18 leaves out: creating the
 * content providers that the manifest declares (Firebase's default app, the SDKs' init providers),
 * highest initOrder first. Here they are created after the application's onCreate.
 */
public final class Device {
    private Device() {
    }

    public static void createProviders() throws Exception {
        // FirebaseApp keeps its apps in a static map, which outlives each test's application
        FirebaseApp.clearInstancesForTest();
        Context app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        Arrays.sort(providers, Comparator.comparingInt((ProviderInfo p) -> p.initOrder).reversed());
        for (ProviderInfo provider : providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
    }
}
