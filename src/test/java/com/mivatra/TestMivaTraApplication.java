package com.mivatra;

import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import com.mivatra.main.LoginTokenHolder;
import com.mivatra.main.model.menu.MenuModel;
import com.mivatra.main.util.AppHelper;

import jp.co.valvilio.sdtd.user.LoginManager;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The host's part that Robolectric leaves out: Android creates the manifest's content providers
 * (highest initOrder first) before Application.onCreate. Robolectric uses this class, by its name,
 * in place of MivaTraApplication in every test and in the start driver.
 */
public class TestMivaTraApplication extends MivaTraApplication {
    @Override
    public void onCreate() {
        // The device is in Japan, as the app's users are: it reads the backend's Japan times in its own zone.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Tokyo"));
        // Each test is a new process for the app, where no Firebase app exists yet.
        FirebaseApp.clearInstancesForTest();
        FirebaseInstanceId.clearInstancesForTest();
        // Nor the delayed work that the previous test's screens left on the app's coroutine scopes
        // (run here, it would find no login module and end the scope for every later test).
        for (kotlinx.coroutines.Job job : com.cj.coroutines.CoKt.getJobs().values()) job.cancel(null);
        // Nor a login module, whose stores would still hold the previous test's user.
        clearLoginManager();
        // Nor the ticket client, which would still hold the previous test's ticket session.
        clearStatic(com.mivatra.main.model.ticket.TicketModel.class, "instance");
        // Nor the app's settings helper, which caches the terms flag of the previous test.
        clearStatic(AppHelper.class, "instance");
        // Nor the menu model, whose load may still be waiting for an answer to the previous test.
        clearStatic(MenuModel.class, "instance");
        try {
            ProviderInfo[] providers = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            Arrays.sort(providers, Comparator.comparingInt((ProviderInfo p) -> p.initOrder).reversed());
            for (ProviderInfo info : providers) {
                Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // An online device's active network is validated (Robolectric's has no capabilities).
        ConnectivityManager connectivity = getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        Shadows.shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        // The system's sticky battery broadcast, which every device has.
        sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        super.onCreate();
        // Nor the token and user id that in-app messaging reads (the holder is created once per JVM).
        LoginTokenHolder.getInstance().clear();
    }

    private static void clearStatic(Class<?> type, String field) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void clearLoginManager() {
        try {
            Method set = LoginManager.class.getDeclaredMethod("setInstance", LoginManager.class);
            set.setAccessible(true);
            set.invoke(null, (LoginManager) null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
