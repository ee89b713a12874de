/*
 * Dispatches events in two hops. dispatch hands the work to the executor, which looks up the
 * transport backend by name, has it decorate the event, and queues a persistence task on the work
 * scheduler. That task then stores the event and asks the backend to schedule delivery for the
 * context. The listener hears about a missing backend or any thrown exception. Otherwise it gets
 * onError(null) as soon as the task is queued, before the task has run.
 */
package app.transport.runtime;

import scheduling.Backend;

import sync.Scheduler;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import javax.inject.Inject;

import transport.TransportContext;
import transport.TransportRuntime;
import transport.EventInternal;

import backends.TransportBackend;
import backends.TransportBackendRegistry;

import listener.ResultListener;

import store.EventStore;

public class EventDispatcher implements Dispatcher {
    private static final Logger logger = Logger.getLogger(TransportRuntime.class.getName());

    private final Executor executor;
    private final TransportBackendRegistry backends;
    private final Backend backend;
    private final EventStore eventStore;
    private final Scheduler workScheduler;

    @Inject
    public EventDispatcher(
            Executor executor,
            TransportBackendRegistry backends,
            Backend backend,
            EventStore eventStore,
            Scheduler workScheduler) {
        this.executor = executor;
        this.backends = backends;
        this.backend = backend;
        this.eventStore = eventStore;
        this.workScheduler = workScheduler;
    }

    /**
     * Persisting comes first so the event is already in the store when the backend schedules work
     * for that context; the literal 1 is the second argument to schedule.
     */
    private Object persistAndSchedule(TransportContext transportContext, EventInternal eventInternal){
        eventStore.persist(transportContext, eventInternal);
        backend.schedule(transportContext, 1);
        return null;
    }

    private void scheduleDelivery( TransportContext transportContext, ResultListener resultListener, EventInternal eventInternal){
        try {
            final TransportBackend transportBackend = backends.get(transportContext.getBackendName());
            // An unregistered backend name ends dispatch here: the listener gets an
            // IllegalArgumentException and nothing is persisted or scheduled.
            if (transportBackend == null) {
                String errorMessage =
                        String.format("Transport backend '%s' is not registered", transportContext.getBackendName());
                logger.warning(errorMessage);
                resultListener.onError(new IllegalArgumentException(errorMessage));
                return;
            }
            // The decorated result, not the incoming event, is what the queued task persists.
            EventInternal eventInternal1 = transportBackend.decorate(eventInternal);
            this.workScheduler.schedule(
                    () -> persistAndSchedule(transportContext, eventInternal1));
            // A null error signals success to the listener; it fires once the task is queued, not
            // after persistence completes.
            resultListener.onError(null);
        }  catch (Exception e) {
            logger.warning("Error scheduling event " + e.getMessage());
            resultListener.onError(e);
        }
    }

    @Override
    public void dispatch(
            TransportContext transportContext,
            EventInternal eventInternal,
            ResultListener resultListener) {
        // Returns immediately; backend lookup, decoration and queuing all run later on the
        // executor.
        executor.execute(() -> scheduleDelivery(transportContext, resultListener, eventInternal)
        );
    }

}
