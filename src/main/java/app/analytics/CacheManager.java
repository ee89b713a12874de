package app.analytics;

import app.analytics.feature.Feature;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CacheManager {
    boolean loadConfigSync();

    boolean isLoaded();

    boolean isExpired(int policyExpiryDelta);

    boolean hasLastFetchedAt();

    /**
     * Results arrive through the listener rather than a return value; features must be
     * non-null, so pass an empty list for none.
     */
    void saveFeatures(boolean activate, @NotNull List<Feature> features, @NotNull StringResultListener listener);

    void setLastFetchedAt(long lastFetchedAt);
    void checkAvailability(@NotNull AvailabilityCallback listener);
    void activateLatestConfig(@NotNull StringResultListener listener);

    void loadConfig(@NotNull StringResultListener listener);

    @Nullable
    Feature getEntry(@NotNull String featureName);

    void clear();
}
