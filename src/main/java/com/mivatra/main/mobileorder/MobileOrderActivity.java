/*
 * Shows the mobile order site in a WebView with an ad banner, sending device headers to the order
 * host. setUp builds the layout, web view and banner, then picks the start URL from the launching
 * intent and loads it with headers from createHeaders. The web view client then closes the screen
 * on the finish suffix, hands mailto links to a mail app and reloads same-host links with fresh
 * headers. Back presses walk the web history before leaving.
 */
package com.mivatra.main.mobileorder;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.mivatra.R;
import com.mivatra.main.BaseActivity;
import com.mivatra.main.admanager.adbanner.AdBannerManager;
import com.mivatra.main.coupon.identifier.CPIDGenerator;
import com.mivatra.main.mobileorder.identifier.setting.MobileOrderSetting;
import com.mivatra.main.util.AnalyticsUtil;

import java.util.HashMap;
import java.util.Map;

public class MobileOrderActivity extends BaseActivity {

	RelativeLayout mContentView;
	FrameLayout mAdAreaLayout;

	WebView mWebView;
	String mDefaultUrl = "";
	String mOrderId;
	private String savedURL = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setUp();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// pauseTimers and resumeTimers act on every WebView in the process, so the timers pause
		// and restart with this activity.
		mWebView.resumeTimers();
		AdBannerManager.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mWebView.pauseTimers();
		AdBannerManager.onPause();
	}

	@Override
	public void onBackPressed() {
		// History is cleared on reaching the default URL, so from there Back leaves the activity.
		if (mWebView != null) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
				return;
			}
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		if (mWebView != null) {
			mWebView.stopLoading();
			// Timers are resumed before destroy because a process-wide pause would otherwise stay
			// in force for other web views.
			mWebView.resumeTimers();
			mWebView.setWebViewClient(null);
			mWebView.setWebChromeClient(null);
			mWebView.destroy();
			mWebView = null;
		}

		mAdAreaLayout = null;
		mContentView = null;

		super.onDestroy();
	}

	private void setUp() {

		setupContentView();

		initializeWebView();

		_initAds();

		_initFooter();
		// The "url" extra sets both the start URL and mDefaultUrl; an "option" extra becomes the
		// order id and switches the start page to the base URL plus "/OrderConfirm".
		String url = null;
		try {
			url = getIntent().getStringExtra("url");
			mDefaultUrl = url;
			if (getIntent().getStringExtra("option") != null) {
				mOrderId = getIntent().getStringExtra("option");
				url = getString(R.string.main_url_content_mobileorder) + "/OrderConfirm";
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Built before the fallback so any order id goes with this first load.
		final Map<String, String> headers = createHeaders();

		if (url == null) {
			url = getString(R.string.main_url_content_mobileorder);
		}

		loadWebView(url, headers);
	}

	private void initializeWebView() {
		WebView wb = (WebView) findViewById(R.id.moWebview);
		wb.setWebViewClient(new WebViewClient() {

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 終了用のURLが読み込まれたら、finishする
				if (url.endsWith(MobileOrderSetting.MO_BACK_SUFFIX)) {
					finish();
					return true;
				}
				// URLが「mailto:」から始まる場合は、メーラーを起動する
				if (url.startsWith("mailto:")) {
					final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					return true;
				}
				// The order headers go to the order site alone; the web view loads other pages itself.
				if (!Uri.parse(getString(R.string.main_url_content_mobileorder)).getHost().equals(Uri.parse(url).getHost())) {
					return false;
				}

				// 上記以外では通常どおりリクエストする
				final Map<String, String> headers = createHeaders();

				mWebView.loadUrl(url, headers);
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (url.equals(mDefaultUrl)) {
					view.clearHistory();
				}

				// Each URL is reported only when it differs from the last one finished, so a
				// reload of the same page counts once.
				if (!url.equals(savedURL)) {
					savedURL = url;
					AnalyticsUtil.getInstance().trackUrlState(url);
				}
			}
		});
		// JavaScriptの使用を許可する
		if (MobileOrderSetting.IS_USE_JAVASCRIPT) {
			wb.getSettings().setJavaScriptEnabled(true);
		}
		wb.setWebChromeClient(new WebChromeClient());
		mWebView = wb;

		// On API 21 and later, HTTPS pages never load HTTP subresources.
		if (Build.VERSION.SDK_INT >= 21) {
			mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
	}

	private void setupContentView() {
		setContentView(R.layout.mobileorder_activity_modal);
		mContentView = (RelativeLayout) findViewById(R.id.moView);
	}

	private Map<String, String> createHeaders() {
		final String uid = CPIDGenerator.getIdentifier(this);
		final Map<String, String> headers = new HashMap<>();

		// The order id is sent once: it is cleared after going into the first header map built.
		if (mOrderId != null) {
			headers.put(MobileOrderSetting.ORDER_ID, mOrderId);
			mOrderId = null;
		}
		headers.put(MobileOrderSetting.DEVICE_TOKEN_KEY, "");
		headers.put(MobileOrderSetting.DEVICE_UID_KEY, uid);
		headers.put(MobileOrderSetting.DEVICE_TYPE_KEY, "android");
		return headers;
	}

	private void loadWebView(final String url, final Map<String, String> headers) {
		mWebView.loadUrl(url, headers);
	}

	protected void _initAds() {
		final ViewGroup adLayout = (ViewGroup) findViewById(R.id.adLayout);

		View ad = AdBannerManager.getBanner(this, R.string.ad_value_order);
		adLayout.addView(ad);
	}

	private void _initFooter() {
	}
}
