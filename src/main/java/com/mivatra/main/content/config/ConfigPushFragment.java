/*
 * Shows the notification settings for one content type: a master "all" switch plus per-item
 * switches split into an email group and a team group, seeded from the item states stored in
 * PushModel. Every toggle follows the same chain. A missing access token is fetched first. Then
 * UserModel.registerPush, setDenyType or unregisterPush is called, and the listener classes write
 * the result into PushModel. The chain ends in finishPerformClick, which hides the loading dialog
 * and either applies the click or shows an error. The fields pendingFilters, savedStates,
 * lastClickedSwitch, pendingAllState and pendingToken carry one request's state between these
 * callbacks. A token that arrives while the app is in the background is replayed on the next
 * onStart.
 */
package com.mivatra.main.content.config;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.mivatra.MivaTraApplication;
import com.mivatra.R;
import com.mivatra.databinding.MainFragmentConfigPushBinding;
import com.mivatra.main.NewMainActivity;
import com.mivatra.main.display.LoadingDialog;
import com.mivatra.main.model.push.PushModel;
import com.mivatra.main.model.user.UserModel;
import com.mivatra.main.util.DataUtil;
import com.mivatra.main.util.DisplayUtils;
import com.mivatra.main.util.EventTracker;
import com.mivatra.main.util.LogUtil;
import com.cj.coroutines.CoKt;
import com.valvilio.tech.mobile.push.model.FilterType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * アプリ設定：通知
 */
public class ConfigPushFragment extends Fragment {

	/**
	 * Filled by buildItemViews: keys before "push_team_header" go to emailKeys, and that header
	 * and every later key go to teamKeys. Being static, both lists are shared by all instances of
	 * this fragment.
	 */
	public static ArrayList<String> emailKeys = new ArrayList<>();
	public static ArrayList<String> teamKeys = new ArrayList<>();

	/**
	 * Resource id read from the "contentType" argument; every PushModel lookup here takes it as
	 * the content selector.
	 */
	protected int contentType;
	/**
	 * Keys in display order; a key's group depends only on its position relative to
	 * "push_team_header", and the state arrays from PushModel are parallel to this array by index.
	 */
	private String[] itemKeys;

	/**
	 * Holds only non-header rows, because buildItemViews skips the two header keys before putting
	 * into it; the header views exist only in emailViews and teamViews.
	 */
	protected HashMap<String, View> itemViews;
	protected HashMap<String, View> emailViews = new HashMap<>();
	protected HashMap<String, View> teamViews = new HashMap<>();

	/**
	 * Snapshot of item states taken just before every item is forced off and unregisterPush is
	 * called; it is sent back through setDenyType if the following registration callback reports
	 * an error.
	 */
	Map<String, FilterType> savedStates;
	/**
	 * Per-key ACCEPT/DENY map for the request in flight. Null means the request came from the
	 * "all" switch, which is how onAccessTokenResult, onPushRegist and onSetDenyType choose their
	 * branch.
	 */
	Map<String, FilterType> pendingFilters;

	/**
	 * Set while a parent switch is pushing its state to its children, so updateParentForChild
	 * ignores the resulting child check changes and a second parent click is dropped.
	 */
	private boolean inProgress = false; //ボタンのtoken取得処理中
	private boolean loading = false; //ロード表示中の場合に2重呼び出しを防ぐフラグ

	private String accessToken;

	/**
	 * Values 0 and 1 match the item states in PushModel's arrays and are also used as the cached
	 * firstLaunchState values.
	 */
	private final int stateOff = 0;
	private final int stateOn = 1;

	private MainFragmentConfigPushBinding binding;
	private Context context;
	/**
	 * Token result held back while the app was in the background; onStart replays it and then
	 * clears it.
	 */
	private PendingTokenResult pendingToken;
	/**
	 * Target state of a pending parent click (1 on, 0 off, -1 none); onAccessTokenResult uses it
	 * in place of the clicked switch's state once the token arrives.
	 */
	private int pendingAllState = -1;
	/**
	 * Switch whose click is waiting for the server; finishPerformClick applies the click to it on
	 * success.
	 */
	private ConfigPushSwitch lastClickedSwitch;
	/**
	 * Bound in bindAllSwitch, which buildItemViews calls, so it is only set once the arguments
	 * were present.
	 */
	private ConfigPushSwitch allSwitch;//全て

	// firstLaunchState signal.
	public int firstLaunchState = -1;

	/**
	 * onCreateView{@inheritDoc}
	 */
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Kept for SharedPreferences access and dialogs in isFirstLaunch, showNotificationPrompt
		// and openAppSettings.
		context = inflater.getContext();
		binding = DataBindingUtil.inflate(inflater, R.layout.main_fragment_config_push, container, false);

		Bundle args = getArguments();
		// Without arguments only the bare layout is returned: no item rows, no "all" switch
		// binding and no prompt.
		if (args == null) {
			return binding.getRoot();
		}
		contentType = args.getInt("contentType");
		// Builds the rows and binds the "all" switch before the prompt checks the content type.
		buildItemViews(inflater);
		showNotificationPrompt();

		return binding.getRoot();
	}

	/**
	 * onStart
	 * 処理方法順番
	 * アプリ通知設定がON
	 * 1) 初回起動の場合
	 *      スイッチをOFF
	 * 2) 初回起動で
	 *      アクセストークン未取得の場合、トークンを取得する
	 * 3) ペンディングトークンがnullではない場合、その取得結果を処理する
	 * アプリ通知設定がOFF
	 * 1) 「全て」のスイッチがONの場合
	 *      「全て」ボタンの処理を実行する
	 * 共通
	 * 1) スイッチの状態を表示に反映する
	 * 2) ペンディングトークンをnullにする
	 */
	@Override
	public void onStart() {
		super.onStart();
		LogUtil.logInfoWithTag("DEBUG\u00a0ConfigPushFragment", "onStart()");
		if (isNotificationEnabled()) {
			if (isFirstLaunch()) {
				binding.pushSwitch.setChecked(false);
			}

			EventTracker.getInstance().logScreen("begin fresh token : " + (accessToken != null) + " firstLaunch: " + isFirstLaunch());
			// The token is fetched here only on first launch. With pendingFilters null, its result
			// leads onAccessTokenResult into registerAllPush.
			if (accessToken == null && isFirstLaunch()) {
				showLoading();
				UserModel.getInstance().getAccessToken(getContext(), new AccessTokenListener());
			}
			// Replays a result parked by AccessTokenListener while the app was not in the
			// foreground.
			if (pendingToken != null) {
				onAccessTokenResult(pendingToken.resultCode, pendingToken.token);
			}
		} else {
			// With system notifications off, an "all" switch that is still on is sent through the
			// turn-off path, because registerAllPush treats a checked switch as a request to
			// switch everything off.
			if (allSwitch.isChecked()) {
				performAllButtonClick();
			}
		}
		binding.setVisible(binding.pushSwitch.isChecked());
		pendingToken = null;

		// Attached after this pass's setChecked, so on the first start the initial state does not
		// start the delayed reset in onAllCheckChanged.
		binding.pushSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onAllCheckChanged(buttonView, isChecked));
	}

	@Override
	public void onStop() {
		super.onStop();
		EventTracker.getInstance().logEvent("onStop");
		// After the screen has been stopped once, isFirstLaunch returns false until
		// onAllCheckChanged resets the flag to -1.
		firstLaunchState = stateOn;
	}

	/**
	 * ビューの内容を設定する
	 *
	 * @param view     ビュー
	 * @param key      表示名および設定状態の保存要のキー文字列
	 * @param state    プッシュの設定状態
	 * @param navigate スイッチを有効にする場合true
	 */
	protected void bindItemView(View view, String key, int state, boolean navigate) {
		// Returns without binding anything when the fragment is detached from its activity.
		Context context = getActivity();
		if (context == null) {
			return;
		}
		String pkg = context.getPackageName();
		// The key doubles as a string resource name. getIdentifier returns 0 when no such resource
		// exists, getString(0) then throws, and the exception is logged, leaving the title null.
		int resId = getResources().getIdentifier(key, "string", pkg);
		String titleStr = null;
		try {
			titleStr = getString(resId);
		} catch (Exception e) {
			LogUtil.logWarning("main", "キー名が不正：strings.xmlのstringおよびstring-arrayを確認");
			e.printStackTrace();
		}

		// An optional subtitle is looked up under key + "_sub"; the subtitle view is hidden when
		// that resource is absent or unreadable.
		int subId = getResources().getIdentifier(key + "_sub", "string", pkg);
		String subStr = null;
		if (subId != 0) {
			try {
				subStr = getString(subId);
			} catch (Exception e) {
			}
		}

		TextView titleTv = view.findViewById(R.id.title);
		titleTv.setText(titleStr);
		TextView subTv = view.findViewById(R.id.sub_title);
		if (subStr == null) {
			subTv.setVisibility(View.GONE);
		} else {
			subTv.setText(subStr);
		}
		// Relies on the row already being in itemViews under this key, which buildItemViews
		// ensures by putting it before calling here.
		setPushButtonState(key, navigate, state);
		ConfigPushSwitch cps = view.findViewById(R.id.push_sw);
		// Header keys get parent handlers. Child keys get a perform-click handler that starts the
		// server round trip, plus a checked-change listener that keeps the parent and "all"
		// switches in step.
		if (key.equals("push_email_header")) {
			cps.setOnPerformClickListener(() -> onEmailParentClick(cps, key));
		} else if (key.equals("push_team_header")) {
			cps.setOnPerformClickListener(() -> onTeamParentClick(cps, key));
		} else {
			cps.setOnPerformClickListener(() -> onChildClick(key, cps));
			cps.setOnCheckedChangeListener((buttonView, isChecked) -> onChildCheckChanged(key, buttonView, isChecked));
		}
	}

	/**
	 * 項目に対するプッシュ状態を設定する
	 *
	 * @param key        プッシュの項目コード
	 * @param enabled    ボタンが有効な場合true
	 * @param stateIndex プッシュの設定状態。
	 */
	protected void setPushButtonState(String key, boolean enabled, int stateIndex) {
		// Keys without a row, including both header keys, make this a no-op.
		View v = itemViews.get(key);
		if (v == null) {
			return;
		}
		SwitchCompat sw = v.findViewById(R.id.push_sw);
		sw.setEnabled(enabled);
		// A negative stateIndex changes only the enabled flag. For headers, the checked state is
		// recomputed from the stored states, and stateIndex is not used.
		if (stateIndex >= 0) {
			if (key.equals("push_email_header")) {
				updateParentSwitch(sw, true);
			} else if (key.equals("push_team_header")) {
				updateParentSwitch(sw, false);
			} else {
				EventTracker.getInstance().logEvent("setPush button state: " + (stateIndex != stateOff));
				sw.setChecked(stateIndex != stateOff);
			}
		}
	}

	/**
	 * プッシュ項目ビューを生成する
	 *
	 * @param inflater インフレーター
	 */
	protected void buildItemViews(LayoutInflater inflater) {
		// Initialised with the activity before keys and states are read; itemStates[i] belongs to
		// itemKeys[i].
		PushModel pushModel = PushModel.getInstance().init(getActivity());

		itemKeys = pushModel.getPushItemkeys(contentType);
		int[] itemStates = pushModel.getPushItemStates(contentType);
		// "All" starts on when any stored item state equals 1.
		boolean isAllOn = DataUtil.getInstance().contains(itemStates, 1);

		bindAllSwitch(binding.getRoot(), itemKeys, isAllOn);
		itemViews = new HashMap<>();

		ViewGroup parent = binding.topLayout;

		// Flips once at the team header and stays set. For keys [push_email_header, a, b,
		// push_team_header, c], emailKeys gains header, a and b with a and b in topLayout, and
		// teamKeys gains header and c with c in bottomLayout.
		boolean childFirst = false;
		for (int i = 0; i < itemKeys.length; i++) {
			String key = itemKeys[i];
			int value = itemStates[i];
			View v = inflater.inflate(R.layout.main_item_push, null);
			// Each row is a full-width, 44 dp high constraint child.
			ViewGroup.LayoutParams lp = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(44.0F));
			v.setLayoutParams(lp);

			if ("push_team_header".equals(key)) {
				childFirst = true;
				parent = binding.bottomLayout;
			}

			if (childFirst) {
				teamKeys.add(key);
				teamViews.put(key, v);
			} else {
				emailKeys.add(key);
				emailViews.put(key, v);
			}

			// Header rows are recorded in the group maps but are never added to a layout, put in
			// itemViews or bound.
			if (key.equals("push_team_header") || key.equals("push_email_header")) {
				continue;
			}
			parent.addView(v);
			itemViews.put(key, v);
			bindItemView(v, key, value, true);
		}
	}

	/**
	 * 「全て」ボタンを接続する。
	 *
	 * @param rootView    ルートビュー
	 * @param allKeys     すべてのキー
	 * @param isAllSwitch 「全て」ボタンがONの場合true
	 */
	protected void bindAllSwitch(View rootView, String[] allKeys, boolean isAllSwitch) {
		//「全て」ボタン
		allSwitch = rootView.findViewById(R.id.switchAllButton);

		boolean enable = isNotificationEnabled();

		EventTracker.getInstance().logEvent("init Switch All btn: " + isAllSwitch);
		// On first launch with system notifications off, the switch starts off whatever the stored
		// states say.
		if (!enable && isFirstLaunch()) {
			allSwitch.setChecked(false);
		} else {
			allSwitch.setChecked(isAllSwitch);
		}
		allSwitch.isAll = true;
		// The plain click listener updates the child switches, while the perform-click listener
		// starts the server request.
		allSwitch.setOnClickListener((view) -> onAllSwitchClick(allKeys, view));
		allSwitch.setOnPerformClickListener(() -> onAllSwitchPerformClick());
	}

	private void onAllSwitchClick(String[] allKeys, View view) {
		EventTracker.getInstance().logEvent("btnAll click: allbtn check: " + allSwitch.isChecked());
		// Runs only if the switch reads checked at this point. For each key it turns the row on,
		// except email rows on first launch, which are set off; header keys hit the no-op in
		// setPushButtonState.
		if (allSwitch.isChecked()) {
			for (String key : allKeys) {
				if (emailKeys.contains(key) && isFirstLaunch()) {
					setPushButtonState(key, true, stateOff);
				} else {
					setPushButtonState(key, true, stateOn);
				}
			}
		}
	}

	/**
	 * 「全て」ボタンのクリック処理を実行する。
	 */
	private void onAllSwitchPerformClick() {
		// Loading is shown here and again inside performAllButtonClick; the loading flag makes the
		// second call return at once.
		showLoading();
		performAllButtonClick();
	}

	/**
	 * 初回起動判定のフラグ変数を初期化する
	 */
	private void resetFirstLaunchState() {
		firstLaunchState = -1;
	}

	/**
	 * スイッチのON/OFFを表示に反映し、2秒後に初回起動判定のフラグ変数を初期化する。
	 *
	 * @param buttonView CompoundButton
	 * @param isChecked  ONの場合はtrue
	 */
	private void onAllCheckChanged(CompoundButton buttonView, boolean isChecked) {
		// After 2000 ms, firstLaunchState goes back to -1, so the next isFirstLaunch call reads
		// the preference again.
		CoKt.launchDelayed(this::resetFirstLaunchState, 2000, false);
		binding.setVisible(isChecked);
	}

	/**
	 * 通知登録処理
	 */
	private class PushRegistrationListener implements UserModel.PushRegistListener {

		/**
		 * Ignores resultCode. It writes each saved state back into PushModel as ACCEPT or not,
		 * ends with the error dialog and drops the request state.
		 */
		private void restoreStatesAndFinish(int resultCode) {
			PushModel pushModel = PushModel.getInstance();
			for (String key : savedStates.keySet()) {
				pushModel.setPushItemState(getContext(), key, Objects.equals(savedStates.get(key), FilterType.ACCEPT));
			}
			finishPerformClick(null);
			pendingFilters = null;
			savedStates = null;
		}

		@Override
		public void onPushRegist(int resultCode) {
			EventTracker.getInstance().logEvent("begin to push regis");
			if (resultCode == 0) {
				EventTracker.getInstance().logEvent("onPushRegist() SUCCESS");
				if (pendingFilters != null) {
					if (!allSwitch.isChecked()) {
						UserModel.getInstance().setDenyType(getContext(), accessToken, pendingFilters, new DenyTypeListener());
					} else {
						finishPerformClick(lastClickedSwitch);
						pendingFilters = null;
						savedStates = null;
					}
				} else {
					if (!allSwitch.isChecked()) {
						EventTracker.getInstance().logEvent("switchAllBtn init firstLaunch: " + isFirstLaunch());
						Map<String, FilterType> filters = PushModel.getInstance().buildAllPushFilters(contentType, true, true, isFirstLaunch());
						UserModel.getInstance().setDenyType(getContext(), accessToken, filters, new DenyTypeListener());
					} else {
						finishPerformClick(allSwitch);
						savedStates = null;
					}
				}
			} else {
				EventTracker.getInstance().logEvent("onPushRegist() ERROR");
				if (!allSwitch.isChecked()) {
					finishPerformClick(null);
					pendingFilters = null;
				} else {
					UserModel.getInstance().setDenyType(getContext(), accessToken, savedStates, this::restoreStatesAndFinish);
				}
			}
			EventTracker.getInstance().logEvent("end to push regis");
		}
	}

	private void showLoading() {
		// Makes show and hide idempotent, so nested callers never open two dialogs or dismiss one
		// that was not shown.
		if (loading) {
			return;
		}
		loading = true;
		LoadingDialog.show(getParentFragmentManager());
	}

	private void hideLoading() {
		if (!loading) {
			return;
		}
		loading = false;
		LoadingDialog.dismissCurrent();
	}

	/**
	 * アプリ設定画面を開く
	 *
	 * @param dialog
	 * @param which
	 */
	private void openAppSettings(DialogInterface dialog, int which) {
		// Opens the system app-details screen for this package in a new task, kept out of history
		// and the recents list.
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setData(Uri.parse("package:" + context.getPackageName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		startActivity(intent);
	}

	/**
	 * 「いいえ」押下時は何もしない
	 *
	 * @param dialog
	 * @param which
	 */
	private static void ignoreDialog(DialogInterface dialog, int which) {
	}

	private void showNotificationPrompt() {
		String pushChecked = null;

		// Only the game content type has a prompt preference key; other types never prompt.
		if (contentType == R.string.main_content_title_push_game) {
			pushChecked = "checkedConfigPushGame";
		}
		if (pushChecked != null) {
			SharedPreferences prefs = context.getSharedPreferences("_push_", Context.MODE_PRIVATE);

			// Shown at most once per preference flag, and only while system notifications are
			// disabled.
			if (!prefs.getBoolean(pushChecked, false) && !UserModel.getInstance().notificationSetting(getContext())) {
				new AlertDialog.Builder(context)
						.setTitle("設定を確認して下さい")
						.setMessage("設定通知が未許可です。\n設定 > アプリ > サンプルアプリ > 通知 で\n通知を許可してください。\n\n設定アプリを開きますか？")
						.setPositiveButton("はい", (dialog, which) -> openAppSettings(dialog, which))
						.setNegativeButton("いいえ", (dialog, which) -> ignoreDialog(dialog, which))
						.create().show();

				// Stored as soon as the dialog is shown, so the prompt does not return whichever
				// button is pressed.
				prefs.edit().putBoolean(pushChecked, true).apply();
			}
		}
	}

	/**
	 * ダイアログを閉じる。
	 */
	private static void dismissDialog(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	/**
	 * エラーを通知する。
	 */
	private void showPushErrorDialog2() {
		EventTracker.getInstance().logEvent("ConfigPushFragment showPushErrorDialog()");
		new AlertDialog.Builder(getContext())
				.setTitle("通知設定")
				.setMessage("設定を変更できませんでした。\n再度お試しください。")
				.setPositiveButton("OK", (dialog, which) -> dismissDialog(dialog, which))
				.create().show();
	}

	/**
	 * ボタンクリック時の処理を終了する。
	 *
	 * @param btn クリックされたボタン
	 */
	private void finishPerformClick(ConfigPushSwitch btn) {
		// The single exit point of every request. A null button means failure and shows the error
		// dialog; otherwise performSuperClick is called on that switch. Either way inProgress is
		// cleared.
		EventTracker.getInstance().logEvent("terminatePerformClickEvent()");
		hideLoading();
		if (btn != null) {
			btn.performSuperClick();
		} else {
			showPushErrorDialog2();
		}
		inProgress = false;
	}

	/**
	 * 「全て」ボタンを処理する。トークン取得とON/OFF処理を実行する。
	 */
	private void performAllButtonClick() {
		EventTracker.getInstance().logEvent("_performClickedSwitchAllButton");
		showLoading();

		// Without a token the request goes through AccessTokenListener; with pendingFilters null,
		// onAccessTokenResult then calls registerAllPush.
		if (accessToken == null) {
			EventTracker.getInstance().logEvent("perCLickAllButton token is null, begin get token and register new token listener");
			UserModel.getInstance().getAccessToken(getContext(), new AccessTokenListener());
		} else {
			EventTracker.getInstance().logEvent("perClickAllBtn token exists, begin register pushAll");
			registerAllPush();
		}
	}

	/**
	 * すべて全ボタンのプッシュ設定を行う。
	 */
	private void registerAllPush() {
		EventTracker.getInstance().logEvent("_registerPushSwitchAllButton()");
		// The switch has not yet flipped, because finishPerformClick applies the click only on
		// success. Unchecked therefore means turning everything on: register first, and
		// onPushRegist sends the filters.
		if (!allSwitch.isChecked()) {
			EventTracker.getInstance().logEvent("all btn init prefs, build all btn on");
			UserModel.getInstance().registerPush(getContext(), accessToken, new PushRegistrationListener());
		} else {
			EventTracker.getInstance().logEvent("all btn switch to off, build all off");
			// Turning off: with pendingFilters null, DenyTypeListener takes its "all" branch,
			// which snapshots the states, stores every item off and unregisters.
			Map<String, FilterType> filters = PushModel.getInstance().buildAllPushFilters(contentType, false, false, false);
			UserModel.getInstance().setDenyType(getContext(), accessToken, filters, new DenyTypeListener());
		}
	}

	/**
	 * email とチームを親切替処理。
	 *
	 * @param isEmailClick  email の親をクリックするとtrue
	 * @param parentPushKey 親ボタンのキー
	 */
	private void onParentChangeAll(boolean isEmailClick, String parentPushKey) {
		// Drops the click while a previous parent change is still running; inProgress also makes
		// updateParentForChild ignore the child changes made below.
		if (inProgress) {
			return;
		}
		showLoading();
		inProgress = true;
		// Target state is the inverse of the parent's current state, because the parent has not
		// flipped yet.
		boolean isChecked = !lastClickedSwitch.isChecked();
		EventTracker.getInstance().logEvent("parentChangeAll, email: " + isEmailClick + "checked: " + isChecked + " key: " + parentPushKey);
		// Assigned before the child loop because changePushButton adds each changed child into
		// this map.
		pendingFilters = PushModel.getInstance().buildPushFilters(contentType, isChecked, parentPushKey);

		// Kept for onAccessTokenResult when a token must be fetched first; with a token already
		// held, it is reset right after the request is sent.
		pendingAllState = !lastClickedSwitch.isChecked() ? 1 : 0;
		// Child switches that differ from the target are flipped now. Their checked-change
		// listeners then update the "all" switch, but updateParentForChild returns at once.
		if (isEmailClick) {
			setEmailItemsChecked(!lastClickedSwitch.isChecked());
		} else {
			setTeamItemsChecked(!lastClickedSwitch.isChecked());
		}
		if (accessToken == null) {
			UserModel.getInstance().getAccessToken(getContext(), new AccessTokenListener());
		} else {
			setDenyTypeSwitch(isChecked);
			pendingAllState = -1;
			// Cleared here on the token path while the server request is still running.
			inProgress = false;
		}
	}

	private void onEmailParentClick(ConfigPushSwitch cps, String key) {
		lastClickedSwitch = cps;
		onParentChangeAll(true, key);
	}

	private void onTeamParentClick(ConfigPushSwitch cps, String key) {
		lastClickedSwitch = cps;
		onParentChangeAll(false, key);
	}

	private void onChildClick(String key, ConfigPushSwitch cps) {
		EventTracker.getInstance().logEvent("child btn performClick, key: " + key);
		showLoading();
		lastClickedSwitch = cps;

		// The target state is the inverse of the current one. Unlike the parent path, there is no
		// inProgress guard here.
		boolean isRef = !cps.isChecked();
		pendingFilters = PushModel.getInstance().buildPushFilters(contentType, isRef, key);
		if (accessToken == null) {
			// Once the token arrives, onAccessTokenResult recomputes the target from
			// lastClickedSwitch, because pendingAllState is still -1.
			UserModel.getInstance().getAccessToken(getContext(), new AccessTokenListener());
		} else {
			setDenyTypeSwitch(isRef);
		}
	}

	/**
	 * Fires on every checked change, including those made in code by setPushButtonState.
	 */
	private void onChildCheckChanged(String key, CompoundButton buttonView, boolean isChecked) {
		EventTracker.getInstance().logEvent("child btn checkChange isChecked:" + isChecked);
		updateParentForChild(key, isChecked);
		// Turning a child off clears "all" only when no stored PushModel state equals 1; turning a
		// child on always sets "all".
		if (!isChecked) {
			//「全て」OFFを判断
			int[] states = PushModel.getInstance().getPushItemStates(contentType);
			boolean isAllOff = true;
			for (int state : states) {
				if (state == 1) {
					isAllOff = false;
					break;
				}
			}
			if (isAllOff) {
				allSwitch.setChecked(false);
			}
		} else {
			allSwitch.setChecked(true);
		}
	}

	/**
	 * Emailの子供項目を全て選択状態かする。
	 *
	 * @param checked 選択状態
	 */
	private void setEmailItemsChecked(boolean checked) {
		EventTracker.getInstance().logEvent("changeAllChildEmialItemValue: " + checked);
		// The loop stops at the team header, so only email children are visited, and only those
		// whose switch differs from the target are changed.
		for (String itemKey : itemKeys) {
			if (itemKey.equals("push_team_header")) {
				break;
			}
			if (itemKey.equals("push_email_header")) {
				continue;
			}
			View item = itemViews.get(itemKey);
			if (checked) {
				if (item != null) {
					if (!((SwitchCompat) item.findViewById(R.id.push_sw)).isChecked()) {
						changePushButton(true, itemKey);
					}
				}
			} else {
				if (item != null) {
					if (((SwitchCompat) item.findViewById(R.id.push_sw)).isChecked()) {
						changePushButton(false, itemKey);
					}
				}
			}
		}
	}

	/**
	 * チーム子供項目を全て選択状態かする。
	 *
	 * @param checked 選択状態
	 */
	private void setTeamItemsChecked(boolean checked) {
		EventTracker.getInstance().logEvent("Change All childTeam ItemValue: " + checked);
		boolean childItem = false;
		// Keys are skipped until the team header is passed; only switches that differ from the
		// target are changed.
		for (String itemKey : itemKeys) {
			if (itemKey.equals("push_team_header")) {
				childItem = true;
				continue;
			}
			if (!childItem) {
				continue;
			}
			View item = itemViews.get(itemKey);
			if (checked) {
				if (item != null) {
					if (!((SwitchCompat) item.findViewById(R.id.push_sw)).isChecked()) {
						changePushButton(true, itemKey);
					}
				}
			} else {
				if (item != null) {
					if (((SwitchCompat) item.findViewById(R.id.push_sw)).isChecked()) {
						changePushButton(false, itemKey);
					}
				}
			}
		}
	}

	/**
	 * 各項目の状態を設定する。
	 *
	 * @param isChecked 選択状態(trueの場合on)
	 * @param key       キー
	 */
	private void changePushButton(boolean isChecked, String key) {
		EventTracker.getInstance().logEvent("changePushBtn: key: " + key + "accpet: " + isChecked);
		// Records the child in the pending request, then updates its switch; the switch change
		// fires onChildCheckChanged.
		pendingFilters.put(key, isChecked ? FilterType.ACCEPT : FilterType.DENY);
		setPushButtonState(key, true, isChecked ? 1 : 0);
	}

	/**
	 * 親スイッチの表示を更新する。
	 */
	private void updateParentSwitch(SwitchCompat sw, boolean isEmail) {
		PushModel pushModel = PushModel.getInstance().init(getContext());
		// A group's parent is on when any stored state in its index range equals stateOn. For keys
		// [push_email_header, a, b, push_team_header, c] with states [0, 0, 1, 0, 0], b makes the
		// email parent on and the team parent off.
		int[] itemStates = pushModel.getPushItemStates(contentType);
		boolean isOff = true;
		if (isEmail) {
			// The email range is everything before the team header, including the email header's
			// own stored state.
			for (int i = 0; i < itemKeys.length; i++) {
				String key = itemKeys[i];
				int state = itemStates[i];
				if (key.equals("push_team_header")) {
					break;
				}
				if (state == stateOn) {
					isOff = false;
					break;
				}
			}
		} else {
			boolean childItem = false;
			for (int i = 0; i < itemKeys.length; i++) {
				String key = itemKeys[i];
				int state = itemStates[i];
				if (key.equals("push_team_header")) {
					childItem = true;
					continue;
				}
				if (childItem) {
					if (state == stateOn) {
						isOff = false;
						break;
					}
				}
			}
		}
		sw.setChecked(!isOff);
	}

	/**
	 * 子項目の変更に合わせて親項目の状態を更新・保存する。
	 *
	 * @param key       キー
	 * @param isChecked trueの場合ON
	 */
	private void updateParentForChild(String key, boolean isChecked) {
		// Parent changes already set the header themselves, so child updates caused by them are
		// ignored.
		if (inProgress) {//prosessing
			return;
		}
		View parentItem;

		// Group is decided by membership in emailKeys; any other key is treated as team.
		if (emailKeys.contains(key)) {
			boolean isEmailOff = true;
			// Turning a child on makes its parent on at once. Turning one off keeps the parent on
			// only if another child's switch in the group is still checked. For example, email
			// children a on and b on with a turned off keeps the parent on because of b.
			if (!isChecked) {
				for (String itemKey : emailKeys) {
					View view = emailViews.get(itemKey);
					if (view == null) {
						continue;
					}
					if (itemKey.equals("push_email_header")) {
						continue;
					}
					if (itemKey.equals(key)) {
						continue;
					}
					boolean childChecked = ((SwitchCompat) view.findViewById(R.id.push_sw)).isChecked();
					if (childChecked) {
						isEmailOff = false;
						break;
					}
				}
			} else {
				isEmailOff = false;
			}
			parentItem = itemViews.get("push_email_header");
			if (parentItem == null) {
				return;
			}
			((SwitchCompat) parentItem.findViewById(R.id.push_sw)).setChecked(!isEmailOff);
			// The header's state is saved in PushModel as well as shown.
			PushModel.getInstance().setPushItemState(requireContext(), "push_email_header", !isEmailOff);

		} else {
			boolean isTeamOff = true;
			if (!isChecked) {
				for (String itemKey : teamKeys) {
					View view = teamViews.get(itemKey);
					if (view == null) {
						continue;
					}
					if (itemKey.equals("push_team_header")) {
						continue;
					}
					if (itemKey.equals(key)) {
						continue;
					}
					boolean childChecked = ((SwitchCompat) view.findViewById(R.id.push_sw)).isChecked();
					if (childChecked) {
						isTeamOff = false;
						break;
					}
				}
			} else {
				isTeamOff = false;
			}

			parentItem = itemViews.get("push_team_header");
			if (parentItem == null) {
				return;
			}
			((SwitchCompat) parentItem.findViewById(R.id.push_sw)).setChecked(!isTeamOff);
			PushModel.getInstance().setPushItemState(requireContext(), "push_team_header", !isTeamOff);
		}
	}

	/**
	 * denyTypeを処理する。
	 *
	 * @param isChecked trueの場合ON
	 */
	private void setDenyTypeSwitch(boolean isChecked) {
		EventTracker.getInstance().logEvent("_setDenyTypeSwitchButton() isAccept:" + isChecked);
		// Turning something on while "all" is off needs registration first, and onPushRegist then
		// sends the pending filters; every other case sends the filters directly.
		if (isChecked && !allSwitch.isChecked()) {
			UserModel.getInstance().registerPush(getContext(), accessToken, new PushRegistrationListener());
		} else {
			UserModel.getInstance().setDenyType(getContext(), accessToken, pendingFilters, new DenyTypeListener());
		}
	}


	/**
	 * denyTypeリスナー
	 */
	private class DenyTypeListener implements UserModel.SetDenyTypeListener {

		/**
		 * Shows the error once unregisterPush returns, whatever its result code.
		 */
		private void finishAfterUnregister(int resultCode) {
			finishPerformClick(null);
		}

		@Override
		public void onSetDenyType(int resultCode) {
			// On success with filters: if no entry is ACCEPT, the states are snapshotted, every
			// item is stored off and the client unregisters. Otherwise each filter is saved and
			// the clicked switch is finished. On success without filters, a checked "all" takes
			// the same unregister path, and an unchecked one stores every item on, email items
			// excepted on first launch.
			if (resultCode == 0) {
				EventTracker.getInstance().logEvent("onSetDenyType() SUCCESS");
				if (pendingFilters != null) {
					boolean allOff = true;
					for (Map.Entry<String, FilterType> entry : pendingFilters.entrySet()) {
						if (entry.getValue() == FilterType.ACCEPT) {
							allOff = false;
						}
					}
					if (allOff) {
						savedStates = PushModel.getInstance().getCurrentStates(contentType);
						PushModel pushModel = PushModel.getInstance();
						for (String key : itemKeys) {
							pushModel.setPushItemState(getContext(), key, false);
						}
						UserModel.getInstance().unregisterPush(getContext(), accessToken, new PushRegistrationListener());
						// This return skips the reset at the end of the method, so onPushRegist
						// can still read pendingFilters after unregistering.
						return;
					} else {
						PushModel pushModel = PushModel.getInstance();
						for (String key : pendingFilters.keySet()) {
							pushModel.setPushItemState(getContext(), key, Objects.equals(pendingFilters.get(key), FilterType.ACCEPT));
						}
						finishPerformClick(lastClickedSwitch);
					}
				} else {
					if (allSwitch.isChecked()) {
						savedStates = PushModel.getInstance().getCurrentStates(contentType);
						PushModel pushModel = PushModel.getInstance();
						for (String key : itemKeys) {
							pushModel.setPushItemState(getContext(), key, false);
						}
						UserModel.getInstance().unregisterPush(getContext(), accessToken, new PushRegistrationListener());
						return;
					} else {
						PushModel pushModel = PushModel.getInstance();
						for (String key : itemKeys) {
							if (emailKeys.contains(key) && isFirstLaunch()) {
								pushModel.setPushItemState(getContext(), key, false);
							} else {
								pushModel.setPushItemState(getContext(), key, true);
							}
						}
						finishPerformClick(allSwitch);
					}
				}
			} else {
				EventTracker.getInstance().logEvent("onSetDenyType() ERROR");
				// With "all" off, a failed filter update also unregisters before the error is
				// shown.
				if (!allSwitch.isChecked()) {
					UserModel.getInstance().unregisterPush(getContext(), accessToken, this::finishAfterUnregister);
				} else {
					finishPerformClick(null);
				}
			}
			// Reached on every path that does not return early.
			pendingFilters = null;
		}
	}

	/**
	 * アクセストークン取得のリスナー
	 */
	private class AccessTokenListener implements UserModel.TokenListener {
		/**
		 * アクセストークン取得
		 *
		 * @param resultCode 取得結果
		 * @param token      取得したアクセストークン
		 */
		@Override
		public void onGetAccessToken(int resultCode, String token) {
			EventTracker.getInstance().logEvent("TokenListener begin to call");
			// In the foreground the result is handled at once. Otherwise it is parked in
			// pendingToken and handled by the next onStart, with the loading dialog hidden
			// meanwhile.
			if (MivaTraApplication.isAppInForeground()) {
				onAccessTokenResult(resultCode, token);
			} else {
				pendingToken = new PendingTokenResult();
				pendingToken.resultCode = resultCode;
				pendingToken.token = token;
				hideLoading();
				inProgress = false;
			}
			EventTracker.getInstance().logEvent("TokenListener end to call");
		}
	}


	/**
	 * アクセストークン取得結果を処理する
	 *
	 * @param resultCode 取得結果
	 * @param token      取得したアクセストークン
	 */
	private void onAccessTokenResult(int resultCode, String token) {
		if (resultCode == 0) {
			EventTracker.getInstance().logEvent("_onGetAccessToken() SUCCESS");
			// Kept for all later requests, so the token is fetched only while this is null.
			accessToken = token;
			if (pendingFilters != null) {
				// Pending filters mean an item or parent click is waiting. A parent click uses
				// pendingAllState, because its child switches, and not necessarily the parent,
				// have already changed.
				boolean isAccept = !lastClickedSwitch.isChecked();
				if (pendingAllState >= 0) {
					setDenyTypeSwitch(pendingAllState == 1);
				} else {
					setDenyTypeSwitch(isAccept);
				}
			} else {
				// Without filters the waiting action is the "all" switch.
				registerAllPush();
			}
		} else {
			EventTracker.getInstance().logEvent("_onGetAccessToken() ERROR");
			// On failure, all request state is dropped so that the next click starts over with a
			// new token fetch.
			accessToken = null;
			pendingFilters = null;
			hideLoading();
			inProgress = false;
			// ログイン種別は文字列リソースIDで表される
			if (UserModel.getInstance().getLoginType(getContext()) == R.string.login_type_sso) {
				UserModel.getInstance().logout(getContext());
				Intent intent = new Intent(getContext(), NewMainActivity.class);
				intent.putExtra("ignoread", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("click_top", true);
				Bundle bundle = new Bundle();
				bundle.putBoolean("skipFront", true);
				intent.putExtra("data", bundle);
				startActivity(intent);
			} else {
				showPushErrorDialog2();
			}
		}
		// Cleared on both outcomes so a later child click is not treated as a parent click.
		pendingAllState = -1;
	}


	/**
	 * 保留中のアクセストークン取得結果
	 */
	private static class PendingTokenResult {
		/**
		 * Copied back into onAccessTokenResult by onStart.
		 */
		public int resultCode;
		public String token;
	}

	/**
	 * Cached values answer directly: 0 means first launch, 1 means not. At -1 the stored
	 * "version_code" is compared with 132. For example, on a fresh install -1 < 132, so 132 is
	 * written, 0 is cached and true is returned. After a later reset to -1 the stored 132 fails
	 * the test and false is returned, without caching.
	 */
	public boolean isFirstLaunch() {
		if (firstLaunchState == stateOff) {
			return true;
		} else if (firstLaunchState == stateOn) {
			return false;
		}
		SharedPreferences preferences = context.getSharedPreferences("_push_", Context.MODE_PRIVATE);
		if (132 > preferences.getInt("version_code", -1)) {
			preferences.edit().putInt("version_code", 132).apply();
			firstLaunchState = stateOff;
			return true;
		}
		return false;
	}

	/**
	 * Read on every call from UserModel, so it reflects the system setting at the time of the
	 * call.
	 */
	public boolean isNotificationEnabled() {
		return UserModel.getInstance().notificationSetting(getContext());
	}
}
