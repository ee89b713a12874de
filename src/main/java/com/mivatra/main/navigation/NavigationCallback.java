package com.mivatra.main.navigation;

/**
 * Receives data when a navigation completes, or only the type when it is cancelled.
 */
public interface NavigationCallback {
	public void onNavigate(int navigationType, Object data);
	public void onNavigateCancel(int navigationType);
}
