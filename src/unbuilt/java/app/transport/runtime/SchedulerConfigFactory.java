/*
 * Builds a SchedulerConfig for injection from a wall-time Clock provider, delegating to
 * SchedulerModule.provideSchedulerConfig and rejecting a null result.
 */
package app.transport.runtime;

import provider.Provider;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import time.Clock;

import di.Factory;

import di.Preconditions;

public final class SchedulerConfigFactory implements Factory<SchedulerConfig> {
  private final Provider<Clock> wallTimeProvider;

  public SchedulerConfigFactory(Provider<Clock> wallTimeProvider) {
    this.wallTimeProvider = wallTimeProvider;
  }

  @Override
  public SchedulerConfig get() {
    // The clock is fetched from the provider again on each get() call.
    return proxyProvideSchedulerConfig(wallTimeProvider.get());
  }

  public static SchedulerConfigFactory create(Provider<Clock> wallTimeProvider) {
    return new SchedulerConfigFactory(wallTimeProvider);
  }

  /**
   * Static entry that skips the provider; Preconditions throws with the message if the module
   * returns null.
   */
  public static SchedulerConfig proxyProvideSchedulerConfig(Clock wallTime) {
    return Preconditions.checkNotNull(
        SchedulerModule.provideSchedulerConfig(wallTime),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
