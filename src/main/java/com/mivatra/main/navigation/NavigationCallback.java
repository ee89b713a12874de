/*
 * Contract for receiving a navigation event by type id, optionally with a payload object.
 */
package com.mivatra.main.navigation;

public interface NavigationCallback {
	public void navigateWithPayload(int navigationType, Object data);
	public void navigate(int navigationType);
}
