package com.valvilio.tech.mobile.analytics;

import java.util.Collection;

/**
 * A closable queue of event payloads.
 * <p>
 * The main interface offered by a payload queue are these methods:
 * <ul>
 * <li>{@link EventPayloadQueue#add(Object)} - Add an item to the collection
 * <li>{@link EventPayloadQueue#remove(int)} - Drop a number of items from the collection
 * <li>{@link EventPayloadQueue#load(int)} - Take a number of items from the collection without dropping
 * them
 * <li>{@link EventPayloadQueue#size()} - Get the number of items in the collection
 * <li>{@link EventPayloadQueue#clear()} - Drop all items from the collection
 * <li>{@link EventPayloadQueue#closeDatabase()} - Closes the collection
 * </ul>
 *
 * @param <T> the type of object to be stored in the collection
 */
public interface EventPayloadQueue<T> {

    /**
     * Takes the first `count` items, without dropping them
     *
     * @param count the number of items to return
     * @return the first `count` items
     */
    Collection<T> load(int count);

    /**
     * Enqueues `item`.
     */
    void add(T item);

    /**
     * Drops `count` items from the collection
     *
     * @return whether items were dropped
     */
    boolean remove(int count);

    /**
     * Drops all items from the collection
     */
    void clear();

    /**
     * Gets the number of items currently in the collection
     *
     * @return the size of the collection
     */
    int size();

    /**
     * Closes the queue.
     */
    void closeDatabase();
}
