/*
 * Dagger module providing two TimeClock bindings told apart by the @WallTime and @Monotonic
 * qualifiers; each provider call returns a new clock instance.
 */
package app.time;

import com.google.android.datatransport.runtime.dagger.Module;
import com.google.android.datatransport.runtime.dagger.Provides;
import com.google.android.datatransport.runtime.time.Monotonic;
import com.google.android.datatransport.runtime.time.WallTime;

/**
 * Provides the wall-time and the monotonic {@link TimeClock}.
 */
@Module
public abstract class TimeModule {

  @WallTime
  @Provides
  static TimeClock wallTimeClock() {
    return new WallTimeClock();
  }

  @Monotonic
  @Provides
  static TimeClock monotonicClock() {
    return new MonotonicTimeClock();
  }
}
