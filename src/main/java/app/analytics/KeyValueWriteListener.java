package app.analytics;

import org.jetbrains.annotations.NotNull;

public interface KeyValueWriteListener {
    /**
     * Both the key and the stored value are declared non-null on success.
     */
    void onSuccess(@NotNull String key, @NotNull Object value);

    void onError(@NotNull Throwable error);
}
