package app.analytics;

import org.jetbrains.annotations.NotNull;

public interface FileCopyListener<T> {
    /**
     * value carries no nullability annotation, unlike message and error.
     */
    void onSuccess(@NotNull String message, T value);
    void onError(@NotNull Throwable error);

}
