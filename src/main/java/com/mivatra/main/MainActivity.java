/*
 * Serves as the app's main screen: onCreate shows a splash unless ignoreSplash was called earlier,
 * sets up the content, navigation, ad and push singletons, records a first-launch install date,
 * routes any notification extras in the launch intent, and puts a TopFragment in R.id.container.
 * Navigation requests come through the onNavigationSelected overloads. The two shorter overloads
 * delegate to the three-argument form, which dispatches by content string resource id to a
 * dedicated handler, an activity, a fragment or an external URL via ContentNavigator. onNewIntent
 * repeats the routing for intents delivered to the running activity. Both entry points also look
 * for a Firebase Dynamic Link carrying a ticket_id.
 */
package com.mivatra.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.mivatra.R;
import com.mivatra.main.admanager.adbanner.AdBannerManager;
import com.mivatra.main.admanager.adinterstitial.MAInterstitial;
import com.mivatra.main.content.top.TopFragment;
import com.mivatra.main.coupon.identifier.CPIDGenerator;
import com.mivatra.main.display.IToolbarScrollable;
import com.mivatra.main.display.ModalActivity;
import com.mivatra.main.display.SplashDialog;
import com.mivatra.main.model.push.PushModel;
import com.mivatra.main.model.user.UserModel;
import com.mivatra.main.navigation.ContentNavigator;
import com.mivatra.main.navigation.INavigationCallbacks;
import com.mivatra.main.navigation.Navigator;
import com.mivatra.main.util.AnalyticsUtil;
import com.mivatra.main.util.ApiEndpoints;
import com.mivatra.main.util.IntentUtil;
import com.mivatra.main.util.LogUtil;
import com.mivatra.main.util.ReferralTracker;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.valvilio.tech.mobile.inappmessaging.runtime.InAppMessaging;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class MainActivity extends BaseActivity implements INavigationCallbacks, IToolbarScrollable {
	 protected Toolbar _toolbar;
	/**
	 * Offset shared by both scroll callbacks: one moves the content down by it while the toolbar
	 * returns to 0, and the other does the reverse.
	 */
	protected int _toolbarHeight;
	/**
	 * Static, so it outlives any single activity instance. Once ignoreSplash clears it, every
	 * later onCreate in the same process skips the splash.
	 */
	private static boolean _openSplash = true;

	/**
	 * Kept so that onActivityResult and onNewIntent can set flags on the fragment created in
	 * onCreate. A new one is made on each onCreate.
	 */
	private TopFragment _topFragment;
	String registrationId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.logDebugWithTag("DEBUG\u00a0MainActivity", "onCreate()");
		if (_openSplash) {
			SplashDialog.show(getSupportFragmentManager());
		}
		setContentView(R.layout.main_activity);

		ContentManager.setContext(this);
		Navigator.getInstance().init(this, this);

		MAInterstitial.initializeInterstitial(this);
		PushModel.getInstance().init(this);

		SharedPreferences pref = getSharedPreferences("preference", Context.MODE_PRIVATE);
		// getInt falls back to 0 when the key is absent, so 0 means no first-launch record yet.
		// The block then writes 1 and today's date, so later launches reuse the stored value.
		int isInstalled = pref.getInt("installed", 0);
		String installdate = pref.getString("installdate", "");

		if (isInstalled == 0) {
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("installed", 1);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
			installdate = sdf.format(new Date());
			editor.putString("installdate", installdate);
			// commit blocks until the write is saved. On the next launch isInstalled reads 1 and
			// this date is read back instead of being recomputed.
			editor.commit();
		}

		// Gets the date written above on the first launch, or the stored one afterwards. It is the
		// empty default only if installed exists without installdate.
		ReferralTracker.getInstance().setInstallDate(installdate);

		_initActionBar();
		_registerMobileOrderReceiver();
		IntentUtil.getInstance().handleReceivedIntent(this, getIntent());

		// Notification extras are read after IntentUtil has handled the same launch intent;
		// transitionNotification decides whether they lead anywhere.
		Intent intent = getIntent();
		String notif_sel = intent.getStringExtra("notification_selector");
		String notif_url = intent.getStringExtra("notification_url");
		String coupon_code = intent.getStringExtra("coupon_code");
		String openUrlKey = intent.getStringExtra("open_url_key");
		String openUrlTitle = intent.getStringExtra("open_url_title");

		transitionNotification(notif_sel, notif_url, coupon_code, openUrlKey, openUrlTitle);

		// The flags are set before the replace transaction commits, so they are in place when the
		// fragment attaches. A successful login result later clears isStartUp.
		TopFragment.enableLaunchEvent = true;
		_topFragment = new TopFragment();
		_topFragment.isStartUp = true;
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.container, _topFragment).commit();

		getWindow().setStatusBarColor(getColor(R.color.colorPrimary));

		//FirebaseDynamicLinks
		receiveTicket(getIntent());
	}


	//ticket受け取り
	private void receiveTicket(Intent intent) {
		// getDynamicLink resolves asynchronously. The listener is bound to this activity, so it is
		// dropped when the activity stops. It returns quietly when there is no link data, no link
		// URI or no ticket_id parameter.
		FirebaseDynamicLinks.getInstance()
				.getDynamicLink(intent)
				.addOnSuccessListener(this, pendingDynamicLinkData -> {
					if (pendingDynamicLinkData == null) {
						return;
					}

					Uri link = pendingDynamicLinkData.getLink();
					if (link == null) {
						return;
					}

					String ticketId = link.getQueryParameter("ticket_id");
					if (ticketId == null) {
						return;
					}

					String url = ticketId;
					// The ticket_id value is passed as the url argument, with an empty title.
					ContentNavigator.getInstance()
							.startContentWithTitle(this, R.string.selector_ticketReceiverSso, url, "");
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		LogUtil.logDebugWithTag("DEBUG\u00a0MainActivity", "onActivityResult() requestCode:" + requestCode + ", resultCode:" + resultCode);
		// ログイン画面からの戻り
		if (requestCode == 1) {

			//成功
			if (resultCode == RESULT_OK) {
				// Request code 1 comes from _openSelectLogin for visitor users. A successful login
				// marks the top fragment for a login refresh and ends its startup state.
				_topFragment.loginRefreshPending = true;
				_topFragment.isStartUp = false;
			}
			// キャンセルで終了
			else if (SelectLoginActivity.loginCancelled){
				// Any other result closes the main screen only when SelectLoginActivity's static
				// cancel flag is set; otherwise the result is ignored.
				finish();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so in-app messages can only use this
		// activity while it is in the foreground.
		InAppMessaging.instance().registerMessageDisplayActivity(this);
		//ad
		_initAds();
		AdBannerManager.onResume();
		_initToolbarMenu();
		BaseFragment.footerHightlightReset();
		Navigator.getInstance().toNotificationContent();

		AnalyticsUtil.getInstance().trackResume(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		InAppMessaging.instance().unregisterMessageDisplayActivity();
		AdBannerManager.onPause();

		AnalyticsUtil.getInstance().trackPause(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LogUtil.logDebugWithTag("UUID",CPIDGenerator.getIdentifier(this));
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.logDebugWithTag("DEBUG\u00a0MainActivity", "onDestroy()");
		// フッターのアイコン画像をキャッシュ画像からクリアする
		Picasso.get().invalidate("https://assets.example/top_menu/r_logo/rakuten_tv.png");
		Picasso.get().invalidate("https://assets.example/top_menu/r_logo/rakuten_fm.png");
		Picasso.get().invalidate("https://assets.example/top_menu/r_logo/viber.png");
		Picasso.get().invalidate("https://assets.example/top_menu/r_logo/rpoint.png");
		Picasso.get().invalidate("https://assets.example/top_menu/r_logo/discover.png");

		AdBannerManager.onDestory();
		_unregisterMobileOrderReceiver();
		LogUtil.logDebugWithTag("MainActivity", "onDestroy start");
		AdBannerManager.onDestory();
		_unregisterMobileOrderReceiver();
		LogUtil.logDebugWithTag("MainActivity", "onDestroy end");
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Any exception from starting the activity is caught and printed, for example when no
		// activity matches. Callers such as _openSelectLogin never see it.
		try {
			super.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNavigationSelected(int content, Object data, boolean isPushHistory) {

		// Content ids are string resource ids, so 0 or below means no content was given.
		if (content <= 0) {
			LogUtil.logWarning("main", "--------------------- null content type @MainActivity.onNavigationSelected");
			return;
		}
		LogUtil.logWarning("main", "****** content -> :" + getString(content));

		AnalyticsUtil.getInstance().trackOpen(this, content);

		SparseArray<String> sparseArray = new SparseArray<String>() {{
			put(R.string.main_content_news, "EAGLESNEWS");
			put(R.string.main_content_broadcast, "EAGLESTV");
			put(R.string.main_content_rakuten_tv, "RAKUTENTV");
			put(R.string.main_content_radio, "EAGLESRADIO");
			put(R.string.main_content_prospect, "MatchForecast");
			put(R.string.main_content_mobileorder, "MobileOrder");
			put(R.string.main_content_bg_navi, "UricoCall");
			put(R.string.main_content_photo, "EaglesPhoto");
			put(R.string.main_content_boat_race, "BoatRace");
			put(R.string.main_content_ticket, "Ticket");
			put(R.string.main_content_goods, "Goods");
			put(R.string.main_content_map, "StadiumMap");
			put(R.string.main_content_gourmet, "Gourmet");
			put(R.string.main_content_event_info, "Event");
			put(R.string.main_content_comic, "Manga");
			put(R.string.main_content_coupon, "Coupon");
			put(R.string.main_content_pocket_guide, "PocketGuide");
		}};

		// The after-coupon id is folded into the coupon id before dispatch, so both reach the same
		// branch.
		if (content == R.string.main_content_coupon_after) {
			content = R.string.main_content_coupon;
		}

		if (content == R.string.main_content_term) {
			HashMap<String, String> properties = new HashMap<>();
			properties.put("UserId", CPIDGenerator.getIdentifier(this));
		}


		// Four ids have dedicated handlers and are checked first. Any other id is looked up in
		// ContentManager in a fixed order: activity class, then fragment class, then external URL.
		// The first one found wins, so an id with both an activity and a fragment class opens the
		// activity.
		if (content == R.string.main_content_bg_navi) {
			_openBgNavi();
		} else if (content == R.string.main_content_official_site) {
			_openOfficialSite();
		} else if (content == R.string.main_content_rakuten_tv) {
			openRakutenTv();
		} else if (content == R.string.main_content_select_login){
			_openSelectLogin(data);
		}

		else if (ContentManager.getActivityClass(content) != null) {
			// The broadcast content is not opened below API level 17; a toast is shown instead.
			if (content == R.string.main_content_broadcast && Build.VERSION.SDK_INT < 17) {
				Toast.makeText(this, getString(content) + "はAndroid 4.2以上でお楽しみいただけます", Toast.LENGTH_LONG).show();
			} else {
				ContentNavigator.getInstance().navigateToActivity(this, content, data);
			}
		} else if (ContentManager.getFragmentClass(content) != null) {
			// Only this fragment branch uses isPushHistory; the other branches ignore it.
			ContentNavigator.getInstance().openContent(this, content, data, isPushHistory);
		} else {
			String url = ContentManager.getExternalUrl(content);
			if (url != null) {
				ContentNavigator.getInstance().openMarketOrUrl(this, content, url);
			} else {
				LogUtil.logWarning("main", "--------------------------------------");
				LogUtil.logWarning("main", "NULL ContentType : " + content);
				LogUtil.logWarning("main", "--------------------------------------");
			}
		}
	}

	@Override
	public void onNavigationSelected(int content, Object data) {
		// Passes isPushHistory as false; the one-argument form below also passes null data.
		onNavigationSelected(content, data, false);
	}

	@Override
	public void onNavigationSelected(int content) {
		onNavigationSelected(content, null, false);
	}

	@Override
	public void onToolbarScrollDown(View v) {
		// Returns without animating while no toolbar is set.
		if (_toolbar == null) {
			return;
		}
		// Both views animate together over 300 ms. Scrolling down slides v down by the toolbar
		// height and brings the toolbar back to 0. Scrolling up reverses this and moves the
		// toolbar above the top edge by its height.
		long duration = 300;
		v.animate().translationY(_toolbarHeight).setDuration(duration);
		_toolbar.animate().translationY(0).setDuration(duration);
	}

	@Override
	public void onToolbarScrollUp(View v) {
		if (_toolbar == null) {
			return;
		}
		long duration = 300;
		v.animate().translationY(0).setDuration(duration);
		_toolbar.animate().translationY(-_toolbarHeight).setDuration(duration);
	}

	/**
	 * Protected and empty, so it does nothing unless a subclass overrides it. The same holds for
	 * _initAds and _initToolbarMenu, which onResume calls.
	 */
	protected void _initActionBar() {

	}

	protected void _initAds() {
	}

	protected void _initToolbarMenu() {

	}

	// 起動時のインテントに含まれる通知情報から画面遷移する
	private void transitionNotification(String notif_sel, String notif_url, String coupon_code, String openUrlKey, String openUrlTitle) {
		// Only an open_url_key or a notification_selector triggers navigation, so a coupon_code
		// alone is ignored. When either key is present, the coupon list takes priority, then the
		// selector, then the URL with its title. For example, extras with coupon_code and
		// open_url_key open the coupon list, not the URL.
		if (openUrlKey == null && notif_sel == null) {
			return;//通知がなければなんもしない
		}

		if (coupon_code != null) {
			ContentNavigator.getInstance().startContentWithTitle(this, R.string.selector_coupon, getString(R.string.main_url_content_coupon), "クーポン一覧");
		} else if (notif_sel != null) {
			ContentNavigator.getInstance().startContentByKey(this, notif_sel);
		} else {
			ContentNavigator.getInstance().startContentWithTitle(this, R.string.selector_webviewB, openUrlKey, openUrlTitle);
		}
	}

	/**
	 * Called from onCreate, and its partner below from onDestroy; both are empty here.
	 */
	protected void _registerMobileOrderReceiver() {
	}

	protected void _unregisterMobileOrderReceiver() {
	}

	private void _openBgNavi() {
		// When the app is installed, its custom scheme is opened; otherwise the store page for its
		// package name is. A launch failure in either case is caught and printed.
		if (_isBgNaviInstall()) {
			LogUtil.logWarning("main", "MivaTra -> ballparknavi");
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("ballpark-navi://"));
			try {
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			LogUtil.logWarning("main", "open Google Play App!!");
			String pkg = getString(R.string.package_ballpark_navi);
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
			try {
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private boolean _isBgNaviInstall() {
		try {
			// getApplicationInfo throws NameNotFoundException for a package that is not installed;
			// the exception is caught and the method returns false.
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getString(R.string.package_ballpark_navi), PackageManager.GET_META_DATA);
			return ai != null;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return false;
	}

	/**
	 * Takes effect only if called before onCreate. Because the flag is static, it affects every
	 * later MainActivity instance in the process.
	 */
	public static void ignoreSplash() {
		_openSplash = false;
	}

	private void _openOfficialSite() {
		String url = ContentManager.getWebUrl(R.string.main_content_official_site);
		// No modal opens when ContentManager has no web URL for the official site.
		if (url == null) return;

		ContentNavigator.getInstance().openWebModal(this, url, getString(R.string.main_content_official_site), null);
	}

	private void openRakutenTv() {
		ContentNavigator.getInstance().openBrowser(this, "https://tv.valvilio.co.jp/pacificleague/?scid=wi_eo_plm&utm_medium=display&utm_source=eo&utm_campaign=plm");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtil.logDebugWithTag("DEBUG\u00a0MainActivity", "onNewIntent()");

		// Only users logged in by SSO or as a guest have these extras routed. For other users,
		// only the footer tab handling and the dynamic-link check below run.
		int loginType = UserModel.getInstance().getLoginType(getApplicationContext());
		if (loginType == R.string.main_login_ssoId || loginType == R.string.main_login_guestId) {
			BaseFragment.footerHightlightReset();
			String coupon_code = intent.getStringExtra("coupon_code");
			String op_url = intent.getStringExtra("op_url");

			//プッシュ通知のid取得
			String messageId = intent.getStringExtra("rid");
			if (messageId != null) {
				//プッシュ通知を既読にする
				UserModel.getInstance().setReadPush(getApplicationContext(), messageId);
			}


			// The order matches transitionNotification: coupon_code first, then custom-selector,
			// then op_url with op_url_title, then a data URI.
			String custom_selector = intent.getStringExtra("custom-selector");

			if (coupon_code != null) {
				ContentNavigator.getInstance().startContentWithTitle(this, R.string.selector_coupon, getString(R.string.main_url_content_coupon), "クーポン一覧");
			} else if (custom_selector != null) {
				ContentNavigator.getInstance().startContentByKey(this, custom_selector);
			} else if (op_url != null) {
				ContentNavigator.getInstance().startContentWithTitle(this, R.string.selector_webviewB, intent.getStringExtra("op_url"), intent.getStringExtra("op_url_title"));
			} else {
				String data = intent.getDataString();
				// Only a data string starting with the app's scheme is handled. If its url
				// parameter points to a page that is not an app page, the browser opens. A missing
				// url parameter also takes the in-app web view branch.
				if (data != null && data.startsWith(getString(R.string.scheme_rmp))) {
					LogUtil.logDebugWithTag("DEBUG\u00a0MainActivity", "onNewIntent() data:" + data);
					Uri uri = Uri.parse(data);
					String url = uri.getQueryParameter("url");

					// A page of another server opens in the browser, not in the app's web view.
					if (url != null && !ApiEndpoints.isAppPageUrl(url)) {
						ContentNavigator.getInstance().openBrowser(this, url);
					} else {
						ContentNavigator.getInstance().startContentWithTitle(this, R.string.selector_webviewB, url, "");
					}
				}
			}
		}

		// footerのタブ制御
		if (intent.hasExtra("click_top")) {
			// Selecting the top tab needs the fragment from onCreate. The data bundle is stored
			// only when click_top is present.
			if (_topFragment != null) {
				_topFragment.selectedTop();
				if (intent.hasExtra("data")) {
					_topFragment.startData = intent.getBundleExtra("data");
				}
			}
		}

		// Dynamic links are checked for every new intent, whatever the login type.
		receiveTicket(intent);
	}


	private void _openSelectLogin(Object data) {
		Intent intent = new Intent(this, SelectLoginActivity.class);
		intent.putExtra("ignoread", true);
		// data is cast to Bundle, so callers must pass a Bundle or null; any other type throws
		// ClassCastException here.
		intent.putExtra("data", (Bundle) data);
		// Only visitors start the login screen for a result, so only their return reaches
		// onActivityResult with request code 1.
		if (UserModel.getInstance().getLoginType(MainActivity.this) == R.string.main_login_visitor) {
			startActivityForResult(intent, 1);
		} else {
			startActivity(intent);
		}
	}

	private void setRegistrationID() {
	}

}
