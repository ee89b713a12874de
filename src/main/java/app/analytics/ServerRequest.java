/*
 * Declares server calls: a synchronous fetch returning a nullable body, listener-based request and
 * experiment fetches, and event sending whose callers must handle JSONException.
 */
package app.analytics;

import listener.OnCompleteListener;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;

public interface ServerRequest {
    @Nullable
    String fetchResponse(@NotNull String eventsUrl );
    void sendRequest(@Nullable String eventsUrl, @Nullable String query, int expirationDurationInSeconds, boolean activateOnFetchComplete, @NotNull OnCompleteListener callback);

    void fetchExperiments(@NotNull OnCompleteListener callback);

    void sendEvent(@NotNull String eventType, @NotNull Map<String, Object> kpiData) throws JSONException;


}
