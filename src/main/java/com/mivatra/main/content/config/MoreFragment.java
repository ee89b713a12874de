/*
 * Builds a "more" screen from four row sections and runs a multi-step logout that adjusts
 * push-notification filters around the sign-out. The sections are account actions, a team menu
 * from MenuModel, social icons and footer links. Menu rows come from ordered maps of (icon, title)
 * to ClickAction, and populateMenu turns each entry into a MoreMenuContent row. Logout is a chain
 * of asynchronous callbacks: refreshAccessToken, an OpenID lookup, a ticket logout, then
 * startLogoutFlow. That last step either launches the logout intent directly, or first sets deny
 * filters and unregisters push. The fields beforeLogout, logoutToken and pushStates are shared by
 * these callbacks. Results that arrive while the app is in the background are parked in
 * logoutPending or pendingToken and replayed by onStart.
 */
package com.mivatra.main.content.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.mivatra.MivaTraApplication;
import com.mivatra.R;
import com.mivatra.databinding.FragmentMoreBinding;
import com.mivatra.databinding.ViewMoreMenuSnsBinding;
import com.mivatra.main.NewMainActivity;
import com.mivatra.main.NewMainViewModel;
import com.mivatra.main.display.LoadingDialog;
import com.mivatra.main.model.menu.MenuData;
import com.mivatra.main.model.menu.MenuModel;
import com.mivatra.main.model.push.PushModel;
import com.mivatra.main.model.richiba.RIchibaUserInfoModel;
import com.mivatra.main.model.ticket.TicketModel;
import com.mivatra.main.model.user.UserModel;
import com.mivatra.main.navigation.ContentNavigator;
import com.mivatra.main.navigation.NavigationState;
import com.mivatra.main.util.ApiEndpoints;
import com.mivatra.main.util.DisplayUtils;
import com.mivatra.main.util.ErrorDialogs;
import com.mivatra.main.util.EventTracker;
import com.mivatra.main.util.UiHelper;
import com.mivatra.main.util.LogUtil;
import com.mivatra.main.value.UserDataParamType;
import com.valvilio.tech.mobile.push.model.FilterType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import jp.co.valvilio.sdtd.user.LoginManager;

import org.json.JSONObject;

public class MoreFragment extends Fragment {
    private View rootView;
    /**
     * Set true only by startLogoutFlow's push branch, and cleared by performLogout or a cancelled
     * logout. It switches handleAccessToken, PushRegistCallback and DenyTypeCallback between the
     * logout path and the restore path.
     */
    private boolean beforeLogout;
    /**
     * Access token fetched for the logout path and reused for the deny-type, unregister and
     * re-register calls. While it is non-null and beforeLogout is false, onResume shows a loading
     * indicator.
     */
    private String logoutToken;
    /**
     * Push filter states captured by startLogoutFlow before logout. If logout is cancelled,
     * DenyTypeCallback writes them back and then nulls this field.
     */
    private Map<String, FilterType> pushStates;
    /**
     * Present only when initiating logout was received while in the background.
     */
    private boolean logoutPending;
    /**
     * Present only when the app moved to the background while we were checking the token's validity.
     */
    private PendingTokenResult pendingToken;

    /**
     * Lets the first onResume skip hiding the loader and rebinding the account menu, because
     * onViewCreated has just bound it.
     */
    boolean firstResume = true;

    private FragmentMoreBinding binding = null;

    /**
     * The four row containers are looked up by id in the same layout that binding exposes, so
     * clearAllContainers can empty them through binding.
     */
    private ViewGroup accountContainer = null;
    private ViewGroup teamContainer = null;
    private ViewGroup snsContainer = null;
    private ViewGroup footerContainer = null;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentMoreBinding.inflate(inflater, container, false);
        rootView = binding.getRoot();

        Context context = getContext();
        // Registered with the view and reset in onDestroyView. logoutListener is a field
        // initializer, so it already exists when this runs.
        UserModel.getInstance().setLogoutListener(context, logoutListener);

        accountContainer = rootView.findViewById(R.id.profileLayout);
        teamContainer = rootView.findViewById(R.id.menuLayout);
        snsContainer = rootView.findViewById(R.id.settingsLayout);
        footerContainer = rootView.findViewById(R.id.supportLayout);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        UserModel.getInstance().resetLogoutListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resets three application-wide readiness flags each time the fragment pauses.
        MivaTraApplication.setUserReady(false);
        MivaTraApplication.setSessionReady(false);
        MivaTraApplication.setNetworkReady(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        EventTracker.getInstance().logEvent("MoreFragment onResume(): beforeLogout: " + beforeLogout + " logoutToken: " + logoutToken);
        // On later resumes, the account rows are rebuilt because login state may have changed
        // while the screen was away.
        if (!firstResume) {
            UiHelper.getInstance().hideLoading();
            bindAccountMenu(requireContext());
        }

        // The state "token held, beforeLogout false" exists after a cancelled logout with
        // notifications on, until PushRegistCallback clears logoutToken.
        if (!beforeLogout && logoutToken != null) {
            UiHelper.getInstance().showLoading(requireActivity());
        }
        // For SSO logins every resume fetches a token through tokenListener. With beforeLogout
        // false, a successful result goes to fetchUserData.
        if (UserModel.getInstance().getLoginType(getContext()) == R.string.login_type_sso) {
            UserModel.getInstance().getAccessToken(getContext(), tokenListener);
        }

        firstResume = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventTracker.getInstance().logEvent("MoreFragment onStart()");
        // A pending logout wins over a pending token. If both are set, pendingToken is kept for a
        // later onStart.
        if (logoutPending) {
            performLogout();
            logoutPending = false;
        } else if (pendingToken != null) {
            handleAccessToken(pendingToken.code, pendingToken.token);
            pendingToken = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventTracker.getInstance().logEvent("onViewCreated");
        // Clearing first keeps a recreated view from showing duplicate rows.
        clearAllContainers();
        bindAccountMenu(requireContext());
        loadTeamMenu(getContext());
        bindSnsMenu();
        bindFooterMenu(requireContext());
    }

    /**
     * Row order follows insertion: info, profile, then one more row. That row is either refresh
     * for a logged-in SSO user, which starts the logout chain through refreshAccessToken, or
     * settings otherwise.
     */
    private void bindAccountMenu(Context context) {
        accountContainer.removeAllViews();
        LinkedHashMap<Pair<Integer, String>, ClickAction> menuActions = new LinkedHashMap<>();
        menuActions.put(
                new Pair<>(R.drawable.baseline_info_24, context.getString(R.string.view_more_menu_title_info)),
                () -> openInfoPage(context)
        );
        menuActions.put(
                    new Pair<>(R.drawable.baseline_persion_24, context.getString(R.string.view_more_menu_title_profile)),
                    this::openMemberPage
            );
        boolean logined = LoginManager.getInstance().isLoggedIn();
        int loginType = UserModel.getInstance().getLoginType(getContext());

        if (logined && loginType == R.string.login_type_sso) {
            menuActions.put(
                    new Pair<>(R.drawable.baseline_arrow_circle_right_24, context.getString(R.string.view_more_menu_title_refresh)),
                    this::refreshAccessToken
            );
        }
        else {
            menuActions.put(
                    new Pair<>(R.drawable.baseline_arrow_circle_left_24, context.getString(R.string.view_more_menu_title_setting)),
                    MoreFragment::openSettingsScreen
            );
        }
        // useVersion is false, so no row here gets a subtitle.
        populateMenu(accountContainer, menuActions, false);
    }

    private void clearAllContainers() {
        binding.supportLayout.removeAllViews();
        binding.settingsLayout.removeAllViews();
        binding.menuLayout.removeAllViews();
        binding.profileLayout.removeAllViews();
    }

    /**
     * Shows the loader and binds at once from the MORE cache when present. Otherwise it registers
     * onMenuDataLoaded and loads. In both cases bindTeamWeb hides the loader.
     */
    private void loadTeamMenu(Context context) {
        UiHelper.getInstance().showLoading(requireActivity());
        MenuData cachedMenu = MenuModel.getInstance().getDataCache(MenuModel.MenuType.MORE);
        if (cachedMenu != null) {
            EventTracker.getInstance().logEvent("bindTeamContainer: LoadDataCache");
            bindTeamWeb(cachedMenu.menuList);
        }
        else {
            // The response callback is empty; rows are bound only through the registered
            // MoreMenuListener.
            MenuModel.getInstance().setListener((MenuModel.MoreMenuListener) this::onMenuDataLoaded)
                    .loadData(MoreFragment::onTeamMenuResponse);
        }
    }

    private void onMenuDataLoaded(MenuData newMenu) {
        bindTeamWeb(newMenu.menuList);
    }

    private static void onTeamMenuResponse(JSONObject response) {
    }

    /**
     * Can run after an asynchronous load, so it returns early when the fragment is no longer
     * usable. In that case the loader is left for others to dismiss.
     */
    private void bindTeamWeb(ArrayList<MenuData.Menu> menuList) {
        if (UiHelper.getInstance().isFragmentUnavailable(this)) {
            return;
        }

        UiHelper.getInstance().hideLoading();
        EventTracker.getInstance().logEvent("menuList Size: " + menuList.size());
        LinkedHashMap<Pair<Integer, String>, ClickAction> finalMap = new LinkedHashMap<>();
        EventTracker.getInstance().logEvent("get the list size : " + menuList.size());
        for (MenuData.Menu menu : menuList) {
            // A null title or id becomes "", and an id of "" gets the default icon.
            String title = menu.talk_text != null ? menu.talk_text : "";
            String menuId = menu.id != null ? menu.id : "";
            // Pair keys compare icon and title. Two menus with the same icon and title collapse
            // into one row, which keeps its first position but takes the later menu's action.
            finalMap.put(
                    new Pair<>(iconResIdFor(menuId), title),
                    () -> openMenuItem(menu));
        }
        EventTracker.getInstance().logEvent("MoreFragment bindTeamWeb: " + menuList.size());

        // The version text and support layout are shown only when at least one menu arrived; an
        // empty list leaves their visibility unchanged.
        if (!menuList.isEmpty()) {
            binding.versionText.setVisibility(View.VISIBLE);
            binding.supportLayout.setVisibility(View.VISIBLE);
        }

        EventTracker.getInstance().logEvent("final map size: " + finalMap.size()
                + " teamWebContainer size: " + teamContainer.getChildCount());
        // Emptied just before populating, so a reload replaces the rows instead of appending to
        // them.
        teamContainer.removeAllViews();
        EventTracker.getInstance().logEvent(" teamWebContainer now size: " + teamContainer.getChildCount());
        populateMenu(teamContainer, finalMap, false);
    }

    private void bindSnsMenu() {
        ViewMoreMenuSnsBinding snsBinding = ViewMoreMenuSnsBinding.inflate(
                getLayoutInflater(), (ViewGroup) rootView, false);
        // SNS Icon click
        snsBinding.fourthIcon.setOnClickListener(this::onFourthIconClick);
        snsBinding.firstIcon.setOnClickListener(this::onFirstIconClick);
        snsBinding.fifthIcon.setOnClickListener(this::onFifthIconClick);
        snsBinding.thirdIcon.setOnClickListener(this::onThirdIconClick);
        snsBinding.secondIcon.setOnClickListener(this::onSecondIconClick);

        snsContainer.addView(snsBinding.getRoot());
    }

    private void openMenuItem(MenuData.Menu menu) {
        ContentNavigator.getInstance().selectContent(requireActivity(),
                menu.selector, menu.page_url, menu.page_title);
    }

    /**
     * Maps the known ids to drawables, and any other id to the event icon. For example, "icon_tv"
     * gives the convenience-store drawable, while "" or "abc" gives baseline_event_24.
     */
    private Integer iconResIdFor(String menuId) {
        return menuId.equals("icon_elogo")?R.drawable.logo_rakuten_2:
                menuId.equals("icon_shop")?R.drawable.baseline_local_dining_24:
                menuId.equals("icon_tv") ?R.drawable.baseline_local_convenience_store_24:
                menuId.equals("icon_radio")?R.drawable.baseline_desktop_windows_24:
                menuId.equals("icon_egb")?R.drawable.baseline_card_giftcard_24:
                        R.drawable.baseline_event_24;
    }
    /**
     * Click handler for a row; a null action makes the click do nothing.
     */
    private static void runAction(@Nullable MoreFragment.ClickAction action, View v) {
        if (action != null) {
            action.invoke();
        }
    }

    /**
     * Skips all work once the fragment is detached. An icon of -1 hides the icon and shifts the
     * title 16dp from the start. With useVersion, only the row whose title equals the version
     * string gets the fixed subtitle, which also hides its arrow.
     */
    private void populateMenu(@NonNull ViewGroup targetContainer, LinkedHashMap<Pair<Integer, String>, ClickAction> menu,
                              boolean useVersion) {
        if (isDetached()) {
            return;
        }
        Context context = getContext();
        for (Pair<Integer, String> menuItem : menu.keySet()) {
            MoreMenuContent view = new MoreMenuContent(context)
                    .setTitle(menuItem.second);
            if (menuItem.first != -1) {
                view.setIcon(menuItem.first);
            } else {
                view.iconView.setVisibility(View.GONE);
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) view.titleView.getLayoutParams();
                params.setMarginStart(DisplayUtils.dpToPx(16.0F));
            }
            if (useVersion && menuItem.second.equals(context.getString(R.string.view_more_menu_title_version))) {
                view.setSubtitle("6.1.0");
            }
            // The action is read per key before building the listener, so each row captures its
            // own action.
            ClickAction action = menu.get(menuItem);
            view.setOnClickListener((v) -> runAction(action, v));
            targetContainer.addView(view);
        }
    }

    /**
     * First step of the logout chain. OpenIdTokenListener replaces TokenCallback's handling, so
     * the result goes to the OpenID lookup instead of handleAccessToken.
     */
    final void refreshAccessToken() {
        UiHelper.getInstance().showLoading(requireActivity());
        UserModel.getInstance().getAccessToken(getContext(), new OpenIdTokenListener());
    }

    /**
     * Three icon-less rows in order: license, terms, version. The version row's action does
     * nothing, and useVersion adds its subtitle.
     */
    private void bindFooterMenu(Context context) {
        LinkedHashMap<Pair<Integer, String>, ClickAction> finalMap = new LinkedHashMap<>();
        finalMap.put(
                new Pair<>(-1, context.getString(R.string.license)),
                MoreFragment::openLicense);
        finalMap.put(
                new Pair<>(-1, context.getString(R.string.terms)),
                MoreFragment::openTerms);
        finalMap.put(
                new Pair<>(-1, context.getString(R.string.version)),
                MoreFragment::noOp);
        populateMenu(footerContainer, finalMap, true);
    }
    private void openMemberPage() {
        ContentNavigator.getInstance().startContentWithTitle(getActivity(),
                R.string.share_mine_url, "https://member.id.valvilio.co.jp/rms/nid/menufwd",
                getString(R.string.alert_help_member_title));
    }

    private static void openInfoPage(Context context) {
        NavigationState.getInstance().notifyNamedEvent(context.getString(R.string.info));
    }
    /**
     * Asks NavigationState to open settings, with the skipFront and skipBack flags set in the
     * bundle.
     */
    private static void openSettingsScreen() {
        Bundle data = new Bundle();
        data.putBoolean("skipFront", true);
        data.putBoolean("skipBack", true);
        NavigationState.getInstance().notifyEventWithData(R.string.id_nav_to_settings, data);
    }
    private static void openLicense() {
        NavigationState.getInstance().notifyNamedEvent("main_content_license");
    }
    private static void openTerms() {
        NavigationState.getInstance().notifyNamedEvent("main_content_term");
    }
    private static void noOp(){}

    public interface ClickAction{
        void invoke();
    }

    /**
     * Each social icon opens an external app with its own title resource and a URL constant from
     * ApiEndpoints.
     */
    private void onSecondIconClick(View view) {
        String url = ApiEndpoints.YOUTUBE_URL_PLACEHOLDER;
        ContentNavigator.getInstance().launchExternalApp(requireContext(),
                R.string.brc_web, url);
    }

    private void onFourthIconClick(View view) {
        String url = ApiEndpoints.TWITTER_URL;
        ContentNavigator.getInstance().launchExternalApp(requireContext(),
                R.string.sharetitle_twitter, url);
    }

    private void onFirstIconClick(View view) {
        String url = ApiEndpoints.INSTAGRAM_URL;
        ContentNavigator.getInstance().launchExternalApp(requireContext(),
                R.string.sharetitle_instagram, url );
    }

    private void onFifthIconClick(View view) {
        String url = ApiEndpoints.YOUTUBE_URL;
        ContentNavigator.getInstance().launchExternalApp(requireContext(),
                R.string.mightylabs_youtube, url);
    }

    private void onThirdIconClick(View view) {
        String url = ApiEndpoints.VIBER_URL;
        ContentNavigator.getInstance().launchExternalApp(requireContext(),
                R.string.sharetitle_viber, url);
    }
    /**
     * Holds one token result received in the background until onStart replays it.
     */
    private static class PendingTokenResult {
        public int code;
        public String token;
    }

    /**
     * In the foreground the result is handled at once. Otherwise it is stored, replacing any
     * result stored earlier.
     */
    public class TokenCallback implements UserModel.TokenListener {

        @Override
        public void onGetAccessToken(int resultCode, String accessToken) {
            if (MivaTraApplication.isAppInForeground()) {
                handleAccessToken(resultCode, accessToken);
            }
            else {
                // Handled later in onStart().
                pendingToken = new PendingTokenResult();
                pendingToken.code = resultCode;
                pendingToken.token = accessToken;
            }
        }
    }

    /**
     * A code of 0 means success. On the logout path, success stores the token and sends deny
     * filters for every push item, with DenyTypeCallback next. A failure logs out locally anyway.
     * Outside logout, success fetches user data and a failure is only logged.
     */
    private void handleAccessToken(int code, String accessToken) {
        if (beforeLogout) {
            if (code == 0) {
                EventTracker.getInstance().logEvent("_onGetAccessToken() logout SUCCESS");
                logoutToken = accessToken;

                // This local map, not the field, is sent as the deny filters. The field keeps the
                // states captured in startLogoutFlow for a later restore.
                Map<String, FilterType> pushStates =
                        PushModel.getInstance().buildAllPushFilters(R.string.id_push_mivatra_item, false, true,true);
                UserModel.getInstance().setDenyType(getContext(), logoutToken,
                        pushStates, new DenyTypeCallback());
            } else {
                onLogoutTokenFailed();
            }
        } else {
            if (code == 0) {
                EventTracker.getInstance().logEvent("_onGetAccessToken() point SUCCESS");
                fetchUserData(accessToken);
            } else {
                EventTracker.getInstance().logEvent("_onGetAccessToken() point ERROR");
            }
        }
    }

    /**
     * RESULT_OK logs out now, or defers to onStart when the app is in the background. Any other
     * code cancels: beforeLogout is cleared first, so the callbacks that follow take the restore
     * path. With notifications on, push is re-registered. Otherwise the token and saved states are
     * dropped.
     */
    private class LogoutCallback implements UserModel.LogoutListener {

        @Override
        public void onLogout(int resultCode) {
            if (resultCode == Activity.RESULT_OK) {
                EventTracker.getInstance().logEvent("onLogout() OK, foreground: " + MivaTraApplication.isAppInForeground());
                if (MivaTraApplication.isAppInForeground()) {
                    EventTracker.getInstance().logEvent("onLogoutListener, isForeground, begin to logout");
                    performLogout();
                }
                else {
                    // Logout is performed by onStart().
                    logoutPending = true;
                }
            } else {
                EventTracker.getInstance().logEvent("onLogout() CANCEL");
                beforeLogout = false;
                if (UserModel.getInstance().notificationSetting(getContext())) {
                    UserModel.getInstance().registerPush(getContext(), logoutToken,
                            new PushRegistCallback());
                } else {
                    logoutToken = null;
                    pushStates = null;
                }
            }
        }
    }

    /**
     * Needs an attached activity. Results are ignored once the fragment is no longer added or when
     * a response is null.
     */
    protected void fetchUserData(String accessToken) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        UserModel.getInstance().fetchData(activity, accessToken,
                new UserModel.OnFetchDataListener() {

                    @Override
                    public void onErrorFetchData(UserDataParamType type, Object error) {
                        LogUtil.logWarning("main", "======= error");
                    }

                    @Override
                    public void onFetchData(UserDataParamType type, Object response) {
                        if (!isAdded()) return;
                        if (response == null) return;

                        switch (type) {
                            case RakutenName:

                                break;
                            case RakutenPoint:

                                break;
                        }
                    }
                });
    }

    /**
     * Overrides without calling super, so the foreground check and pendingToken are not used for
     * this token. A failure dismisses the loader and logs out locally.
     */
    class OpenIdTokenListener extends TokenCallback {

        @Override
        public void onGetAccessToken(int resultCode, String accessToken) {
            if (resultCode == 0) {
                RIchibaUserInfoModel.getInstance(getContext()).setListener(new OpenIdResultListener())
                        .requestOpenID(getContext(), accessToken);
            } else {
                EventTracker.getInstance().logEvent("onGetAccessToken Error");
                LoadingDialog.dismissCurrent();
                onLogoutTokenFailed();
            }
        }

        /**
         * The session id from the OpenID lookup is used for a ticket logout. Success continues
         * with startLogoutFlow. Errors from either step share onError, whose dialog retries the
         * whole chain from refreshAccessToken.
         */
        private class OpenIdResultListener implements RIchibaUserInfoModel.RIchibaUserInfoListener {

            @Override
            public void onOpenIDResult(String openId, String jpmid, String sessionId) {
                EventTracker.getInstance().logEvent("onOpenIdResult");
                TicketModel.getInstance().logout(getContext(), sessionId,
                        response -> onTicketLogoutSuccess(response),
                        this::onError);
            }

            @Override
            public void onError(com.android.volley.VolleyError error) {
                EventTracker.getInstance().logEvent("onOpenIdResult Error");
                LoadingDialog.dismissCurrent();
                ErrorDialogs.showError(getContext(), error,
                        () -> restartLogin(MoreFragment.this));
            }

            private void onTicketLogoutSuccess(Void response) {
                startLogoutFlow();
            }

            private void restartLogin(MoreFragment me) {
                me.refreshAccessToken();
            }
        }
    }

    /**
     * Push work is needed only when notifications are enabled and any item state equals 1. States
     * {0,1,0} stop at the second entry with true. All zeros, an empty array or notifications off
     * launch the logout intent directly. The push branch sets beforeLogout, saves the current
     * states, shows the loader and fetches a token.
     */
    final void startLogoutFlow() {
        boolean notificationSetting = UserModel.getInstance().notificationSetting(getContext());
        boolean needPushRegist = false;
        if (notificationSetting) {
            int[] states = PushModel.getInstance().getPushItemStates(R.string.id_push_mivatra_item);

            for (int state : states) {
                if (state == 1) {
                    needPushRegist = true;
                    break;
                }
            }
        }
        if (needPushRegist) {
            beforeLogout = true;
            pushStates = PushModel.getInstance().getCurrentStates(R.string.id_push_mivatra_item);
            EventTracker.getInstance().logEvent("onCreateView() _beforeLogout:" + beforeLogout);
            UiHelper.getInstance().showLoading(requireActivity());
            UserModel.getInstance().getAccessToken(getContext(), new TokenCallback());
        } else {
            EventTracker.getInstance().logEvent("startLogout -- start new logoutIntent");
            Intent logoutIntent = LoginManager.getInstance().newLogoutIntent();
            startActivity(logoutIntent);
        }
    }

    /**
     * Used when a token needed for logout can't be had; clears the loader and signs out locally
     * without the push steps.
     */
    final void onLogoutTokenFailed() {
        EventTracker.getInstance().logEvent("onGetAccessToken() logout ERROR, begin to logout");
        LoadingDialog.dismissCurrent();
        performLogout();
    }

    /**
     * Runs both after unregistering on the logout path and after re-registering on the cancel
     * path; resultCode is not checked. On the logout path it launches the logout intent for a
     * result with request code 4. On the cancel path it sends the saved states as deny filters,
     * then clears the token.
     */
    private class PushRegistCallback implements UserModel.PushRegistListener {

        @Override
        public void onPushRegist(int resultCode) {
            EventTracker.getInstance().logEvent("onPushRegist()");
            if (beforeLogout) {
                LoadingDialog.dismissCurrent();
                Intent logoutIntent = LoginManager.getInstance().newLogoutIntent();
                getActivity().startActivityForResult(logoutIntent, 4);
            } else {
                UserModel.getInstance().setDenyType(getContext(), logoutToken,
                        pushStates, new DenyTypeCallback());
                logoutToken = null;
            }
        }
    }

    /**
     * On the logout path it switches every local push item off and unregisters push with the held
     * token, which leads to PushRegistCallback. On the restore path it writes back each saved
     * state as on only if it equals ACCEPT, so {a: ACCEPT, b: DENY} turns a on and b off. Then it
     * clears the saved map.
     */
    private class DenyTypeCallback implements UserModel.SetDenyTypeListener {

        @Override
        public void onSetDenyType(int resultCode) {
            EventTracker.getInstance().logEvent("onSetDenyTypeListener invoke: " + beforeLogout);
            if (beforeLogout) {
                PushModel.getInstance().setPushItemStateAllOff(getContext(), R.string.id_push_mivatra_item);
                UserModel.getInstance().unregisterPush(getContext(), logoutToken,
                        new PushRegistCallback());
            } else {
                LoadingDialog.dismissCurrent();
                for (String key : pushStates.keySet()) {
                    PushModel.getInstance().setPushItemState(getContext(), key,
                            Objects.equals(pushStates.get(key), FilterType.ACCEPT));
                }
                pushStates = null;
            }
        }
    }

    /**
     * Resets the shared logout state, so later callbacks and onResume see no flow in progress.
     * Then it shows the toast on the UI thread and clears the cached entries and membership data.
     */
    private void performLogout() {
        EventTracker.getInstance().logEvent("begin truely logout");
        beforeLogout = false;
        logoutToken = null;
        pushStates = null;

        // Show the "you are logged out" toast
        requireActivity().runOnUiThread(this::showLogoutToast);

        // clearing active caches, too
        try {
            // Each clearing step has its own try, so a failure in one still lets the other run and
            // the restart below happen.
            requireContext().getSharedPreferences("mypage_notification", Context.MODE_PRIVATE)
                    .edit().remove("mypage_notification_info_keys").apply();
            requireContext().getSharedPreferences("mypage_event_entries", Context.MODE_PRIVATE)
                    .edit().remove("mypage_event_entries_last_time_entries").apply();
        }
        catch (Exception e) {
            LogUtil.logDebugWithTag("Logout", "Exception occurred when clear info ids locally.");
        }
        // clearing "logged-in" state
        try {
            // ViewModelProvider(this) scopes the model to this fragment.
            NewMainViewModel viewModel = new ViewModelProvider(this).get(NewMainViewModel.class);
            viewModel.clearMembership();
            requireContext().getSharedPreferences("home_user_membership", Context.MODE_PRIVATE).edit()
                    .clear().apply();
        } catch (Exception e) {
            LogUtil.logDebugWithTag("Logout", "Exception occurred when clear cached membership");
        }
        // Restart the main activity with a "logged out" flag.
        Intent loggedInIntent = new Intent(getContext(), NewMainActivity.class);
        loggedInIntent.putExtra("ignoread", true);
        loggedInIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        loggedInIntent.putExtra("click_top", true);
        loggedInIntent.putExtra("logout", true);
        startActivity(loggedInIntent);
    }
    private void showLogoutToast() {
        Toast.makeText(getActivity(), "ログアウトしました", Toast.LENGTH_SHORT).show();
    }

    /**
     * Both listeners are built at construction. logoutListener is registered in onCreateView, and
     * tokenListener receives the SSO token fetched on each resume.
     */
    private final MoreFragment.LogoutCallback logoutListener = new MoreFragment.LogoutCallback();
    private final MoreFragment.TokenCallback tokenListener = new MoreFragment.TokenCallback();
}
