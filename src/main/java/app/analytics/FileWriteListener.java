package app.analytics;

import org.jetbrains.annotations.NotNull;

public interface FileWriteListener {
    /**
     * Success reports a message String rather than a File object.
     */
    void onSuccess(@NotNull String message);

    void onError(@NotNull Throwable error);

}
