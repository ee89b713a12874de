/*
 * Collects serialized events in one shared text buffer, each followed by a comma, and keeps a
 * count under the same lock.
 */
package app.events2;

import com.inmobi.commons.internal.Log;

public class EventQueue {
    private StringBuffer buffer;
    private long counter;

    public EventQueue() {
        buffer = new StringBuffer();
        counter = 0;
    }

    long getCount() {
        return counter;
    }

    public String readBuffer() {
        Log.d("[InMobi]-4.5.2", "Reading from queue");
        synchronized (buffer) {
            // Returns the entries as they stand, trailing comma included; reading does not clear
            // the buffer.
            return buffer.toString();
        }
    }

    public void enqueue(EventEntry e) {
        synchronized (buffer) {
            buffer.append(e.toString()).append(',');
            ++counter;
        }
    }

    public void clear() {
        Log.d("[InMobi]-4.5.2", "Resetting queue");
        synchronized (buffer) {
            buffer.setLength(0);
            counter = 0;
        }
    }
}
