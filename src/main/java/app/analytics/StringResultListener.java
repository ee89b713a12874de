/*
 * Callback carrying either a success message string or a non-null failure.
 */
package app.analytics;

import org.jetbrains.annotations.NotNull;

public interface StringResultListener {
    void onSuccess(@NotNull String message);

    void onError(@NotNull Throwable error);

}
