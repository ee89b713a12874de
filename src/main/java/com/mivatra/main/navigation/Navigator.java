/*
 * Routes screen requests to the registered INavigationCallbacks and holds one pending push
 * notification target until it is shown. init stores the context and callbacks; the to overloads
 * forward a string resource id, resolving resource names through the context first.
 * setNotificationContentType records the target from a push intent's extras, and
 * toNotificationContent later replays any stored push bundle, tracks the open, navigates and
 * resets the pending state.
 */
package com.mivatra.main.navigation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mivatra.R;
import com.mivatra.main.PushReceiverContainer;
import com.mivatra.main.display.WebViewFragment;
import com.mivatra.main.util.AnalyticsUtil;
import com.mivatra.main.util.IntentUtil;
import com.mivatra.main.util.LogUtil;
import com.mivatra.main.value.TrackActionFunctionType;

public class Navigator {

	protected Context _context;
	protected INavigationCallbacks _callbacks;

	// push notification
	protected boolean _hasTempContent = false;
	protected int _tempContentType = R.string.main_content_top;  // トップ扱い
	protected String _tempContentUrl;

	private static Navigator _instance = null;

	/**
	 * The first call creates the instance, and the constructor registers it, so later calls return
	 * that same object.
	 */
	public static Navigator getInstance() {

		if (_instance == null) {
			return new Navigator();
		}

		return _instance;
	}

	private Navigator() {
		if (_instance == null) {
			_instance = this;
		}
	}

	public void init(Context context, INavigationCallbacks callbacks) {
		_context = context;
		_callbacks = callbacks;
		PushReceiverContainer.initNavigator();
	}

	public void to(int contentType) {
		if (_callbacks != null) {
			_callbacks.onNavigationSelected(contentType);
		}
	}

	public void to(int contentType, Object params) {
		if (_callbacks != null) {
			_callbacks.onNavigationSelected(contentType, params);
		}
	}

	public void to(int contentType, Object params, boolean isFromPush) {
		if (_callbacks != null) {
			_callbacks.onNavigationSelected(contentType, params, isFromPush);
		}
	}

	public void to(String contentType) {
		if (_context != null) {
			// getIdentifier looks the name up among string resources and gives 0 when none
			// matches; that 0 is still forwarded.
			int id = _context.getResources().getIdentifier(contentType, "string", _context.getPackageName());
			to(id);
		}
	}

	public void to(String contentType, Object params) {
		if (_context != null) {
			int id = _context.getResources().getIdentifier(contentType, "string", _context.getPackageName());
			to(id, params);
		}
	}

	public void toNotificationContent() {
		if (_context == null) {
			return;
		}

		// A stored push bundle is consumed once: it is cleared before being handed to IntentUtil
		// as intent extras.
		final Bundle bundle = PushReceiverContainer.getBundle();
		if (bundle != null) {
			PushReceiverContainer.setBundle(null);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			IntentUtil.getInstance().handleReceivedIntent(_context, intent);
		}

		// 指定された画面へ遷移します
		int contentType = getNotificationContentType();

		// 使用されたことをトラッキング
		AnalyticsUtil.getInstance().trackWithFunction(_context, contentType, TrackActionFunctionType.Push);

		// The top screen is the default, so navigation happens only for another target; state is
		// reset afterwards either way.
		if (contentType != R.string.main_content_top) {
			to(contentType, getNotificationContentUrl());
		}

		clearNotificationContentType();
	}

	public void setNotificationContentType(Context context, Intent intent) {
		try {
			final Bundle extras = intent.getExtras();
			// Extra "n" names a string resource for the target screen, and the optional "u" holds
			// a URL passed on as WebViewFragment data.
			if (extras == null || !extras.containsKey("n")) {
				return;
			}

			final String contentType = extras.getString("n");
			if (contentType == null) {
				return;
			}
			LogUtil.logWarning("main","** CONTENT : " + contentType);
			_hasTempContent = true;
			_tempContentType = context.getResources().getIdentifier(contentType, "string", context.getPackageName());
			_tempContentUrl = intent.getExtras().getString("u", null);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getNotificationContentType() {
		return _tempContentType;
	}

	public WebViewFragment.BundleData getNotificationContentUrl() {
		if (_tempContentUrl == null) {
			return null;
		}

		WebViewFragment.BundleData b = new WebViewFragment.BundleData();
		b.url = _tempContentUrl;
		return b;
	}

	public void clearNotificationContentType() {
		_tempContentType = R.string.main_content_top;  // トップ扱い
		_tempContentUrl = null;
		_hasTempContent = false;
	}
}
