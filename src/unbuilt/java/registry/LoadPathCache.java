/*
 * Caches load paths per data, resource and transcode class triple in a map guarded by
 * synchronizing on it. When put is given null it stores a shared marker instead. A caller can then
 * tell a triple known to have no path, where isEmpty is true, from one never stored, where get
 * returns null.
 */
package registry;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import transcode.UnitTranscoder;
import util.ClassKey;

/**
 * Caches resource load paths by data, resource and transcode class.
 *
 * <p>A missing path is stored as an empty marker path.
 */
public class LoadPathCache {
  /**
   * Marker for a known-missing path; isEmpty compares against it with equals.
   */
  private static final LoadPath<?, ?, ?> EMPTY_PATH =
      new LoadPath<>(
          Object.class, Object.class, Object.class,
          Collections.singletonList(
              new DecodePath<>(Object.class, Object.class, Object.class,
                  Collections.emptyList(),
                  new UnitTranscoder<>(), null)),
          null);

  private final ArrayMap<ClassKey, LoadPath<?, ?, ?>> cache = new ArrayMap<>();
  private final AtomicReference<ClassKey> lastKey = new AtomicReference<>();

  // Reuses the key released by the last lookup, if any.
  private ClassKey getKey(
      Class<?> dataClass, Class<?> resourceClass, Class<?> transcodeClass) {
    // Taking the pooled key and leaving null means two concurrent lookups never set the same key
    // object; the second one allocates its own.
    ClassKey key = lastKey.getAndSet(null);
    if (key == null) {
      key = new ClassKey();
    }
    key.set(dataClass, resourceClass, transcodeClass);
    return key;
  }

  @Nullable
  public <Data, TResource, Transcode> LoadPath<Data, TResource, Transcode> get(
      Class<Data> dataClass, Class<TResource> resourceClass, Class<Transcode> transcodeClass) {
    ClassKey key = getKey(dataClass, resourceClass, transcodeClass);
    LoadPath<Data, TResource, Transcode> result;
    synchronized (cache) {
      @SuppressWarnings("unchecked")
      LoadPath<Data, TResource, Transcode> tmp = (LoadPath<Data, TResource, Transcode>) cache.get(key);
      result = tmp;
    }

    // Hands the key back for the next lookup only after the map read is done.
    lastKey.set(key);

    return result;
  }

  public boolean isEmpty(@Nullable LoadPath<?, ?, ?> path) {
    return EMPTY_PATH.equals(path);
  }

  public void put(
      Class<?> dataClass,
      Class<?> resourceClass,
      Class<?> transcodeClass,
      @Nullable LoadPath<?, ?, ?> path) {
    synchronized (cache) {
      // A fresh key is stored because the pooled one is re-set by later lookups, which would
      // change the key of this entry.
      cache.put(
          new ClassKey(dataClass, resourceClass, transcodeClass),
          path == null ? EMPTY_PATH : path);
    }
  }
}
