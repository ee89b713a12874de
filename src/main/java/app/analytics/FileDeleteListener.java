package app.analytics;

import org.jetbrains.annotations.NotNull;

public interface FileDeleteListener {
    /**
     * message is declared non-null; failures go to onError instead.
     */
    void onSuccess(@NotNull String message);
    void onError( @NotNull Throwable error);
}
