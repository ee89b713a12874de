/*
 * Callback for an existence check, reporting a flag and an optional error message.
 */
package app.analytics;

import org.jetbrains.annotations.Nullable;

public interface FileCheckListener {
    void onResult(boolean exists, @Nullable String error);
}
