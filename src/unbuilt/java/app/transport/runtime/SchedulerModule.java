/*
 * Supplies the SchedulerConfig binding, built from the wall-time clock by the SchedulerConfig.f
 * factory.
 */
package app.transport.runtime;

import com.google.android.datatransport.runtime.dagger.Module;
import com.google.android.datatransport.runtime.dagger.Provides;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.time.WallTime;

import time.Clock;

/**
 * Exposes API to determine the {@link SchedulerConfig}.
 *
 */
@Module
public abstract class SchedulerModule {

  @Provides
  static SchedulerConfig provideSchedulerConfig(@WallTime Clock clock) {
    return SchedulerConfig.f(clock);
  }
}
