/*
 * Generic callback delivering either a value of type T or a non-null failure.
 */
package app.analytics;

import org.jetbrains.annotations.NotNull;

public interface TypedCallback<T> {

        void onSuccess(T  data);

        void onError(@NotNull Throwable error);
}
