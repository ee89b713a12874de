/*
 * Routes taps and deep links to screens. Selection keys, read from string resources, are looked up
 * in a map of content names; each name then either posts an event through NavigationState, starts
 * NewMainActivity with a flag extra, opens ModalActivity or SsoActivity with a URL, or hands the
 * URL to another app. startContentById, startContentWithTitle and startContentByKey all lead into
 * selectContent, which can re-enter itself with a fixed key and a URL from ApiEndpoints. URLs
 * whose host is app.adjust.com or play.google.com skip the in-app modal and go to a plain VIEW
 * intent. The external-launch helpers catch and print exceptions rather than throwing them.
 */
package com.mivatra.main.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mivatra.MivaTraApplication;
import com.mivatra.main.ContentManager;
import com.mivatra.main.NewMainActivity;
import com.mivatra.main.SsoActivity;
import com.mivatra.main.display.ModalActivity;
import com.mivatra.main.display.WebViewBrowserFragment;
import com.mivatra.main.display.WebViewFragment;
import com.mivatra.main.mission.MissionActivity;
import com.mivatra.main.model.user.UserModel;
import com.mivatra.main.ticket.TicketLauncherActivity;
import com.mivatra.main.ticket.TicketReceiverActivity;
import com.mivatra.main.util.AnalyticsUtil;
import com.mivatra.main.util.ApiEndpoints;
import com.mivatra.main.util.AppHelper;
import com.mivatra.main.util.EventTracker;
import com.mivatra.main.util.LogUtil;
import com.mivatra.main.value.TrackActionType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import jp.co.valvilio.sdtd.user.R;

public class ContentNavigator {

	/**
	 * Same lazy singleton pattern as the model classes: the first constructed object is kept and
	 * returned by getInstance.
	 */
	private static ContentNavigator instance = null;

	private ContentNavigator() {
		if (instance == null) {
			instance = this;
		}
	}

	public static ContentNavigator getInstance() {
		return (instance != null) ? instance : new ContentNavigator();
	}

	/**
	 * Picks a URL string resource for an order label. Any label not listed, including null-free
	 * unknown text, gets the same resource as the first case. Only the url field of the returned
	 * BundleData is set.
	 */
	private static Object buildOrderBundle(Activity activity, String labelContent) {
		String url;

		switch (labelContent) {
			case "didTapMobileOrder:":
				url = activity.getString(2131886406);
				break;
			case "didTapGoodsOrder:":
				url = activity.getString(2131886401);
				break;
			case "didTapMapOrder:":
				url = activity.getString(2131886405);
				break;
			case "didTapDeliveryOrder:":
				url = activity.getString(2131886398);
				break;
			case "didTapGourmetOrder:":
				url = activity.getString(2131886402);
				break;
			default:
				url = activity.getString(2131886406);
				break;
		}

		WebViewFragment.BundleData data = new WebViewFragment.BundleData();
		data.url = url;
		return data;
	}

	/**
	 * SsoActivity receives the selector key, URL and title as the "selector", "url" and "title"
	 * extras.
	 */
	private void startSsoActivity(Activity activity, String labelContent, String url, String bundleTitle) {
		Intent intent = new Intent(activity, SsoActivity.class);
		intent.putExtra("selector", labelContent);
		intent.putExtra("url", url);
		intent.putExtra("title", bundleTitle);
		activity.startActivity(intent);
	}

	/**
	 * A null fragment is logged and ignored. Popping the whole back stack inclusively first makes
	 * the new fragment the only entry in the container, so Back does not return to earlier
	 * content.
	 */
	protected void replaceFragment(AppCompatActivity activity, Fragment fragment, int fragmentType) {
		if (fragment == null) {
			LogUtil.logWarning("main", "NULL Fragment type : " + fragmentType);
			return;
		}
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.container, fragment);
		fragmentTransaction.commit();
	}

	/**
	 * Every launch carries the user map under "data" and "ignoread" set to true. A BundleData
	 * contributes only its url, another Serializable goes under "option", and data that is not
	 * Serializable is dropped.
	 */
	protected void startActivityWithData(Context context, Class activityClass, Object data, boolean ignoreAdjustSession) {
		if (activityClass == null) {
			LogUtil.logWarning("main", "***** null class");
			return;
		}

		Intent intent = new Intent(context, activityClass);
		intent.putExtra("data", UserModel.getInstance().toMap(context));

		if (data != null) {
			if (data instanceof Serializable) {
				if (data instanceof WebViewFragment.BundleData) {
					// BundleData passes only its URL
					intent.putExtra("url", ((WebViewFragment.BundleData) data).url);
				} else {
					intent.putExtra("option", (Serializable) data);
				}
			}
		}
		intent.putExtra("ignoread", true);
		context.startActivity(intent);
	}

	/**
	 * ContentManager supplies the class for the type; a null class is logged and nothing starts.
	 */
	public void navigateToActivity(Context context, int activityType, Object data) {
		startActivityWithData(context, ContentManager.getActivityClass(activityType), data, true);
	}

	/**
	 * externalApp is a string resource holding the target package name. If no activity in that
	 * package can take the URL, startActivity throws and the URL falls back to openWithBestApp.
	 */
	public void launchExternalApp(Context context, int externalApp, String url) {
		String pkg = context.getString(externalApp);

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setPackage(pkg);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			openWithBestApp(context, url);
		}
	}

	/**
	 * data must be null or Serializable, since it is cast before it is put in the intent.
	 */
	public void openModalActivity(Activity activity, String url, String title, Object data) {

		// TextUtils.isEmpty covers null and "" before the URL is parsed. Store and attribution
		// links leave the app through the system VIEW handler instead of the modal.
		if (!TextUtils.isEmpty(url) && ("app.adjust.com".equals(Uri.parse(url).getHost()) || "play.google.com".equals(Uri.parse(url).getHost()))) {
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setData(Uri.parse(url));
			activity.startActivity(intent);
			return;
		}

		Intent intent = new Intent(activity, ModalActivity.class);
		intent.putExtra("contentType", 2131886368);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("data", (Serializable) data);
		intent.putExtra("ignoread", true);
		activity.startActivity(intent);
	}

	/**
	 * A content type with no fragment class does nothing. Otherwise the web URL for the type
	 * decides between external VIEW, SsoActivity, ModalActivity, or an in-place fragment swap.
	 */
	public void openContent(AppCompatActivity activity, int contentType, Object data, boolean isModal) {
		Class fragmentClass = ContentManager.getFragmentClass(contentType);
		if (fragmentClass == null) {
			return;
		}

		String url = ContentManager.getWebUrl(contentType);
		if (!TextUtils.isEmpty(url) && ("app.adjust.com".equals(Uri.parse(url).getHost()) || "play.google.com".equals(Uri.parse(url).getHost()))) {
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setData(Uri.parse(url));
			activity.startActivity(intent);
			return;
		}

		// One content type goes to SsoActivity with a fixed selector key and its own string as the
		// title.
		if (contentType == 2131886279) {
			startSsoActivity(activity, activity.getString(2131886647), url, activity.getString(2131886279));
		} else {
			// Only one content type can replace the main container in place, and only when isModal
			// is false; every other combination opens ModalActivity.
			if ((contentType != 2131886132) || isModal) {
				Intent intent = new Intent(activity, ModalActivity.class);
				intent.putExtra("contentType", contentType);
				intent.putExtra("url", url);

				// Callers pass a Bundle or a Serializable.
				if (data instanceof android.os.Bundle) intent.putExtra("data", (android.os.Bundle) data);
				else intent.putExtra("data", (Serializable) data);
				intent.putExtra("ignoread", true);
				// Types backed by WebViewBrowserFragment also ask the modal for fullscreen.
				if (fragmentClass.equals(WebViewBrowserFragment.class)) {
					intent.putExtra("fullscreen", true);
				}
				activity.startActivity(intent);
			} else {
				// ContentManager may return null here; replaceFragment then only logs the type.
				Fragment fragment = ContentManager.createFragment(contentType);
				replaceFragment(activity, fragment, contentType);
			}
		}
	}


	/**
	 * Resolves the label resource to its text and selects it with an empty URL and title.
	 */
	public void startContentById(Activity activity, int labelId){
		String selectorContent = activity.getString(labelId);
		this.selectContent(activity,selectorContent,"","");
	}

	/**
	 * Same as startContentById, but forwards a URL and title to the chosen screen.
	 */
	public void startContentWithTitle(Activity activity, int labelId, String url, String title){
		String selectorContent = activity.getString(labelId);
		this.selectContent(activity,selectorContent,url,title);
	}

	public void startContentByKey(Activity activity,String selectorContent){
		this.selectContent(activity,selectorContent,"","");
	}

	/**
	 * The map is rebuilt on every call from the current resources. An empty content name means the
	 * key is handled by its own branch below. Names mapped to events are turned into a string
	 * resource id and posted to NavigationState. Some branches call selectContent again with the
	 * SSO-modal key and a fixed URL; that key maps to "" and matches the SsoActivity check, so the
	 * recursion is one level deep.
	 */
	public void selectContent(Activity activity,String selectorContent,final String url,String bundleTitle){
		// Keys are resource texts, so if two resources share the same text, the later put
		// overwrites the earlier entry.
		HashMap<String, String> stringMap = new HashMap<String,String>() {{
                    put(activity.getString(2131886668), "main_content_news");
                    put(activity.getString(2131886648), "main_content_broadcast");
                    put(activity.getString(2131886676), "main_content_radio");
                    put(activity.getString(2131886675), "main_content_prospect");
                    put(activity.getString(2131886647), "main_content_boat_race");
                    put(activity.getString(2131886649), "");
                    put(activity.getString(2131886690), "");
                    put(activity.getString(2131886685), "main_content_stadium");
                    put(activity.getString(2131886691), "");
                    put(activity.getString(2131886692), "");
                    put(activity.getString(2131886665), "");
                    put(activity.getString(2131886684), "");
                    put(activity.getString(2131886661), "");
                    put(activity.getString(2131886667), "main_content_mobileorder");
                    put(activity.getString(2131886658), "main_content_mobileorder");
                    put(activity.getString(2131886653), "main_content_mobileorder");
                    put(activity.getString(2131886660), "main_content_mobileorder");
                    put(activity.getString(2131886664), "main_content_mobileorder");
                    put(activity.getString(2131886646), "main_content_bg_navi");
                    put(activity.getString(2131886686), "main_content_ticket");
                    put(activity.getString(2131886657), "main_content_goods");
                    put(activity.getString(2131886671), "main_content_photo");
                    put(activity.getString(2131886654), "main_content_event_info");
                    put(activity.getString(2131886659), "main_content_gourmet");
                    put(activity.getString(2131886663), "main_content_map");
                    put(activity.getString(2131886651), "main_content_coupon");
                    put(activity.getString(2131886652), "main_content_coupon_after");
                    put(activity.getString(2131886669), "main_content_official_site");
                    put(activity.getString(2131886682), "");
                    put(activity.getString(2131886650), "main_content_comic");
                    put(activity.getString(2131886674), "main_content_pocket_guide");
                    put(activity.getString(2131886645), "main_url_content_bbc");
                    put(activity.getString(2131886680), "main_url_sns_viber");
                    put(activity.getString(2131886681), "main_url_sns_viber_game");
                    put(activity.getString(2131886678), "main_url_rakuten_pay");
                    put(activity.getString(2131886679), "");
                    put(activity.getString(2131886689), "main_content_weather");
                    put(activity.getString(2131886677), "main_url_rakuten_edy");
                    put(activity.getString(2131886688), "");
                    put(activity.getString(2131886670), "");
                    put(activity.getString(2131886687), "");
                    put(activity.getString(2131886693), "");
                    put(activity.getString(2131886694), "");
                    put(activity.getString(2131886673), "");
                    put(activity.getString(2131886672), "");
                    put(activity.getString(2131886655), "");
                    put(activity.getString(2131886656), "");
                    put(activity.getString(2131886666), "");
                    put(activity.getString(2131886662), "");
                    put(activity.getString(2131886644), "");
                    put(activity.getString(2131886683), "");
                }};
        final String targetContent = stringMap.get(selectorContent);
		// Keys absent from the map are ignored without logging.
		if(targetContent == null) return;

		if (targetContent.equals("")){
			try {
				// These two keys open the full-screen web modal, with the key passed as webType.
				// The session is marked ready unless the title is exactly "Eチケ"; a null title also
				// marks it ready.
				if(selectorContent.equals(activity.getString(2131886691)) || selectorContent.equals(activity.getString(2131886692))){
					if(!Objects.equals(bundleTitle, "Eチケ")){
						MivaTraApplication.setSessionReady(true);
					}
					ContentNavigator.getInstance().openWebModal(activity, url, bundleTitle,selectorContent);
					return;
				}
				// These five keys, including the one the recursive calls below use, open
				// SsoActivity with the URL and title passed in.
				if(selectorContent.equals(activity.getString(2131886688)) || selectorContent.equals(activity.getString(2131886670)) || selectorContent.equals(activity.getString(2131886687)) || selectorContent.equals(activity.getString(2131886693)) || selectorContent.equals(activity.getString(2131886694))){
					LogUtil.logInfoWithTag("DEBUG\u00a0ContentNavigator", "startSelector()");
					startSsoActivity(activity,selectorContent,url,bundleTitle);
					return;
				}
				// This key opens the URL in whatever app handles VIEW, with no modal.
				if(selectorContent.equals(activity.getString(2131886649))){
					openBrowser(activity, url);
					return;
				}

				// The NewMainActivity branches pass a boolean flag extra naming the section to
				// show. CLEAR_TOP brings an existing NewMainActivity forward and finishes the
				// activities above it.
				if(selectorContent.equals(activity.getString(2131886684))){
					try {
						Intent intent = new Intent(activity,NewMainActivity.class);
						intent.putExtra("click_mypage",true);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activity.startActivity(intent);
					}catch (Exception e){
						e.printStackTrace();
					}
				}else if(selectorContent.equals(activity.getString(2131886665))){
					try {
						// The foreground flag is set before launch, and the memory flag is sent
						// together with the mypage flag.
						MivaTraApplication.isInForeground=true;
						Intent param=new Intent(activity,NewMainActivity.class);
						param.putExtra("click_mypage",true);
						param.putExtra("click_mymemory",true);
						param.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activity.startActivity(param);
					}catch (Exception e){
						e.printStackTrace();
					}
				}else if(selectorContent.equals(activity.getString(2131886661))){
					try {
						// Unlike the neighbouring branches, this launch sets no CLEAR_TOP flag.
						Intent param=new Intent(activity,NewMainActivity.class);
						param.putExtra("click_top",true);
						activity.startActivity(param);
					}catch (Exception e){
						e.printStackTrace();
					}
				}else if(selectorContent.equals(activity.getString(2131886679))){
					EventTracker.getInstance().logEvent("Navigate Rakuten pay");
					// No screen is started here; the event id is posted for a NavigationState
					// listener to act on.
					NavigationState.getInstance().notifyEvent(2131886426);
				}else if(selectorContent.equals(activity.getString(2131886673))){
					try {
						Intent intent = new Intent(activity,NewMainActivity.class);
						intent.putExtra("click_players",true);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activity.startActivity(intent);
					}catch (Exception e){
						e.printStackTrace();
					}
				}else if(selectorContent.equals(activity.getString(2131886672))){
					try {
						Intent param1 = new Intent(activity,NewMainActivity.class);
						param1.putExtra("click_plans",true);
						param1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activity.startActivity(param1);
					}catch (Exception e){
						e.printStackTrace();
					}
				}else if(selectorContent.equals(activity.getString(2131886655)) || selectorContent.equals(activity.getString(2131886651))){
					// Re-enters through the SSO key, so for example the coupon-list key ends in
					// SsoActivity with ApiEndpoints.getCouponListUrl() and the caller's title.
					ContentNavigator.getInstance().startContentWithTitle(activity, 2131886693, ApiEndpoints.getCouponListUrl(), bundleTitle);
				}else if(selectorContent.equals(activity.getString(2131886656))){
					ContentNavigator.getInstance().startContentWithTitle(activity, 2131886693, ApiEndpoints.getMembersCardUrl(), bundleTitle);
				}else if(selectorContent.equals(activity.getString(2131886666))){
					// The open is recorded under the mission push action type, and the pending
					// action type is then cleared before MissionActivity starts.
					AnalyticsUtil.getInstance().trackOpen(activity, TrackActionType.NotificationPushMission.contentType);
					AnalyticsUtil.getInstance().resetActionType();
					try {
						Intent intent = new Intent(activity, MissionActivity.class);
						activity.startActivity(intent);
					}catch (Exception e){
						e.printStackTrace();
					}
				}else if(selectorContent.equals(activity.getString(2131886662))){
					// These three keys re-enter with the SSO key, a fixed endpoint URL and a fixed
					// title, ignoring the url and bundleTitle passed in.
					ContentNavigator.getInstance().selectContent(activity,
							activity.getString(2131886693),ApiEndpoints.getInformationDisplayUrl(),"お知らせ\u2f00覧");
				}else if(selectorContent.equals(activity.getString(2131886644))){
					ContentNavigator.getInstance().selectContent(activity,
							activity.getString(2131886693),ApiEndpoints.getMyHeroChangeUrl(),"MyHERO設定");
				}else if(selectorContent.equals(activity.getString(2131886683))){
					ContentNavigator.getInstance().selectContent(activity,
							activity.getString(2131886693),ApiEndpoints.getAttendanceHistoryUrl(),"来場成績");
				}else{
					// Any other key mapped to "" opens the plain modal with the given URL and
					// title and no data.
					ContentNavigator.getInstance().openModalActivity(activity,url,bundleTitle,null);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		else if (targetContent.equals("main_content_mobileorder")) {
			// getIdentifier looks up the string resource whose name equals the content name and
			// returns 0 if there is none; that id becomes the event type.
			final int notificationType = activity.getResources().getIdentifier(targetContent, "string", activity.getPackageName());

			// The order label chooses the URL carried with the event, e.g. the goods-order label
			// yields a BundleData holding that label's URL resource.
			Object data = buildOrderBundle(activity, selectorContent);
			NavigationState.getInstance().notifyEventWithData(notificationType, data);
		} else if (targetContent.equals("main_content_event_info")) {
			// Event info re-enters through the SSO key with the event entry list URL and a fixed
			// title.
			ContentNavigator.getInstance().selectContent(activity,
					activity.getString(2131886693),ApiEndpoints.getEventEntryListUrl(),"イベント\u2f00覧");
		}else if(targetContent.equals("main_content_stadium")){
			try {
				Intent param=new Intent(activity,NewMainActivity.class);
				param.putExtra("click_stadium",true);
				param.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(param);
			}catch (Exception e){
				e.printStackTrace();
			}
		} else {
			// Every remaining content name is posted as an event id; a name with no matching
			// string resource posts 0.
			final int notificationType = activity.getResources().getIdentifier(targetContent, "string", activity.getPackageName());
			NavigationState.getInstance().notifyEvent(notificationType);
		}
	}

	/**
	 * Uses its own small key map: one key starts TicketLauncherActivity, one starts
	 * TicketReceiverActivity with the ticket id, and the keys mapped to "" open the web modal with
	 * ticketId used as the URL and a fixed webType. Unknown keys return without action.
	 */
	public void startTicketSelector(Activity activity,String selectorContent,String ticketId,String bundleTitle,Object object){

		LogUtil.logInfoWithTag("DEBUG\u00a0ContentNavigator","startSelector()");
		HashMap<String, String> stringMap = new HashMap<String,String>() {{
			put(activity.getString(2131886688), "ticket");
			put(activity.getString(2131886687), "ticket_receiver");
			put(activity.getString(2131886693), "");
			put(activity.getString(2131886694), "");
			put(activity.getString(2131886647), "");
			put(activity.getString(2131886670), "");
		}};
		final String targetContent = stringMap.get(selectorContent);
		if(targetContent == null) return;

		switch (targetContent) {
			case "ticket":
				Intent imIntent = new Intent(activity, TicketLauncherActivity.class);
				activity.startActivity(imIntent);
				break;
			case "ticket_receiver":
				Intent intent = new Intent(activity, TicketReceiverActivity.class);
				intent.putExtra("ticket_id",ticketId);
				activity.startActivity(intent);
				break;
			case "":
				ContentNavigator.getInstance().openWebModal(activity,ticketId, bundleTitle, activity.getString(2131886692));
				break;
		}
	}

	/**
	 * Store and attribution hosts leave the app as in the other modal openers. Everything else
	 * opens ModalActivity full screen with a fixed content type, and webType lets the modal tell
	 * the caller's key apart.
	 */
	public void openWebModal(Activity activity, String url, String title, String webType) {
		if (!TextUtils.isEmpty(url) && ("app.adjust.com".equals(Uri.parse(url).getHost()) || "play.google.com".equals(Uri.parse(url).getHost()))) {
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setData(Uri.parse(url));
			activity.startActivity(intent);
			return;
		}

		Intent intent = new Intent(activity, ModalActivity.class);
		intent.putExtra("contentType", 2131886367);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("webType", webType);
		intent.putExtra("fullscreen", true);
		activity.startActivity(intent);
	}

	/**
	 * Tries the default browser first, then each installed browser in turn, stopping at the first
	 * that starts. The URL is tracked after the attempts even if none succeeded.
	 */
	public void openWithBestApp(Context context, String url) {
		try {
			PackageManager pm = context.getPackageManager();

			//既定のブラウザを取得する
			Intent intentWeb = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
			String packageWeb = pm.resolveActivity(intentWeb, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.packageName;

			//URLをオープン
			Intent actionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

			//まず既定のブラウザで開く
			boolean launched = false;
			actionIntent.setPackage(packageWeb);
			try{
				context.startActivity(actionIntent);
				launched = true;
			}catch (Exception e){
				e.printStackTrace();
			}

			//まだ処理されていなければ、他のブラウザに任せて処理する
			if (!launched) {


				//ブラウザのアプリを取得し、リストにする
				List<ResolveInfo> resolveInfoBrowserList = pm.queryIntentActivities(intentWeb, PackageManager.MATCH_ALL);
				for (int i = 0; i < resolveInfoBrowserList.size(); ++i) {
					String packageName = resolveInfoBrowserList.get(i).activityInfo.packageName;
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					browserIntent.setPackage(packageName);
					// Reset for each candidate so the break happens only after a launch that did
					// not throw.
					launched=false;
					try{
						context.startActivity(browserIntent);
						launched = true;
					}catch (Exception e){
						e.printStackTrace();
					}
					if(launched)break;
				}
			}
			AnalyticsUtil.getInstance().trackUrlState(url);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Parses an intent: URI, adds the BROWSABLE category and clears any explicit component and
	 * selector, so only activities whose filters accept BROWSABLE can match. If nothing resolves
	 * and the scheme equals the ticket app name from ApiEndpoints, a fixed store listing opens
	 * instead; any other unresolved scheme is only logged.
	 */
	public void startWithIntentScheme2(Context context, String url) {
		LogUtil.logInfoWithTag("DEBUG\u00a0ContentNavigator","startWithIntentScheme()");
		try {
			Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			intent.setSelector(null);
			PackageManager pm=context.getPackageManager();
			boolean isIntentSafeResolve=(null!=pm.resolveActivity(intent,PackageManager.MATCH_DEFAULT_ONLY));
			if (isIntentSafeResolve){
				context.startActivity(intent);
			}else{
				LogUtil.logInfoWithTag("DEBUG\u00a0ContentNavigator", "startWithIntentScheme() Activity does not Exist");
				String scheme = intent.getScheme();
				String ticketName = ApiEndpoints.getTicketStarAppName();
				if(ticketName.equals(scheme)){
					Intent shopIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=jp.co.valvilio.orion&hl=ja"));
					context.startActivity(shopIntent);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public void openMarketOrUrl(Context context, int linkApp, String url) {
		try {
			String pkg = null;
			if (url.startsWith("http") == false) {
				String subTitle = ContentManager.getSubtitle(linkApp);
				if (subTitle != null) {
					if(AppHelper.getInstance().isPackageInstalled(context,subTitle)==false){
						pkg = subTitle;
					}
				}
			}

			if (pkg != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
				context.startActivity(intent);
			}else{
				openBrowser(context,url);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Tracking runs only if startActivity did not throw, for example when no app handles the URI.
	 */
	public void openBrowser(Context context, String url){
		try {
			Uri uri = Uri.parse(url);
			context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			AnalyticsUtil.getInstance().trackUrlState(url);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
