package com.valvilio.tech.mobile.analytics;

import java.util.Collection;

/**
 * A closable queue of items.
 * <p>
 * The main interface offered by a closable queue are these methods:
 * <ul>
 * <li>{@link ClosableQueue#enqueue(Object)} - Add an item to the collection
 * <li>{@link ClosableQueue#takeAll()} - Take all items from the collection without dropping them
 * <li>{@link ClosableQueue#drop(int)} - Drop a number of items from the collection
 * <li>{@link ClosableQueue#take(int)} - Take a number of items from the collection without dropping
 * them
 * <li>{@link ClosableQueue#size()} - Get the number of items in the collection
 * <li>{@link ClosableQueue#close()} - Closes the collection
 * </ul>
 *
 * @param <T> the type of object to be stored in the collection
 */
interface ClosableQueue<T> {

    /**
     * Takes all items from the queue without dropping them
     *
     * @return all items
     */
    Collection<T> takeAll();

    /**
     * Takes the first `count` items, without dropping them
     *
     * @param count the number of items to return
     * @return the first `count` items
     */
    Collection<T> take(int count);

    /**
     * Enqueues `item`.
     */
    void enqueue(T item);

    /**
     * Drops `count` items from the collection
     *
     * @return whether items were dropped
     */
    boolean drop(int count);

    /**
     * Gets the number of items currently in the collection
     *
     * @return the size of the collection
     */
    int size();

    /**
     * Closes the queue.
     */
    void close();
}
