package app.analytics;

import org.jetbrains.annotations.NotNull;

public interface FileReadListener {
    /**
     * body is declared non-null; failures go to onError instead.
     */
    void onSuccess(@NotNull String body);
    void onError( @NotNull Throwable error);
}
