package registry;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import codec.Encoder;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains a list of {@link Encoder}s mapped to classes.
 */
public class EncoderRegistry {
  private final List<EncoderEntry<?>> encoders = new ArrayList<>();

  /**
   * Appends the given {@link Encoder} for data of the given class.
   *
   * @param dataClass The class that the given {@link Encoder} is capable of writing.
   * @param encoder The encoder to cache.
   * @param <Z> The type of the data we want to be able to encode.
   */
  public synchronized <Z> void add(@NonNull Class<Z> dataClass, @NonNull Encoder<Z> encoder) {
    // New entries go last, so an encoder added later for an overlapping class is returned only
    // when no earlier entry handles the request.
    encoders.add(new EncoderEntry<>(dataClass, encoder));
  }

  /**
   * Returns the {@link Encoder} for the given class, or null if no {@link Encoder}
   * has been previously registered.
   *
   * @param dataClass The class the previously registered {@link Encoder} can write.
   * @param <Z> The type of the data we want to be able to encode.
   */
  @SuppressWarnings("unchecked")
  @Nullable
  public synchronized <Z> Encoder<Z> get(@NonNull Class<Z> dataClass) {
    int size = encoders.size();
    // First match wins. An entry for a supertype added before one for a subclass hides it, for
    // example Object before String.
    for (int i = 0; i < size; i++) {
      EncoderEntry<?> entry = encoders.get(i);
      if (entry.handles(dataClass)) {
        return (Encoder<Z>) entry.encoder;
      }
    }
    return null;
  }

  private static final class EncoderEntry<T> {
    private final Class<T> dataClass;
    final Encoder<T> encoder;

    EncoderEntry(@NonNull Class<T> dataClass, @NonNull Encoder<T> encoder) {
      this.dataClass = dataClass;
      this.encoder = encoder;
    }

    boolean handles(@NonNull Class<?> dataClass) {
      // Matches the registered class or any subclass of it.
      return this.dataClass.isAssignableFrom(dataClass);
    }
  }
}
