/*
 * Builds EventDispatcher instances for dependency injection. Five providers are stored, and each
 * get() pulls one value from each provider and passes them in order to newInstance, which calls
 * the constructor. create is a static shortcut to the constructor.
 */
package app.transport.runtime;

import sync.Scheduler;

import provider.Provider;

import scheduling.Backend;

import java.util.concurrent.Executor;

import di.Factory;

import backends.TransportBackendRegistry;

import store.EventStore;

public final class EventDispatcherFactory implements Factory<EventDispatcher> {
  private final Provider<Executor> executorProvider;

  private final Provider<TransportBackendRegistry> transportRegistryProvider;

  /**
   * Despite its name, this provider supplies the Backend, which fills EventDispatcher's backend
   * parameter.
   */
  private final Provider<Backend> eventStoreProvider;

  /**
   * Despite its name, this provider supplies the EventStore, which fills EventDispatcher's
   * eventStore parameter.
   */
  private final Provider<EventStore> clockProvider;

  private final Provider<Scheduler> workSchedulerProvider;

  public EventDispatcherFactory(
      Provider<Executor> executorProvider,
      Provider<TransportBackendRegistry> transportRegistryProvider,
      Provider<Backend> eventStoreProvider,
      Provider<EventStore> clockProvider,
      Provider<Scheduler> workSchedulerProvider) {
    this.executorProvider = executorProvider;
    this.transportRegistryProvider = transportRegistryProvider;
    this.eventStoreProvider = eventStoreProvider;
    this.clockProvider = clockProvider;
    this.workSchedulerProvider = workSchedulerProvider;
  }

  public static EventDispatcherFactory create(
      Provider<Executor> executorProvider,
      Provider<TransportBackendRegistry> transportRegistryProvider,
      Provider<Backend> eventStoreProvider,
      Provider<EventStore> clockProvider,
      Provider<Scheduler> workSchedulerProvider) {
    return new EventDispatcherFactory(
        executorProvider,
        transportRegistryProvider,
        eventStoreProvider,
        clockProvider,
        workSchedulerProvider);
  }

  public static EventDispatcher newInstance(
      Executor executor,
      TransportBackendRegistry transportRegistry,
      Backend eventStore,
      EventStore clock,
      Scheduler workScheduler) {
    // Arguments map by position: the Backend named eventStore becomes backend, and the EventStore
    // named clock becomes eventStore, so reordering here would swap them.
    return new EventDispatcher(
        executor, transportRegistry, eventStore, clock, workScheduler);
  }

  @Override
  public EventDispatcher get() {
    // Providers are queried on every call, so each get() constructs a new EventDispatcher.
    return newInstance(
        executorProvider.get(),
        transportRegistryProvider.get(),
        eventStoreProvider.get(),
        clockProvider.get(),
        workSchedulerProvider.get());
  }
}
