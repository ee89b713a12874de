/*
 * Receives screen selections from Navigator as a content type id, optionally with parameters and a
 * push flag.
 */
package com.mivatra.main.navigation;

public interface INavigationCallbacks {
	void onNavigationSelected(int contentType);
	void onNavigationSelected(int contentType, Object params);
	void onNavigationSelected(int contentType, Object params, boolean isFromPush);
}
