package app.analytics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ResponseParser <T>{


    private static final String ERROR_GENERIC = "1001 : Unspecified server error occurred.";
    private static final String ERROR_PARSING = "1002 : Data received from server is in incorrect format.";

    /**
     * Parses the raw string body to the object of type parameter T, and notifies the consumer of such action later.
     */
    public abstract void parseAsync(@Nullable String rawData, @NotNull TypedCallback<T> callback);

    // generic defaults to false
    @Nullable
    public final Throwable validate(@Nullable String rawData) {
        return validate(rawData, false);
    }
    /**
     * Returns the error rather than throwing it; null means rawData passed.
     */
    @Nullable
    public final Throwable validate(@Nullable String rawData,  boolean generic) {
        // Null or flagged input yields a Throwable; generic true picks the 1001 message, false
        // picks 1002.
        if (rawData == null || kotlin.text.StringsKt.isBlank(rawData)) {
            return (generic) ? new Throwable(ERROR_GENERIC) : new Throwable(ERROR_PARSING);
        } else {
            return null;
        }
    }
}
