/*
 * Supplies the int that each EventEntry records as its "t" field.
 */
package app.events2;

public interface ValueSource {
    int getValue();
}
