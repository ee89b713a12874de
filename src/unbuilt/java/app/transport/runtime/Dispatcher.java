package app.transport.runtime;

import transport.TransportContext;
import transport.EventInternal;

import listener.ResultListener;

/** Contract to decide and implement how to send logging data to the transport layer. */
public interface Dispatcher {

  /**
   * Dispatch the given event for the given transport context and report the outcome to the
   * given {@code resultListener}.
   */
  void dispatch(
      TransportContext transportContext,
      EventInternal eventInternal,
      ResultListener resultListener);
}
