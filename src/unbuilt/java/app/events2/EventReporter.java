/*
 * Collects events into a queue and passes them to a sender, which sends on a background thread
 * once enough is pending or the send interval has passed. The reporter and its sender share one
 * settings object, which setSettings replaces.
 */
package app.events2;

public class EventReporter {
    private MetricSettings settings;
    private EventSender sender;
    private EventQueue queue;
    private Integer counter;
    private final Object counterLock = new Object();

    public EventReporter(int sourceId, String endpoint){
        settings = new MetricSettings();
        // Starts one below Integer.MAX_VALUE, so the first isCountReached call reaches any int
        // sample rate, returns true and resets the count to 0.
        counter = 0x7FFFFFFE;
        sender = null;

        queue = new EventQueue();
        sender = new EventSender(sourceId, endpoint, queue, settings);
    }

    public EventReporter(int sourceId, String endpoint, EventSender.SenderFactory factory){
        settings = new MetricSettings();
        counter = 0x7FFFFFFE;
        sender = null;

        queue = new EventQueue();
        sender = new EventSender(sourceId, endpoint, queue, settings, factory);
    }

    public void track(EventEntry e) {
        sender.prepare();
        queue.enqueue(e);

        long size = queue.getCount();
        // Once the queue holds at least the maximum size, its contents are flushed into the
        // sender.
        if(size >= settings.getMaxQueueSize()) {
            sender.flushQueue();
        }

        // Send when enough is pending or the send interval has passed
        if(sender.getPendingCount() >= settings.getMaxPending() ||
                sender.getLastSentTime() + settings.getSendInterval() <=
                        System.currentTimeMillis() / 1000L) {
             // Times are in seconds: with a last send at 1000 and an interval of 60, a send starts
             // at 1060 or later.
             new Thread(new Runnable() {
                    @Override
                    public void run() {
                        sender.send();
                    }
            }).start();
        }
    }

    public void setSettings(MetricSettings ms) {
        if (ms == null ) return;

        settings = ms;
        // The sender's field is set as well, so both use the new values; a null argument keeps the
        // old ones.
        sender.settings = ms;
    }

    public boolean isCountReached(){
        synchronized (counterLock){
            counter += 1;
            if (counter >= settings.getSampleRate()) {
                counter = 0;
                return true;
            }
        }

        return false;
    }

    @Override
    protected void finalize() throws Throwable {
        sender.release();
        super.finalize();
    }
}
