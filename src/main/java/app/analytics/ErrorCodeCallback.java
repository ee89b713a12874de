/*
 * Receives a fetch outcome: either a thrown failure, or a response code with an optional body.
 */
package app.analytics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ErrorCodeCallback {
    void onError(@NotNull Throwable error);

    void onResponseCode(int code, @Nullable String body);
}
