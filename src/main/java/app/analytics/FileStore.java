/*
 * Declares file operations addressed by a parent directory plus a filename. Most operations report
 * through listeners; exists and read are direct synchronous forms.
 */
package app.analytics;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public interface FileStore {


    void readObjectAsync(@NotNull File parentDirectory, @NotNull String filename, @NotNull ObjectReadListener listener);

    void deleteAsync(@NotNull File parentDirectory, @NotNull String filename, @NotNull FileDeleteListener listener);

    /**
     * The existence outcome is a boolean plus a nullable message, not a Throwable.
     */
    void existsAsync(@NotNull File parentDirectory, @NotNull String filename, @NotNull FileCheckListener listener);

    /**
     * The outcome goes to a listener parameterized on Object, so callers receive an untyped
     * result.
     */
    void copy(@NotNull File srcFile, @NotNull File destFile, boolean deleteSrc, @NotNull FileCopyListener<Object> listener);

    void write(@NotNull Object obj, @NotNull File parentDirectory, @NotNull String filename, @NotNull FileWriteListener listener);

    boolean exists(@NotNull File parentDirectory, @NotNull String filename);
    /**
     * Unlike the listener-based reads, failure surfaces as a thrown IOException, and the result is
     * declared non-null.
     */
    @NotNull
    Object read(@NotNull File parentDirectory, @NotNull String filename) throws IOException;
}
