package app.analytics;

import org.jetbrains.annotations.NotNull;

public interface FileWriteListener {
    /**
     * Success reports cacheFile as a String rather than a File object.
     */
    void onSuccess(@NotNull String cacheFile);

    void onError(@NotNull Throwable error);

}
