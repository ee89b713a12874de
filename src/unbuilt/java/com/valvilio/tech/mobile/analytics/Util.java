package com.valvilio.tech.mobile.analytics;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.Properties;

/**
 * Utility methods for operations that differ depending on which vendors are in use.
 */
final class Util {

    private Util() {
    }

    /**
     * @param intent the Android {@link Intent} to read from
     * @return the target of {@code intent}, or an empty {@link String} if none exists
     */
    static String readIntentTargetClassName(@NonNull Intent intent) {
        final ComponentName targetComponent = intent.getComponent();
        // Returns an empty string rather than null for intents without an explicit component.
        return (targetComponent != null) ? targetComponent.getClassName() : "";
    }

    /**
     * Build a set of {@link Tracker.TrackerFactory} from the
     * {@code analytics.properties} file in the {@code classLoader}'s
     * resources.
     *
     * @param classLoader the {@link ClassLoader} to load the factories from
     * @return a set of instantiated tracker factories
     */
    @NonNull
    static Collection<Tracker.TrackerFactory> discoverTrackerFactories(@NonNull ClassLoader classLoader) {
        // Duplicates are removed only if a factory class defines equals, so the same name listed
        // twice can give two instances.
        Collection<Tracker.TrackerFactory> trackerFactories = new HashSet<>();

        for (String factoryClassName : loadFactoryNames(classLoader)) {
            Tracker.TrackerFactory factory = instantiateTrackerFactory(classLoader, factoryClassName);
            // Names that fail to load, cannot be instantiated or do not implement TrackerFactory
            // are skipped.
            if (factory != null) {
                trackerFactories.add(factory);
            }
        }

        return trackerFactories;
    }

    /**
     * When local broadcasts are used, {@code registerBroadcastReceiver} received messages
     * from the local {@link Context} (the same application that registered the {@link BroadcastReceiver}).
     *
     * @param context  the {@link Context} with which to register {@code receiver}
     * @param receiver the {@link BroadcastReceiver} to register
     * @param filter   the {@link IntentFilter} that determines what broadcasts to receive
     */
    @Deprecated
    static void registerBroadcastReceiver(@NonNull Context context,
                                          @NonNull BroadcastReceiver receiver,
                                          @NonNull IntentFilter filter) {
        if (hasClass("androidx.localbroadcastmanager.content.LocalBroadcastManager")) {
            LocalBroadcastManager.getInstance(context)
                    .registerReceiver(receiver, filter);
        } else if (hasClass("androidx.localbroadcastmanager.content.LocalBroadcastManager")) {
            LocalBroadcastManager.getInstance(context)
                    .registerReceiver(receiver, filter);
        }
    }

    /**
     * Whether the provided {@code className} is availble in the current {@link ClassLoader}
     *
     * @param className the name of the {@link Class} to search for
     * @return {@code true} if {@link ClassNotFoundException} was not thrown
     */
    private static boolean hasClass(@NonNull String className) {
        try {
            // Uses the caller's class loader and initializes the class if it is found.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @NonNull
    private static String[] loadFactoryNames(@NonNull ClassLoader classLoader) {
        try {
            InputStream propertiesStream = classLoader.getResourceAsStream("analytics.properties");
            Properties properties = new Properties();

            // A missing resource leaves the properties empty, which gives no factories.
            if (propertiesStream != null) {
                properties.load(propertiesStream);
                propertiesStream.close();
            }

            String commaSeparatedFactories = properties.getProperty("factories", "");
            if (!TextUtils.isEmpty(commaSeparatedFactories)) {
                // Parts are not trimmed, so "a.B, c.D" yields " c.D", which fails to load and is
                // skipped. A trailing comma adds no empty entry.
                return commaSeparatedFactories.split(",");
            }
        } catch (IOException e) {
            // no-op
        }

        // Also reached on IOException, which gives no factories.
        return new String[]{};
    }

    @Nullable
    private static Tracker.TrackerFactory instantiateTrackerFactory(@NonNull ClassLoader classLoader, @NonNull String factoryClassName) {
        try {
            Class<?> clazz = classLoader.loadClass(factoryClassName);
            // Needs an accessible no-argument constructor; otherwise the caught exceptions lead to
            // null.
            Object o = clazz.newInstance();
            if (o instanceof Tracker.TrackerFactory) {
                return (Tracker.TrackerFactory) o;
            }
        } catch (ClassNotFoundException | ClassCastException | IllegalAccessException | InstantiationException ignored) {
        }
        return null;
    }

}
