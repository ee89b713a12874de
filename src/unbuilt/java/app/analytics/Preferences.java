/*
 * Key-value preference access: typed reads fall back to a caller default, contains checks a key,
 * putLong2 stores one.
 */
package app.analytics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Preferences {


    @Nullable
    String getString(@NotNull String key, @Nullable String defValue);

    boolean contains(@NotNull String key);

    long getLong(@NotNull String key, long defValue);

    void putLong2(@NotNull String key, long value);
}
