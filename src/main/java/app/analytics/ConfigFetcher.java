/*
 * Declares an asynchronous fetch whose outcome arrives through an ErrorCodeCallback, not a return
 * value.
 */
package app.analytics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ConfigFetcher {
    void fetch(@Nullable String eventsUrl, @Nullable String query, @NotNull ErrorCodeCallback callback);
}
