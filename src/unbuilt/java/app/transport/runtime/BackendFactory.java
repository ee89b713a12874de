/*
 * Builds a Backend for dependency injection. The four providers are kept at construction, and each
 * get() pulls one value from each provider and passes them to BackendModule.provideBackend. A null
 * result is rejected with an exception. create is a static shortcut to the constructor, and
 * proxyProvideBackend lets a caller pass the four values directly and skip the providers.
 */
package app.transport.runtime;

import provider.Provider;

import android.content.Context;

import scheduling.Backend;

import store.EventStore;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import time.Clock;

import di.Factory;

import di.Preconditions;

public final class BackendFactory implements Factory<Backend> {
  private final Provider<Context> contextProvider;

  private final Provider<EventStore> eventStoreProvider;

  private final Provider<SchedulerConfig> configProvider;

  private final Provider<Clock> monotonicClockProvider;

  public BackendFactory(
      Provider<Context> contextProvider,
      Provider<EventStore> eventStoreProvider,
      Provider<SchedulerConfig> configProvider,
      Provider<Clock> monotonicClockProvider) {
    this.contextProvider = contextProvider;
    this.eventStoreProvider = eventStoreProvider;
    this.configProvider = configProvider;
    this.monotonicClockProvider = monotonicClockProvider;
  }

  /**
   * Each call builds a fresh Backend, because provideBackend constructs a new BackendImpl every
   * time it is invoked.
   */
  @Override
  public Backend get() {
    return proxyProvideBackend(
        contextProvider.get(),
        eventStoreProvider.get(),
        configProvider.get(),
        monotonicClockProvider.get());
  }

  public static BackendFactory create(
      Provider<Context> contextProvider,
      Provider<EventStore> eventStoreProvider,
      Provider<SchedulerConfig> configProvider,
      Provider<Clock> monotonicClockProvider) {
    return new BackendFactory(contextProvider, eventStoreProvider, configProvider, monotonicClockProvider);
  }

  /**
   * Preconditions.checkNotNull turns a null from the module method into an exception carrying the
   * given message, so callers never receive null.
   */
  public static Backend proxyProvideBackend(
      Context applicationContext, EventStore eventStore, SchedulerConfig config, Clock monotonicClock) {
    return Preconditions.checkNotNull(
        BackendModule.provideBackend(applicationContext, eventStore, config, monotonicClock),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
