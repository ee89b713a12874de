package app.analytics;

import org.jetbrains.annotations.NotNull;

public interface ObjectReadListener {
    /**
     * Both the message and the read value are declared non-null on success.
     */
    void onSuccess(@NotNull String message, @NotNull Object value);

    void onError(@NotNull Throwable error);
}
