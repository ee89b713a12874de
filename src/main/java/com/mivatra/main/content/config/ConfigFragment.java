/*
 * Settings screen fragment that shows the signed-in user's name and points and offers login,
 * logout and two web content links. Logout is a multi-step chain: requestLogout goes through
 * OpenIdTokenListener and OpenIdResultListener and back to startLogout. If any push category is
 * on, it saves the push filters, denies all categories and unregisters push before opening the
 * logout screen, and restores them if that logout is cancelled. Token and logout callbacks that
 * arrive while the app is in the background are parked in fields and replayed from onStart. The
 * logoutInProgress flag decides which branch the token, deny-type and push-registration callbacks
 * take.
 */
package com.mivatra.main.content.config;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mivatra.MivaTraApplication;
import jp.co.valvilio.sdtd.user.R;
import com.mivatra.main.NewMainActivity;
import com.mivatra.main.display.LoadingDialog;
import com.mivatra.main.model.push.PushModel;
import com.mivatra.main.model.user.SsoUserData;
import com.mivatra.main.model.user.UserModel;
import com.mivatra.main.navigation.ContentNavigator;
import com.mivatra.main.navigation.NavigationState;
import com.mivatra.main.util.ApiEndpoints;
import com.mivatra.main.util.EventTracker;
import com.mivatra.main.util.UiHelper;
import com.mivatra.main.util.LogUtil;
import com.mivatra.main.value.UserDataParamType;
import com.valvilio.tech.mobile.push.model.FilterType;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import jp.co.valvilio.sdtd.user.LoginManager;

/**
 * The listener inner classes are non-static, so they read and write this instance's logout state
 * directly.
 */
@Deprecated
public class ConfigFragment extends Fragment {
	private View rootView;
	/**
	 * Registered with UserModel in onCreateView and reset in onDestroyView.
	 */
	private LogoutListener logoutListener = new LogoutListener();
	/**
	 * Reused by onResume to load the profile; logout requests a fresh AccessTokenListener instead,
	 * but both end in onAccessTokenResult.
	 */
	private AccessTokenListener tokenListener = new AccessTokenListener();
	/**
	 * Set when a successful logout result arrives in the background; onStart then runs logout2.
	 */
	private boolean pendingLogout;
	/**
	 * A token result that arrived in the background, replayed by onStart and then cleared.
	 */
	private AccessTokenResult pendingToken;
	/**
	 * True from startLogout until the logout screen reports back or logout2 runs.
	 */
	private boolean logoutInProgress;
	/**
	 * Token captured during logout, reused for push unregistration and, after a cancel, for
	 * re-registration.
	 */
	private String accessToken;
	/**
	 * Push category states saved before logout; after a cancelled logout they are sent back
	 * through setDenyType and applied to the local switches, then cleared.
	 */
	private Map<String, FilterType> pushFilters;
	ImageView logoImage = null;

	/**
	 * Handles both live and replayed token results, where result 0 means success. During logout it
	 * sends a filter set for every push category with setDenyType, and DenyTypeListener continues
	 * the chain; a failure falls straight to logout2. Outside logout it only loads the profile on
	 * success.
	 */
	private void onAccessTokenResult(int result, String data) {
		if (logoutInProgress) {
			if (result == 0) {
				accessToken = data;
				EventTracker.getInstance().logEvent("ConfigPushFragment build AllPushFilters");
				Map<String, FilterType> filter = PushModel.getInstance()
						.buildAllPushFilters(
								R.string.config_push_categorys,
								false, true, true);
				UserModel.getInstance()
						.setDenyType(getContext(),
								accessToken,
								filter,
								new DenyTypeListener());
			} else {
				logoutAfterTokenError();
			}
		} else {
			if (result == 0) {
				LogUtil.logInfoWithTag("DEBUG\u00a0ConfigFragment", "_onGetAccessToken() point SUCCESS");
				// rootView is set in onCreateView, so this relies on the view existing when the
				// token returns.
				fetchUserData((ViewGroup)rootView, data);
			} else {
				LogUtil.logInfoWithTag("DEBUG\u00a0ConfigFragment", "_onGetAccessToken() point ERROR");
			}
		}
	}

	/**
	 * Last local step of logout: clears the logout state, posts a toast on the UI thread because
	 * listener callbacks also reach this method, and restarts NewMainActivity with CLEAR_TOP and
	 * extras marking the return as a logout.
	 */
	private void logout2() {
		LogUtil.logInfoWithTag("DEBUG\u00a0ConfigFragment", "logout()");
		logoutInProgress = false;
		accessToken = null;
		pushFilters = null;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getActivity(), "\u30ed\u30b0\u30a2\u30a6\u30c8\u3057\u307e\u3057\u305f", Toast.LENGTH_SHORT).show();
			}
		});

		final Intent intent = new Intent(getContext(), NewMainActivity.class);
		intent.putExtra("ignoread", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("click_top", true);
		intent.putExtra("logout", true);
		startActivity(intent);

		Map<String,String> param = new HashMap<>();
		param.put("value","0");
	}

	/**
	 * Starts the logout chain, both from the logout button and from the retry in
	 * OpenIdResultListener.onError; whichever step ends or fails the chain dismisses the loading
	 * dialog.
	 */
	final void requestLogout() {
		LoadingDialog.show(getFragmentManager());
		UserModel.getInstance().getAccessToken(getContext(), new OpenIdTokenListener(ConfigFragment.this));
	}

	/**
	 * A failed token request during logout still runs logout2, so the user is signed out locally
	 * even without the remaining steps.
	 */
	final void logoutAfterTokenError() {
		LogUtil.logInfoWithTag("DEBUG\u00a0ConfigFragment", "_onGetAccessToken() logout ERROR");
		LoadingDialog.dismissCurrent();
		logout2();
	}

	/**
	 * Runs after TicketModel.logout succeeds. isOn is true only when notifications are allowed and
	 * some category state equals 1: states [0,1,0] take the long path, while [0,0] or disallowed
	 * notifications go straight to the logout intent.
	 */
	final void startLogout() {
		boolean isOn = false;

		if (UserModel.getInstance().notificationSetting(getContext())) {
			for (int state : PushModel.getInstance().getPushItemStates(R.string.config_push_categorys)) {
				if (state == 1) {
					isOn = true;
				}
			}
		}

		if (isOn) {
			logoutInProgress = true;
			pushFilters = PushModel.getInstance().getCurrentStates(R.string.config_push_categorys);
			LogUtil.logInfoWithTag("DEBUG\u00a0ConfigFragment", "onCreateView() _beforeLogout:" + logoutInProgress);
			LoadingDialog.show(getFragmentManager());
			// logoutInProgress is already true when this result reaches onAccessTokenResult, so it
			// takes the deny-type branch.
			UserModel.getInstance().getAccessToken(getContext(), new AccessTokenListener());
		} else {
			final Intent intent
					= LoginManager.getInstance().newLogoutIntent();
			startActivity(intent);
		}
	}

	/**
	 * process to display the user's information.
	 *
	 * @param container View container
	 * @param token String access token
	 */
	protected void fetchUserData(final ViewGroup container, final String token) {
		// A null activity means the fragment is detached, so nothing is fetched.
		final FragmentActivity fa = getActivity();
		if (fa == null) {
			return;
		}

		final ViewGroup userInfoView = (ViewGroup) container.findViewById(R.id.user_profile_layout);
		UserModel.getInstance().fetchData(fa, token, new UserModel.OnFetchDataListener() {
			@Override
			public void onFetchData(UserDataParamType type, Object data) {
				// Results arriving after the fragment is removed are dropped, so no detached view
				// is touched.
				if (!isAdded()) {
					return;
				}

				if (data == null) {
					return;
				}

				// use data fetched.
				switch (type) {
				// Name and point results both carry a full SsoUserData, so either one refreshes
				// both fields; other types are ignored.
				case RakutenName:
				case RakutenPoint:
					showUserData(userInfoView, (SsoUserData) data);
					break;
				}
			}

			@Override
			public void onErrorFetchData(UserDataParamType type, Object errorCode) {
				LogUtil.logWarning("main", "======= error");
			}

		});

		final LinearLayout pointLayout = (LinearLayout) container.findViewById(R.id.point_layout);
		final LinearLayout nameLayout = (LinearLayout) container.findViewById(R.id.name_layout);
		final TextView textSpecial = (TextView)container.findViewById(R.id.text_special);
		// These run right after the request is issued, whatever the fetch returns; showUserData
		// never changes these three views.
		pointLayout.setVisibility(View.GONE);
		nameLayout.setVisibility(View.GONE);
		textSpecial.setVisibility(View.GONE);
	}

	/**
	 * data to display the user's information.
	 *
	 * @param container View container
	 * @param data user data with name and points
	 */
	protected void showUserData(final ViewGroup container, final SsoUserData data) {
		// The name is last name, a space, then first name; points use default-locale grouping,
		// e.g. 1234567 shows as 1,234,567 in an English locale.
		container.setVisibility(View.VISIBLE);

		// Display profile
		final TextView name = (TextView) container.findViewById(R.id.name);
		name.setText(data._lastName + " " + data._firstName);

		final TextView point = (TextView) container.findViewById(R.id.point);
		point.setText(NumberFormat.getNumberInstance().format(data._totalPoint));
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
			// onResume reads rootView, so inflation here must come first.
			rootView = inflater.inflate(
				R.layout.fragment_config, container, false);
		final View btnOrderTweet = rootView.findViewById(R.id.btn_ordertweet);
		final View btnRakutenPoint = rootView.findViewById(R.id.btn_rakutenpoint);
		final View btnLogout = rootView.findViewById(R.id.btn_logout);
		final View btnLogin = rootView.findViewById(R.id.btn_login);

		// Registered here and reset in onDestroyView, so logout results reach this fragment only
		// while its view exists.
		UserModel.getInstance().setLogoutListener(getContext(), logoutListener);


		btnRakutenPoint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContentNavigator.getInstance().startContentWithTitle(
					getActivity(),
					R.string.action_web_rakuten_point,
					ApiEndpoints.getOrderReviewUrl(),
					getString(R.string.history_rakuten_point)
				);
			}
		});

		btnOrderTweet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContentNavigator.getInstance().startContentWithTitle(
					getActivity(),
					R.string.action_order_review_fob,
					"https://member.id.valvilio.co.jp/rms/nid/menufwd",
					getString(R.string.display_rakuten_id_menu)
				);
			}
		});

		btnLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.logInfoWithTag("DEBUG\u00a0ConfigFragment", "onCreateView() logout");
				requestLogout();
			}
		});

		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.logInfoWithTag("DEBUG\u00a0ConfigFragment", "onCreateView() login");
				// Both flags travel with the login action event to its handler.
				Bundle data = new Bundle();
				data.putBoolean("skipFront", true);
				data.putBoolean("skipBack", true);
				NavigationState.getInstance().notifyEventWithData(
					R.string.action_login,
					data
				);
			}
		});
		// Kept in a field because onResume loads the logo into it on every resume.
		logoImage = (ImageView)rootView.findViewById(R.id.r_logo);
		return rootView;
	}

	@Override public void onDestroyView() {
		super.onDestroyView();
		UserModel.getInstance().resetLogoutListener();
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.logInfoWithTag("DEBUG\u00a0ConfigFragment", "onResume()");
		// A held token outside logout means a cancelled logout is still restoring push settings,
		// so a loading indicator is shown.
		if (logoutInProgress == false &&
				accessToken != null) {
			UiHelper.getInstance().showLoading(this);
		}

		// Compared with two fixed values: the first requests a token through tokenListener to load
		// the profile, the second runs logout2, and any other value does neither.
		int loginType = UserModel.getInstance().getLoginType(getContext());

		if (loginType == 2131886376) {
			UserModel.getInstance().getAccessToken(getContext(), tokenListener);
		} else if (loginType == 2131886377) {
			logout2();
		}

		// The user area is the order button's parent; the same first value picks the signed-in
		// layout, anything else shows only the login button.
		final View userArea = (View)rootView.findViewById(R.id.btn_ordertweet).getParent();
		final View btnLogout = rootView.findViewById(R.id.btn_logout);
		final View btnLogin = rootView.findViewById(R.id.btn_login);
		if (UserModel.getInstance().getLoginType(getActivity()) == 2131886376) {
			userArea.setVisibility(View.VISIBLE);
			btnLogout.setVisibility(View.VISIBLE);
			btnLogin.setVisibility(View.GONE);
		} else {
			userArea.setVisibility(View.GONE);
			btnLogout.setVisibility(View.GONE);
			btnLogin.setVisibility(View.VISIBLE);
		}

		// NO_STORE keeps Picasso from saving the downloaded logo to its disk cache.
		Picasso.get()
				.load("https://s3-ap-northeast-1.amazonaws.com/at-eagles-assets/top_menu/r_logo/rpoint.png")
				.networkPolicy(NetworkPolicy.NO_STORE)
				.into(logoImage);
	}

	@Override
	public void onStart() {
		super.onStart();
		LogUtil.logInfoWithTag("DEBUG\u00a0ConfigFragment", "onStart()");
		// A pending logout wins and returns early, leaving any pending token for a later onStart.
		if (pendingLogout == true) {
			logout2();
			pendingLogout = false;
			return;
		}

		if (pendingToken != null) {
			onAccessTokenResult(pendingToken.resultCode, pendingToken.token);
			pendingToken = null;
		}
	}

	/**
	 * The result is handled immediately when isAppInForeground returns true. Otherwise it is
	 * stored and replayed in onStart.
	 */
	public class AccessTokenListener implements UserModel.TokenListener {
		@Override
		public void onGetAccessToken(int result, String data) {
			if (MivaTraApplication.isAppInForeground() == true) {
				onAccessTokenResult(result, data);
			} else {
				// Only the latest background result is kept; a later one replaces an earlier one.
				pendingToken = new AccessTokenResult();
				pendingToken.resultCode = result;
				pendingToken.token = data;
			}
		}
	}

	private class LogoutListener implements UserModel.LogoutListener {
		@Override
		public void onLogout(int result) {
			// Only RESULT_OK counts as logged out; any other code is treated as a cancel.
			if (result == Activity.RESULT_OK) {
				LogUtil.logInfoWithTag("DEBUG\u00a0ConfigFragment", "onLogout() OK");
				if (MivaTraApplication.isAppInForeground() == true) {
					logout2();
				} else {
					pendingLogout = true;
				}
			} else {
				LogUtil.logInfoWithTag("DEBUG\u00a0ConfigFragment", "onLogout() CANCEL");
				// A cancel undoes the chain: with notifications allowed, push is registered again
				// with the saved token and PushRegistListener sends pushFilters back; otherwise
				// the saved state is just dropped.
				logoutInProgress = false;
				if (UserModel.getInstance().notificationSetting(getContext())) {
					UserModel.getInstance().registerPush(getContext(), accessToken, new PushRegistListener());
				} else {
					accessToken = null;
					pushFilters = null;
				}
			}
		}
	}

	/**
	 * During logout it turns every local push switch off and unregisters push, whose callback
	 * opens the logout screen. After a cancel it is the last restore step: a category is set on
	 * exactly when its saved filter is ACCEPT, e.g. {a: ACCEPT, b: DENY} turns a on and b off.
	 */
	private class DenyTypeListener implements UserModel.SetDenyTypeListener {
		public void onSetDenyType(int statusCode) {
			EventTracker.getInstance().logEvent("onSetDenyTypeListener invoke");
			if (logoutInProgress) {
				PushModel.getInstance().setPushItemStateAllOff(getContext(), R.string.config_push_categorys);
				UserModel.getInstance().unregisterPush(getContext(), accessToken, new PushRegistListener());
			} else {
				LoadingDialog.dismissCurrent();
				for (String id : pushFilters.keySet()) {
					PushModel.getInstance().setPushItemState(getContext(), id,
								Objects.equals(pushFilters.get(id), FilterType.ACCEPT));
				}
				pushFilters = null;
			}
		}
	}

	/**
	 * logoutInProgress picks the step: after unregisterPush during logout it opens the logout
	 * screen from the activity with request code 4; after registerPush on a cancel it sends the
	 * saved filters back.
	 */
	private class PushRegistListener implements UserModel.PushRegistListener {
		public void onPushRegist(int statusCode) {
			LogUtil.logInfoWithTag("DEBUG\u00a0ConfigFragment", "onPushRegist()");
			if (logoutInProgress) {
				LoadingDialog.dismissCurrent();
				final Intent intent
						= LoginManager.getInstance().newLogoutIntent();
				getActivity().startActivityForResult(intent, 4);
			} else {
				UserModel.getInstance().setDenyType(getContext(), accessToken, pushFilters, new DenyTypeListener());
				// Clearing the token right after the request also keeps onResume from showing the
				// loading indicator.
				accessToken = null;
			}
		}
	}

	/**
	 * Holds one token callback so onStart can replay it.
	 */
	private static class AccessTokenResult {
		public int resultCode;
		public String token;
	}
}
