package app.analytics;

import org.jetbrains.annotations.NotNull;

public interface ValueCallback2<T> {
    /**
     * dest carries no nullability annotation, unlike key and error.
     */
    void onSuccess(@NotNull String key, T dest);
    void onError(@NotNull Throwable error);

}
