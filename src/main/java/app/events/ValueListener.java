/*
 * Callback receiving one value of type T through onValue.
 */
package app.events;

import java.util.EventListener;

public interface ValueListener<T> extends EventListener {
    void onValue(T result);
}
