/*
 * Supplies the Backend binding for the injection graph as a BackendImpl built from the application
 * context, event store and scheduler config.
 */
package app.transport.runtime;

import android.content.Context;

import scheduling.Backend;
import scheduling.BackendImpl;

import store.EventStore;

import com.google.android.datatransport.runtime.dagger.Module;
import com.google.android.datatransport.runtime.dagger.Provides;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.time.Monotonic;

import time.Clock;

/**
 * Provides the {@link Backend} implementation.
 */
@Module
public abstract class BackendModule {

  @Provides
  static Backend provideBackend(
      Context applicationContext,
      EventStore eventStore,
      SchedulerConfig config,
      @Monotonic Clock monotonicClock) {
    return new BackendImpl(applicationContext, eventStore, config);
  }
}
