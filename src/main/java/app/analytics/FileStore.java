package app.analytics;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public interface FileStore {


    void readObjectAsync(@NotNull File cacheDir, @NotNull String filename, @NotNull ObjectReadListener listener);

    void deleteAsync(@NotNull File cacheDir, @NotNull String filename, @NotNull FileDeleteListener listener);

    /**
     * The existence outcome is a boolean plus a nullable message, not a Throwable.
     */
    void existsAsync(@NotNull File cacheDir, @NotNull String filename, @NotNull FileCheckListener listener);

    void copy(@NotNull File cacheDir, @NotNull File dest, boolean delete, @NotNull FileCopyListener<Object> listener);

    void write(@NotNull Object obj, @NotNull File cacheDir, @NotNull String filename, @NotNull FileWriteListener listener);

    boolean exists(@NotNull File cacheDir, @NotNull String filename);
    @NotNull
    Object read(@NotNull File cacheDir, @NotNull String filename) throws IOException;
}
