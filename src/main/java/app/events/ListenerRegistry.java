/*
 * Keeps listeners in registration order and calls each with a value; adding and notifying both
 * lock the list, so an add waits while a notification runs.
 */
package app.events;

import java.util.ArrayList;

public class ListenerRegistry<T> {

    private final ArrayList<ValueListener<T>> listeners = new ArrayList<>();

    public void addListener(ValueListener<T> listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }

    }


    protected void notifyListeners(T result) {
        synchronized (listeners) {
            for (ValueListener<T> listener : listeners) {
                listener.onValue(result);
            }
        }
    }

}
