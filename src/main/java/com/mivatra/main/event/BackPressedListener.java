/*
 * A single-method hook for back presses that returns a boolean.
 */
package com.mivatra.main.event;

public interface BackPressedListener {
	boolean onBack();
}
