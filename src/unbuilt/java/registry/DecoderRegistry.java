package registry;

import androidx.annotation.NonNull;

import codec.Decoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Contains an ordered by priority list of decoders to use when decoding an object of some class
 * into some list of registered resource classes.
 */
public class DecoderRegistry {
  /**
   * keys holds the bucket priority order; entries holds each bucket's decoders in the order they
   * were added.
   */
  private final List<String> keys = new ArrayList<>();
  private final Map<String, List<DecoderEntry<?, ?>>> entries = new HashMap<>();

  @NonNull
  private synchronized List<DecoderEntry<?, ?>> getOrCreateEntries(@NonNull String bucket) {
    if (!keys.contains(bucket)) {
      // Unknown buckets are appended to the priority order.
      keys.add(bucket);
    }

    List<DecoderEntry<?, ?>> decoderEntries = entries.get(bucket);
    if (decoderEntries == null) {
      decoderEntries = new ArrayList<>();
      entries.put(bucket, decoderEntries);
    }
    return decoderEntries;
  }

  /**
   * Adds the given decoder for both {@code dataClass} and {@code resourceClass} to the end
   * of the given bucket.
   *
   * @param dataClass The class of data that can
   *                  be decoded.
   * @param decoder The decoder.
   */
  public synchronized <T, R> void add(
      @NonNull String bucket,
      @NonNull Decoder<T, R> decoder,
      @NonNull Class<T> dataClass,
      @NonNull Class<R> resourceClass) {
    // Within a bucket, decoders keep insertion order. Adding the same decoder twice makes
    // getDecoders return it twice.
    getOrCreateEntries(bucket).add(new DecoderEntry<>(dataClass, resourceClass, decoder));
  }

  /**
   * Returns all {@link Decoder}s capable of outputting {@code resourceClass} from
   * {@code dataClass}.
   *
   * @param dataClass The class of data that can be decoded.
   * @param resourceClass The class of resource that can be decoded.
   * @param <T> The type of data that can be decoded.
   * @param <R> The type of resource that can be decoded.
   */
  @SuppressWarnings("unchecked")
  @NonNull
  public synchronized <T, R> List<Decoder<T, R>> getDecoders(
      @NonNull Class<T> dataClass, @NonNull Class<R> resourceClass) {
    List<Decoder<T, R>> result = new ArrayList<>();
    // Buckets are walked in keys order, so decoders from earlier buckets come first in the result.
    for (String bucket : keys) {
      List<DecoderEntry<?, ?>> entries = this.entries.get(bucket);
      // A bucket named only through reorder has no entries yet.
      if (entries == null) {
        continue;
      }

      for (DecoderEntry<?, ?> entry : entries) {
        if (entry.handles(dataClass, resourceClass)) {
          result.add((Decoder<T, R>) entry.decoder);
        }
      }
    }
    return result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public synchronized <T, R> List<Class<R>> getResourceClasses(
      @NonNull Class<T> dataClass, @NonNull Class<R> resourceClass) {
    List<Class<R>> result = new ArrayList<>();
    for (String bucket : keys) {
      List<DecoderEntry<?, ?>> entries = this.entries.get(bucket);
      if (entries == null) {
        continue;
      }

      for (DecoderEntry<?, ?> entry : entries) {
        // Each resource class appears once, at the position of its first matching entry.
        if (entry.handles(dataClass, resourceClass)
            && !result.contains(entry.resourceClass)) {
          result.add((Class<R>) entry.resourceClass);
        }
      }
    }
    return result;
  }

  /**
   * Reorders the decoder buckets stored in this registry.
   */
  public synchronized void reorder(@NonNull List<String> bucketPriorityList) {
    // Buckets of the given list come first, in its order; other known buckets follow.
    List<String> previousKeys = new ArrayList<>(keys);
    keys.clear();
    for (String bucket : bucketPriorityList) {
      // Buckets listed here are kept even if nothing is registered under them yet.
      keys.add(bucket);
    }
    for (String bucket : previousKeys) {
      if (!bucketPriorityList.contains(bucket)) {
        keys.add(bucket);
      }
    }
  }

  private static class DecoderEntry<T, R> {
    private final Class<T> dataClass;
    @NonNull final Class<R> resourceClass;
    final Decoder<T, R> decoder;

    public DecoderEntry(
        @NonNull Class<T> dataClass, @NonNull Class<R> resourceClass, Decoder<T, R> decoder) {
      this.dataClass = dataClass;
      this.resourceClass = resourceClass;
      this.decoder = decoder;
    }

    public boolean handles(
        @NonNull Class<?> requestedDataClass, @NonNull Class<?> requestedResourceClass) {
      // The entry's data class must be the requested one or a supertype, and its resource class
      // the requested one or a subtype. For example, an Object-to-String entry matches String data
      // with CharSequence resources.
      if (dataClass.isAssignableFrom(requestedDataClass)) {
        return requestedResourceClass.isAssignableFrom(resourceClass);
      } else {
        return false;
      }
    }
  }
}
