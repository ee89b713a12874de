/*
 * Hosts the app's main screen. A bottom navigation bar swaps fragments in one container, and a
 * header shows login state and membership badges. Launch intents, push extras and Firebase dynamic
 * links are routed to content through ContentNavigator and NavigationState. Because the activity
 * is the NavigationCallback, navigate and navigateWithPayload feed navigateToContent, which either
 * selects a tab or hands the label to ContentNavigator according to ContentManager's lookups. The
 * top and web-view tab fragments are kept and hidden for reuse, while the other tabs get new
 * fragments on each selection. Login results under request code 1 refresh the header and rebuild
 * the selected tab, and a five-minute loop may offer a Play review sheet based on dates stored in
 * preferences.
 */
package com.mivatra.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.mivatra.MivaTraApplication;
import com.mivatra.main.content.mypage.MyPageFragment;
import com.mivatra.main.content.schedule.ScheduleFragment;
import com.mivatra.main.content.stadium.StadiumFragment;
import com.mivatra.main.content.top.TopFragment;
import com.mivatra.main.content.view.VoteView;
import com.mivatra.main.display.WebViewZoomableFragment;
import com.mivatra.main.model.crm.LoginRegster;
import com.mivatra.main.model.membership.Member;
import com.mivatra.main.model.membership.Membership;
import com.mivatra.main.model.menu.MenuModel;
import com.mivatra.main.model.push.PushModel;
import com.mivatra.main.model.ticket.TicketInfo;
import com.mivatra.main.model.user.UserModel;
import com.mivatra.main.navigation.ContentNavigator;
import com.mivatra.main.navigation.NavigationCallback;
import com.mivatra.main.navigation.NavigationState;
import com.mivatra.main.util.AnalyticsUtil;
import com.mivatra.main.util.LogUtil;
import com.mivatra.main.util.IntentUtil;
import com.mivatra.main.util.DisplayUtils;
import com.mivatra.main.util.ImageLoader;
import com.mivatra.main.util.ReferralTracker;
import com.mivatra.main.util.SessionManager;
import com.mivatra.main.coupon.identifier.CPIDGenerator;
import com.mivatra.main.util.ApiEndpoints;
import com.mivatra.main.value.TrackActionType;
import com.cj.coroutines.CoKt;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.valvilio.tech.mobile.inappmessaging.runtime.InAppMessaging;
import com.squareup.picasso.Picasso;

import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.valvilio.sdtd.user.LoginManager;
import jp.co.valvilio.sdtd.user.R;
import jp.co.valvilio.sdtd.user.util.LoginHelper;

/**
 * Implements NavigationCallback, so events raised through NavigationState come back as navigate or
 * navigateWithPayload calls.
 */
public class NewMainActivity extends BaseActivity implements NavigationCallback {

    // Members whose stage ID is in this list get the stage member link in the dialogs
    private static final List<Long> stageIds = new ArrayList<Long>() {{
        // Lookups call List.contains with the member's boxed Long stage ID, so the match is by
        // value through equals.
        add(10001L);
        add(10002L);
        add(10003L);
        add(10004L);
        add(10005L);
        add(10006L);
        add(10007L);
    }};

    public BottomNavigationView bottomNavigation;
    /**
     * Passed to MyPageFragment.newInstance on each My Page selection. navigateToContent sets it
     * from a Boolean extra.
     */
    public boolean myPageFlag = false;

    /**
     * Handle of the review loop started with CoKt.launchLoop; onDestroy cancels it.
     */
    public int timerId;

    /**
     * The fragment that switchFragment treats as shown. The next switch hides or removes it, so it
     * must change in step with every transaction.
     */
    private Fragment currentFragment;
    /**
     * Compared by identity in switchFragment, which hides rather than removes it when another tab
     * is chosen.
     */
    TopFragment topFragment;
    /**
     * Created on the first players-tab selection with the live URL argument. It is then reused and
     * hidden rather than removed when leaving.
     */
    private WebViewZoomableFragment webViewFragment;

    private TicketInfo ticketInfo;
    /**
     * Tab that was selected before the latest onTabSelected call; onActivityResult goes back to it
     * when login is not completed.
     */
    private int previousItemId;
    /**
     * When true, the next updateToolbar call for the top tab reloads the login header and clears
     * the flag.
     */
    private boolean refreshPending;

    /**
     * Set when the header ticket button opens ticket registration, so onResume refreshes the login
     * header on return.
     */
    public boolean ticketFlowPending = false;
    public boolean hasPendingLink = false;
    public boolean myMemoryRequested = false;
    private boolean deepLinkPending = false;
    /**
     * Set when the non-member dialog opens the fan club page; onResume refreshes the header once
     * and clears it.
     */
    private boolean webViewReturned = false;

    private ImageView ticketButton;

    public ReviewManager reviewManager;
    public ReviewInfo reviewInfo;
    /**
     * Requested once in onCreate. Each review check attaches a listener that copies its result
     * into reviewInfo.
     */
    private Task<ReviewInfo> reviewInfoTask;
    public BottomSheetDialog reviewDialog;

    private List<VoteView> voteViews = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.logDebugWithTag("DEBUG\u00a0MainActivity", "onCreate()");

        AnalyticsUtil.getInstance().trackOpen(this, TrackActionType.TabHome.contentType);

        reviewManager = ReviewManagerFactory.create(this);

        setContentView(R.layout.activity_main);

        bottomNavigation = findViewById(R.id.bottom_navigation);

        ContentManager.setContext(this);

        NavigationState.getInstance().init(this, this);

        PushModel.getInstance().init(this);
        // The "preference" file holds the install flag and date, the first-seen "updatadate" and
        // the last review-sheet date ("reviewShowData") that showReviewSheet reads.
        SharedPreferences pref = getSharedPreferences("preference", MODE_PRIVATE);

        int installed = pref.getInt("installed", 0);
        String installdate = pref.getString("installdate", "");
        // "updatadate" is written only while it is empty. showReviewSheet waits seven days after
        // it before offering a review.
        if ("".equals(pref.getString("updatadate", ""))) {
            SharedPreferences.Editor editor = pref.edit();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
            String currentDateStr = sdf.format(new Date());
            editor.putString("updatadate", currentDateStr);
            editor.apply();
        }

        // レビューフラグ
        if (installed == 0) {
            // 初回起動日を取得
            SharedPreferences.Editor editor = pref.edit();
            // First launch: the install flag and today's date are stored. The local installdate is
            // also updated so the referral tracker gets today's date on this launch, not the empty
            // default.
            editor.putInt("installed", 1);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
            Date strDate = new Date();
            String strDateStr = sdf.format(strDate);
            editor.putString("installdate", strDateStr);
            editor.apply();

            installdate = strDateStr;
        }

        // チケットボタン取得
        ticketButton = findViewById(R.id.btn_ticket);

        ReferralTracker.getInstance().setInstallDate(installdate);

        IntentUtil.getInstance().handleReceivedIntent(this, getIntent());

        Intent appLaunchIntent = getIntent();
        // Push extras on the launch intent are routed by handleLaunchIntent, where a coupon code
        // wins over a selector, which wins over a URL key.
        handleLaunchIntent(
                appLaunchIntent.getStringExtra("notification_selector"),
                appLaunchIntent.getStringExtra("coupon_code"),
                appLaunchIntent.getStringExtra("open_url_key"), appLaunchIntent.getStringExtra("open_url_title")
        );

        // An activity relaunched from the recents list carries its old intent, so the dynamic-link
        // lookup is skipped to keep an earlier link from being acted on again.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
            observeDeepLinks(getIntent());
        }

        // A fresh start runs the login check, which may also add the top fragment. A recreated
        // activity instead adopts whatever fragment the FragmentManager put back into the
        // container.
        if (savedInstanceState == null) {
            checkLoginState();
        } else {
            restoreFragment();
        }

        refreshPending = false;

        refreshLoginHeader();

        // BottomNavigationViewのアイコンの色を無効
        bottomNavigation.setItemIconTintList(null);

        // Reselecting the current tab does nothing, because onTabReselected is empty.
        bottomNavigation.setOnItemReselectedListener(item -> onTabReselected(item));

        bottomNavigation.setOnItemSelectedListener(item -> onTabSelected(item));

        findViewById(R.id.action_bar_emoji).setOnClickListener(v -> {

            // The event returns through NavigationState to navigate, and navigateToContent then
            // looks up action_other like any other label.
            NavigationState.getInstance().notifyEvent(R.string.action_other);

            AnalyticsUtil.getInstance().trackOpen(this, TrackActionType.HeaderOther.contentType);
        });

        findViewById(R.id.action_bar_title).setOnClickListener(v -> {

            Bundle extras = new Bundle();
            // Both flags travel as the Bundle extra that navigateToContent passes to
            // startLoginActivity for the log_regester label.
            extras.putBoolean("skipFront", true);
            extras.putBoolean("skipBack", true);
            NavigationState.getInstance().notifyEventWithData(R.string.log_regester, extras);

            AnalyticsUtil.getInstance().trackOpen(this, TrackActionType.HeaderLogin.contentType);
        });

        // 5 * 60 * 1000 = 300000 ms, so periodicReviewCheck runs every five minutes until
        // onDestroy cancels this ID.
        timerId = CoKt.launchLoop(this::periodicReviewCheck, 5 * 60 * 1000, false);

        // The review-flow request starts here so its result can be ready when the first review
        // sheet is offered.
        reviewInfoTask = reviewManager.requestReviewFlow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LogUtil.logDebugWithTag("DEBUG\u00a0MainActivity", "onDestroy()");

        // Picasso's cached copies of these four header logos are dropped, so the next launch
        // fetches them again.
        Picasso.get().invalidate("https://assets.example/top_menu/logo/tv.png");
        Picasso.get().invalidate("https://assets.example/top_menu/logo/fm.png");
        Picasso.get().invalidate("https://assets.example/top_menu/logo/viber.png");
        Picasso.get().invalidate("https://assets.example/top_menu/logo/point.png");

        CoKt.cancelJob(timerId);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        LogUtil.logDebugWithTag("DEBUG\u00a0MainActivity", "onNewIntent()");

        // The extras below are acted on only for the SSO and guest login types. The tab extras
        // further down apply to every login type.
        int loginType = UserModel.getInstance().getLoginType(getApplicationContext());
        if (loginType == R.string.login_type_sso || loginType == R.string.login_type_guest) {
            String singleSelector = intent.getStringExtra("custom-selector");
            String couponCode = intent.getStringExtra("coupon_code");
            String labelId = intent.getStringExtra("op_url");
            String rid = intent.getStringExtra("rid");
            if (rid != null) {
                // A non-null "rid" marks that push as read, whichever branch follows.
                UserModel.getInstance().setReadPush(this.getApplicationContext(), rid);
            }

            // Same precedence as handleLaunchIntent, coupon then selector then URL, but this path
            // reads the "custom-selector" and "op_url" keys.
            if (couponCode != null) {
                ContentNavigator.getInstance().startContentWithTitle(this, R.string.location_launched_by_push, getString(R.string.coupons), "クーポン一覧");
            } else if (singleSelector != null) {
                ContentNavigator.getInstance().startContentByKey(this, singleSelector);
            } else if (labelId != null) {
                ContentNavigator.getInstance().startContentWithTitle(this, R.string.location_notification_center, intent.getStringExtra("op_url"), intent.getStringExtra("op_url_title"));
            } else {
                // With no routing extras the intent's data string is checked as a deep link.
                String action = intent.getDataString();
                if (action != null && action.startsWith(getString(R.string.location_deep_link))) {

                    LogUtil.logDebugWithTag("DEBUG\u00a0MainActivity", "onNewIntent() data:" + action);

                    Uri uriAction = Uri.parse(action);
                    String labelIdOnDeepLink = uriAction.getQueryParameter("url");
                    // A page of another server opens in the browser, not in the app's web view.
                    if (labelIdOnDeepLink != null && !ApiEndpoints.isAppPageUrl(labelIdOnDeepLink)) {
                        ContentNavigator.getInstance().openBrowser(this, labelIdOnDeepLink);
                    } else {
                        ContentNavigator.getInstance().startContentWithTitle(this, R.string.location_notification_center, labelIdOnDeepLink, "");
                    }
                }
                // This test is independent of the one above, so a data string matching both
                // prefixes can both open a page and request a tab. targetTab=stadium raises
                // location_pocket_stadium, which navigateToContent turns into selecting the navi
                // tab.
                if (action != null && action.startsWith(getString(R.string.deep_link_url))) {
                    Uri uri = Uri.parse(action);
                    String tab = uri.getQueryParameter("targetTab");
                    if ("stadium".equals(tab)) {
                        NavigationState.getInstance().notifyEvent(R.string.location_pocket_stadium);
                    }
                }
            }
        }

        // After the header refresh the top tab is selected. A "logout" extra also reruns
        // checkLoginState, which routes a user who is no longer signed in to the login flow.
        if (intent.hasExtra("click_top")) {
            refreshLoginHeader();
            bottomNavigation.setSelectedItemId(R.id.navigation_top);
            if (intent.getBooleanExtra("logout", false)) {

                checkLoginState();
            }
        }

        if (intent.hasExtra("click_players")) {
            bottomNavigation.setSelectedItemId(R.id.navigation_players);
        }

        if (intent.hasExtra("click_plans")) {
            bottomNavigation.setSelectedItemId(R.id.navigation_plans);
        }

        if (intent.hasExtra("click_stadium")) {
            bottomNavigation.setSelectedItemId(R.id.navigation_navi);
        }

        if (intent.hasExtra("click_mypage")) {
            // If My Page is already shown, its memory view opens in place. Otherwise selecting the
            // tab builds a new MyPageFragment.
            myMemoryRequested = intent.getBooleanExtra("click_mymemory", false);
            if (myMemoryRequested && currentFragment instanceof MyPageFragment) {
                ((MyPageFragment) currentFragment).showMyMemory();
            } else {
                bottomNavigation.setSelectedItemId(R.id.navigation_mypage);
            }
        }

        // Dynamic links are checked for every new intent, unlike onCreate, which skips relaunches
        // from history.
        observeDeepLinks(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // In-app message display is tied to the resumed state: it is registered in onResume and
        // unregistered here.
        InAppMessaging.instance().unregisterMessageDisplayActivity();

        AnalyticsUtil.getInstance().trackPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        InAppMessaging.instance().registerMessageDisplayActivity(this);

        // NavigationState is asked to dispatch its pending events once the activity is in front.
        NavigationState.getInstance().dispatchPending();

        AnalyticsUtil.getInstance().trackResume(this);

        if (deepLinkPending) {
            // Example: with the top tab selected the flag becomes true, so the updateToolbar call
            // just below reloads the header at once and clears it. With any other tab the flag is
            // false and only the subtitle is updated.
            refreshPending = (bottomNavigation.getSelectedItemId() == R.id.navigation_top);
            updateToolbar(bottomNavigation.getMenu().findItem(bottomNavigation.getSelectedItemId()));
        }

        // Both return paths, from the fan club page and from ticket registration, get one header
        // refresh, and the flags are then reset.
        if (webViewReturned || ticketFlowPending) {
            refreshLoginHeader();
            webViewReturned = false;
            ticketFlowPending = false;
        }

        // The ticket button is bound again on every resume.
        setupTicketButton(bottomNavigation.getSelectedItemId());
    }

    public void navigateToContent(final int labelId, final Object extra, boolean isAdblock) {

        // A label that is zero or negative is only logged.
        if (labelId <= 0) {
            LogUtil.logInfoWithTag("main", "--------------------- null content type @MainActivity.onNavigationSelected");
            return;
        }

        int targetId = labelId;
        // action_live is routed as live_players from here on.
        if (targetId == R.string.action_live) {
            targetId = R.string.live_players;
        }

        if (targetId == R.string.vtjp_sns) {

            Map<String, String> optionKv = new HashMap<>();
            optionKv.put("UserId", CPIDGenerator.getIdentifier(this));
        }

        // Special labels are checked first and return early, so ContentManager's registries are
        // not consulted for them.
        if (targetId == R.string.main_content_bg_navi) {
            openBallparkNavi();
            return;
        }

        if (targetId == R.string.top_emoji) {
            openContent();
            return;
        }

        if (targetId == R.string.pacific_league_link) {
            openPacificLeaguePage();
            return;
        }

        if (targetId == R.string.log_regester) {
            startLoginActivity(extra);
            return;
        }

        if (targetId == R.string.action_schedule) {
            bottomNavigation.setSelectedItemId(R.id.navigation_plans);
            return;
        }

        if (targetId == R.string.location_pocket_stadium) {
            bottomNavigation.setSelectedItemId(R.id.navigation_navi);
            return;
        }

        if (targetId == R.string.menu_mypage) {
            // A Boolean extra updates myPageFlag before the tab selection builds MyPageFragment
            // with it. Any other extra keeps the previous flag.
            if (extra instanceof Boolean) {
                myPageFlag = (Boolean) extra;
            }
            bottomNavigation.setSelectedItemId(R.id.navigation_mypage);
            return;
        }

        // Lookup order: a registered activity class wins over a fragment class, which wins over an
        // external URL. A label with none of the three is only logged.
        if (ContentManager.getActivityClass(targetId) != null) {
            ContentNavigator.getInstance().navigateToActivity(this, targetId, extra);

        } else if (ContentManager.getFragmentClass(targetId) != null) {
            ContentNavigator.getInstance().openContent(this, targetId, extra, isAdblock);

        } else {
            String externalLink = ContentManager.getExternalUrl(targetId);
            if (externalLink != null) {
                ContentNavigator.getInstance().openMarketOrUrl(this, targetId, externalLink);

            } else {

                LogUtil.logInfoWithTag("main", "--------------------------------------");
                LogUtil.logInfoWithTag("main", "NULL ContentType : " + targetId);
                LogUtil.logInfoWithTag("main", "--------------------------------------");
            }
        }
    }

    private void openContent() {
        String url = ContentManager.getWebUrl(R.string.top_emoji);
        // With no web URL registered for the label, nothing opens.
        if (url == null) {
            return;
        }

        ContentNavigator.getInstance().openWebModal(this, url, getString(R.string.top_emoji), getString(R.string.location_webview_with_address_bar));

    }

    private void openPacificLeaguePage() {
        ContentNavigator.getInstance().openBrowser(
                this,
                "https://tv.example/pacificleague/?scid=wi_eo_plm&utm_medium=display&utm_source=eo&utm_campaign=plm"
        );
    }

    private void openBallparkNavi() {

        // If the companion app is installed it is opened by its custom scheme; otherwise its store
        // page opens through a market URI. A failure to start either one is only printed.
        if (isBallparkNaviInstalled()) {
            LogUtil.logInfoWithTag("main", "MainApp -> ballparknavi");

            Intent i = new Intent("android.intent.action.VIEW", Uri.parse("ballpark-navi://"));

            try {
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LogUtil.logInfoWithTag("main", "open Google Play App!!");

            String url = getResources().getString(R.string.ballpark_package);
            Intent goGoogleIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + url));

            try {
                startActivity(goGoogleIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isBallparkNaviInstalled() {

        boolean isInstalled = false;

        try {
            // getApplicationInfo throws NameNotFoundException for a package that is not installed,
            // and that exception leaves the result false.
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getString(R.string.ballpark_package), PackageManager.GET_META_DATA);
            if (ai != null) {
                isInstalled = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return isInstalled;
    }

    private void startLoginActivity(final Object extra) {

        Intent loginIntent = new Intent(this, SelectLoginActivity.class);
        loginIntent.putExtra("ignoread", true);
        // The extra is cast to Bundle, so a null extra passes but an extra of any other type
        // throws ClassCastException here. Request code 1 is what onActivityResult handles.
        loginIntent.putExtra("data", (Bundle) extra);
        startActivityForResult(loginIntent, 1);
    }

    public void setTicketInfo(TicketInfo info) {
        // Read by each new MyPageFragment; clearCachedData resets it after a successful login.
        this.ticketInfo = info;
    }


    // ファンクラブ会員のモーダルダイアログを表示
    final void showFanclubDialog(final Member _member) {
        AlertDialog dialog = new AlertDialog.Builder(NewMainActivity.this).create();
        dialog.setCanceledOnTouchOutside(false);

        View view = View.inflate(NewMainActivity.this, R.layout.dialog_fanclub, null);
        ImageView dialogFanclubTitleImage = view.findViewById(R.id.dialog_fanclub_title_image);
        View dialogFanclubLayout = view.findViewById(R.id.dialog_fanclub_layout);
        View dialogFanclubEGoodBonusTitleTV = view.findViewById(R.id.dialog_fanclub_e_good_bonus_title);
        View dialogFanclubNextBonusTitleTV = view.findViewById(R.id.dialog_fanclub_next_bonus_title);
        View dialogFanclubEarnedBonusTitleTV = view.findViewById(R.id.dialog_fanclub_earned_bonus_title);

        // These four views are checked by showIfAllHidden; once all are GONE, the title image is
        // shown instead.
        List<View> viewList = new ArrayList<View>() {{
            add(dialogFanclubLayout);
            add(dialogFanclubEGoodBonusTitleTV);
            add(dialogFanclubNextBonusTitleTV);
            add(dialogFanclubEarnedBonusTitleTV);
        }};

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        final int DIALOG_MARGIN = 104;
        // Example: if dpToPx(104) is 312 px on a 1080 px wide screen, the width is 768 and the
        // club icon height is (int)(768 / 3.4) = 225 px.
        int dialogWidth = metrics.widthPixels - DisplayUtils.dpToPx(DIALOG_MARGIN);

        ViewGroup.LayoutParams fCimageParams = view.findViewById(R.id.dialog_fanclub_club_icon).getLayoutParams();
        fCimageParams.height = (int) (dialogWidth / 3.4);
        view.findViewById(R.id.dialog_fanclub_club_icon).setLayoutParams(fCimageParams);

        // Each image call gets a callback that hides its section and then checks whether all four
        // are hidden. The club image is keyed by course ID, and the three bonus images by stage
        // ID.
        ImageLoader.loadWithCallback(NewMainActivity.this, view.findViewById(R.id.dialog_fanclub_club_icon),
                ApiEndpoints.getCourseImageUrl(String.valueOf(_member.getCourseId())), () -> {
                    dialogFanclubLayout.setVisibility(View.GONE);
                    showIfAllHidden(viewList, dialogFanclubTitleImage);
                });

        ImageLoader.loadWithCallback(NewMainActivity.this, view.findViewById(R.id.dialog_fanclub_e_good_icon),
                ApiEndpoints.getEGoodsBonusImageUrl(String.valueOf(_member.getStageId())), () -> {
                    dialogFanclubEGoodBonusTitleTV.setVisibility(View.GONE);
                    showIfAllHidden(viewList, dialogFanclubTitleImage);
                });

        ImageLoader.loadWithCallback(NewMainActivity.this, view.findViewById(R.id.dialog_fanclub_next_bonus_icon),
                ApiEndpoints.getNextBonusImageUrl(String.valueOf(_member.getStageId())), () -> {
                    dialogFanclubNextBonusTitleTV.setVisibility(View.GONE);
                    showIfAllHidden(viewList, dialogFanclubTitleImage);
                });

        ImageLoader.loadWithCallback(NewMainActivity.this, view.findViewById(R.id.dialog_fanclub_earned_bonus_icon),
                ApiEndpoints.getEarnedBonusImageUrl(String.valueOf(_member.getStageId())), () -> {
                    dialogFanclubEarnedBonusTitleTV.setVisibility(View.GONE);
                    showIfAllHidden(viewList, dialogFanclubTitleImage);
                });

        // The horizontal padding is 15dp and the bottom padding 55dp. The transparent window
        // background leaves only the inflated layout's own background visible.
        dialog.setView(view, DisplayUtils.dpToPx(15), 0, DisplayUtils.dpToPx(15), DisplayUtils.dpToPx(55));
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();

        // モーダルを閉じるボタン（×）
        view.findViewById(R.id.button_common_close).setOnClickListener(v -> dialog.dismiss());

        String linkUrl = ApiEndpoints.getStageMemberLinkUrl();
        // Only stage IDs listed in stageIds keep the stage member link; every other stage,
        // including non-positive ones, gets the fan club link.
        if (!stageIds.contains((_member.getStageId()))) {
            linkUrl = ApiEndpoints.getFanclubLinkUrl();
        }
        String finalLinkUrl = linkUrl;
        view.findViewById(R.id.dialog_fanclub_link_button).setOnClickListener(v -> {
            openUrlFromDialog(finalLinkUrl, v);
        });

    }

    // EGOボタン用のモーダルダイアログを表示
    final void showEgbDialog() {

        // Tracked each time the dialog is built, before it shows.
        AnalyticsUtil.getInstance().trackOpen(this, TrackActionType.HeaderEgb.contentType);

        AlertDialog dialog = new AlertDialog.Builder(NewMainActivity.this).create();
        dialog.setCanceledOnTouchOutside(false);

        View view = View.inflate(NewMainActivity.this, R.layout.dialog_not_fc, null);
        // These paddings are given in raw pixels, not through dpToPx like the other dialogs.
        dialog.setView(view, 30, 0, 30, 0);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();

        // 閉じる
        view.findViewById(R.id.button_common_close).setOnClickListener(v -> dialog.dismiss());

        view.findViewById(R.id.dialog_not_fc_link_button).setOnClickListener(v -> {
            // The flag makes onResume refresh the header after the fan club page. The dialog is
            // dismissed 2000 ms later rather than at once.
            webViewReturned = true;
            ContentNavigator.getInstance().startContentWithTitle(this, R.string.location_fanclub, ApiEndpoints.getFanclubLinkUrl(), getString(R.string.menu_mypage));
            CoKt.launchDelayed(() -> dialog.dismiss(), 2000, false);
        });
    }


    // ** For Notifications
    private void handleLaunchIntent(final String singleSelector, final String couponCode, final String labelId, final String title) {

        // With no extra set there is nothing to route. The URL branch is reached only when the
        // coupon code and selector are both null.
        if (labelId == null && singleSelector == null && couponCode == null) {
            return;
        }

        if (couponCode != null) {
            ContentNavigator.getInstance().startContentWithTitle(this, R.string.location_launched_by_push, getString(R.string.coupons), "クーポン一覧");
        } else if (singleSelector != null) {
            ContentNavigator.getInstance().startContentByKey(this, singleSelector);
        } else {
            ContentNavigator.getInstance().startContentWithTitle(this, R.string.location_notification_center, labelId, title);
        }
    }

    private void onTicketHeaderClick(View view) {
        // Marks the ticket flow so onResume refreshes the header on return.
        ticketFlowPending = true;
        ContentNavigator.getInstance().startContentByKey(this, getString(R.string.location_ticket_registration));

        AnalyticsUtil.getInstance().trackOpen(this, TrackActionType.TabHeaderTicket.contentType);
    }

    private static int compareCourseOrder(Member lhs, Member rhs) {
        // Ascending display order. Long.compare is used, so the comparison cannot overflow the way
        // subtracting would.
        return Long.compare(lhs.getCourseDisplayOrder(), rhs.getCourseDisplayOrder());
    }

    private static int compareFcMemberNo(Member lhs, Member rhs) {
        // Ties in display order are broken by the natural order of the unmasked member number.
        return lhs.getUnmaskedFcMemberNo().compareTo(rhs.getUnmaskedFcMemberNo());
    }

    private static void onTabReselected(MenuItem item) {
    }

    /**
     * Rebuilds the selected tab after login. The top branch always makes a new TopFragment,
     * replacing the reused one, and the My Page branch makes a new MyPageFragment. The menu
     * indexes 0 to 4 follow the tab order top, players, navi, plans, my page.
     */
    private void selectTab(@IdRes int itemId) {

        MenuItem menu = null;

        if (itemId == R.id.navigation_top) {

            menu = bottomNavigation.getMenu().getItem(0);

            topFragment = new TopFragment();

            switchFragment(currentFragment, topFragment, menu);

        } else if (itemId == R.id.navigation_players) {

            menu = bottomNavigation.getMenu().getItem(1);

        } else if (itemId == R.id.navigation_navi) {

            menu = bottomNavigation.getMenu().getItem(2);

        } else if (itemId == R.id.navigation_plans) {

            menu = bottomNavigation.getMenu().getItem(3);

        } else if (itemId == R.id.navigation_mypage) {

            menu = bottomNavigation.getMenu().getItem(4);

            MyPageFragment myPageFragment = MyPageFragment.newInstance(myPageFlag, ticketInfo);
            switchFragment(currentFragment, myPageFragment, bottomNavigation.getMenu().getItem(4));

        }

        if (menu != null) {
            updateToolbar(menu);
        }
    }

    private void restoreFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // The container's current fragment is read from the FragmentManager, which after
        // recreation holds the restored one.
        currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);

        if (currentFragment != null) {
            // 現在表示中のFragmentがあるならそれを強制する

            if (currentFragment instanceof TopFragment) {
                updateToolbar(bottomNavigation.getMenu().getItem(0));
            } else if (currentFragment instanceof WebViewZoomableFragment) {
                updateToolbar(bottomNavigation.getMenu().getItem(1));
            } else if (currentFragment instanceof StadiumFragment) {
                updateToolbar(bottomNavigation.getMenu().getItem(2));
            } else if (currentFragment instanceof ScheduleFragment) {
                updateToolbar(bottomNavigation.getMenu().getItem(3));
            } else if (currentFragment instanceof MyPageFragment) {
                updateToolbar(bottomNavigation.getMenu().getItem(4));
            }

        } else {

            // 現在表示中のFragmentがないならtop
            if (topFragment == null) {
                topFragment = new TopFragment();
            }

            currentFragment = topFragment;

            // With nothing in the container, the top fragment goes in through replace. The other
            // path commits no transaction.
            transaction.replace(R.id.container, currentFragment).commitAllowingStateLoss();
        }

        setupTicketButton(bottomNavigation.getSelectedItemId());
    }

    private void switchFragment(Fragment previousFragment, Fragment newFragment, MenuItem menuItem) {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Callers pass currentFragment as previousFragment. When the new fragment is already
        // current, nothing happens, so selecting the top or players tab while its fragment is
        // shown changes nothing.
        if (previousFragment == null) {
            // fragment指定なしの場合

            transaction
                    .add(R.id.container, newFragment)
                    .commitAllowingStateLoss();

            currentFragment = newFragment;
            updateToolbar(menuItem);

        } else if (currentFragment != newFragment) {
            // fragment変更の場合

            currentFragment = newFragment;

            if (newFragment == topFragment) {

                // Leaving the web-view tab hides its fragment so it keeps its state; any other
                // previous fragment is removed.
                if (previousFragment == webViewFragment) {
                    transaction.hide(previousFragment);
                } else {
                    transaction.remove(previousFragment);
                }

                // A reused fragment is shown if it is still attached and added otherwise, for
                // example after a remove or on first use.
                if (newFragment.isAdded()) {
                    transaction.show(newFragment).commitAllowingStateLoss();
                } else {
                    transaction.add(R.id.container, newFragment).commitAllowingStateLoss();
                }

            } else if (newFragment == webViewFragment) {

                // Mirror of the top case: a hidden top fragment stays attached for reuse.
                if (previousFragment == topFragment) {
                    transaction.hide(previousFragment);
                } else {
                    transaction.remove(previousFragment);
                }

                if (newFragment.isAdded()) {
                    transaction.show(newFragment).commitAllowingStateLoss();
                } else {
                    transaction.add(R.id.container, newFragment).commitAllowingStateLoss();
                }

            } else {

                // topとwebViewは再利用するのでhide、それ以外はremove
                if (previousFragment == topFragment || previousFragment == webViewFragment) {
                    transaction.hide(previousFragment);
                } else {
                    transaction.remove(previousFragment);
                }

                // Non-reused tabs always get their new instance added.
                transaction.add(R.id.container, newFragment).commitAllowingStateLoss();
            }

            updateToolbar(menuItem);
        }
    }

    private void updateToolbar(MenuItem item) {

        RelativeLayout actionBarTitleContainer = findViewById(R.id.action_bar_title_container);
        TextView actionBarSubtitle = findViewById(R.id.action_bar_subtitle);

        // On the top tab the title container with the login header is shown. Every other tab shows
        // its menu title as the subtitle.
        if (item.getItemId() == R.id.navigation_top) {

            actionBarTitleContainer.setVisibility(View.VISIBLE);
            actionBarSubtitle.setVisibility(View.GONE);

            // A header refresh deferred until the top tab is in front happens here.
            if (refreshPending) {
                refreshLoginHeader();
                refreshPending = false;
            }
        } else {
            actionBarTitleContainer.setVisibility(View.GONE);
            actionBarSubtitle.setVisibility(View.VISIBLE);
            actionBarSubtitle.setText(item.getTitle());
        }

        setupTicketButton(item.getItemId());
    }

    final Member pickPrimaryMember(Membership membership) {

        List<Member> members = membership.getMembers();
        // The membership's own list is sorted in place, ascending by course display order.
        Collections.sort(members, (lhs, rhs) -> compareCourseOrder(lhs, rhs));


        List<Member> membersWithSameOrder = new ArrayList<>();
        for (Member member : members) {
            // Example: display orders [2, 1, 1] sort to [1, 1, 2]. The two members with order 1
            // are then sorted by member number, and the first of those is returned. An empty list
            // makes get(0) throw.
            if (member.getCourseDisplayOrder() == members.get(0).getCourseDisplayOrder()) {
                membersWithSameOrder.add(member);
            }
        }

        if (membersWithSameOrder.size() > 1) {
            Collections.sort(membersWithSameOrder, (lhs, rhs) -> compareFcMemberNo(lhs, rhs));
            return membersWithSameOrder.get(0);
        }
        return members.get(0);
    }

    final String buildMembershipUrl() {
        String baseUrl = ApiEndpoints.getMembershipApiUrl();

        HashMap<String, String> params = new HashMap<>();
        // The query values are fixed strings.
        params.put("client_name", "EaglesApp");
        params.put("start_year", "2023");
        params.put("end_year", "2023");
        params.put("is_eternal", "0");

        StringBuilder sb = new StringBuilder();

        // HashMap iteration order is unspecified, so the parameter order in the URL may vary.
        // Values are appended without URL encoding, and these fixed values need none. The result
        // has the form base?k1=v1&k2=v2&k3=v3&k4=v4.
        for (Map.Entry<String, String> stringStringEntry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(stringStringEntry.getKey());
            sb.append("=");
            sb.append(stringStringEntry.getValue());
        }

        String url = baseUrl + "?" + sb;
        return url;
    }

    private void handleDeepLink(PendingDynamicLinkData pendingDynamicLinkData) {
        if (pendingDynamicLinkData == null) {
            return;
        }

        Uri deepUrl = pendingDynamicLinkData.getLink();
        if (deepUrl == null) {
            return;
        }
        String path = deepUrl.getPath();
        // Set before routing, so onResume refreshes the header for the selected tab even when the
        // path matches no case.
        deepLinkPending = true;

        SessionManager.getInstance().markDeepLinkLaunch();

        Uri u = null;

        if (path != null && path.startsWith("/webview")) {
            // WebViewを開く場合
            try {
                // The whole link is decoded before parsing, so an encoded "url" value inside it
                // can be read as its own parameter.
                String decodeUrl = URLDecoder.decode(deepUrl.toString(), "UTF-8");
                u = Uri.parse(decodeUrl);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (u == null) {
                return;
            }
            String url = u.getQueryParameter("url");
            String webviewType = u.getQueryParameter("webview_type");

            // webview_title is null we should fill " ";
            String webviewTitle = u.getQueryParameter("webview_title") == null ? " " : u.getQueryParameter("webview_title");
            if (url == null) {
                return;
            }

            // Only webview_type "webview_a", compared ignoring case, gets the address-bar web
            // view; anything else, including a missing type, gets the notification-center
            // location.
            String location = webviewType != null && webviewType.equalsIgnoreCase("webview_a") ? getString(R.string.location_webview_with_address_bar) : getString(R.string.location_notification_center);

            ContentNavigator.getInstance().openWebModal(this, url, webviewTitle, location);
        }

        // Paths are matched exactly. A "/webview" path or a path with any extra segment matches no
        // case and ends after the handling above.
        switch (path) {
            case "/home":
                //HomeTab
                bottomNavigation.setSelectedItemId(bottomNavigation.getMenu().getItem(0).getItemId());
                break;
            case "/plan":
                //PlanTab
                bottomNavigation.setSelectedItemId(bottomNavigation.getMenu().getItem(3).getItemId());
                break;
            case "/navi":
                //StadiumTab
                bottomNavigation.setSelectedItemId(bottomNavigation.getMenu().getItem(2).getItemId());
                break;
            case "/mypage":
                bottomNavigation.setSelectedItemId(bottomNavigation.getMenu().getItem(4).getItemId());
                break;
            case "/members-card":
                //会員証

                ContentNavigator.getInstance().startContentWithTitle(
                        this,
                        R.string.location_fanclub,
                        "https://fanclub.example/mypage/login/appRidLoginResult?redirectTo=mypage/barcode/membersCard",
                        getString(R.string.members_card)
                );
                break;
            case "/coupon-list":
                //クーポン
                ContentNavigator.getInstance().startContentWithTitle(
                        this,
                        R.string.location_fanclub,
                        "https://fanclub.example/mypage/login/appRidLoginResult?redirectTo=mypage/coupon/couponList",
                        getString(R.string.coupon_list_title)
                );
                break;
            case "/receive-ticket":
                //チケット
                String ticketId = deepUrl.getQueryParameter("ticket_id");

                // A ticket link without ticket_id does nothing.
                if (ticketId == null) {
                    return;
                }

                ContentNavigator.getInstance().startContentWithTitle(
                        this,
                        R.string.location_receive_ticket,
                        ticketId,
                        ""
                );
                break;
            case "/ticket-mypage":
                ContentNavigator.getInstance().startContentById(this, R.string.location_ticket_registration);
                break;
            case "/mymemory":
                // The flag is set before the tab switch so the My Page fragment built by the
                // selection can see the request.
                myMemoryRequested = true;
                if (currentFragment instanceof MyPageFragment) {
                    ((MyPageFragment) currentFragment).showMyMemory();
                } else {
                    bottomNavigation.setSelectedItemId(bottomNavigation.getMenu().getItem(4).getItemId());
                }
                break;
        }
    }

    // ** Dynamic Links
    private void observeDeepLinks(Intent intent) {
        // The success listener is bound to this activity, so the Tasks API drops it when the
        // activity stops.
        FirebaseDynamicLinks.getInstance().getDynamicLink(intent).addOnSuccessListener(this, pendingDynamicLinkData -> handleDeepLink(pendingDynamicLinkData));
    }

    private void setupTicketButton(@IdRes int selectedItemId) {

        // Binds the header ticket button to onTicketHeaderClick. It is called after tab, header
        // and resume changes.
        ticketButton.setOnClickListener(this::onTicketHeaderClick);

    }

    private void showIfAllHidden(List<View> viewArray, View titleTV) {
        if (viewArray == null || titleTV == null) {
            return;
        }

        boolean isAllInvisible = true;
        // Only GONE counts as hidden; an INVISIBLE view keeps the title hidden. Example: with
        // three sections, the title appears after the third one is set GONE, in whatever order
        // they fail.
        for (View v : viewArray) {
            if (v.getVisibility() != View.GONE) {
                isAllInvisible = false;
                break;
            }
        }

        if (isAllInvisible) {
            titleTV.setVisibility(View.VISIBLE);
        }
    }

    private boolean onTabSelected(MenuItem item) {

        // App-wide open-content flags are reset on every tab selection.
        MivaTraApplication.setContentOpened(false);
        MivaTraApplication.setWebOpened(false);
        MivaTraApplication.setDialogOpened(false);

        // Read before the listener returns, while the bar still reports the old selection, so this
        // holds the tab being left.
        previousItemId = bottomNavigation.getSelectedItemId();

        if (item.getItemId() == R.id.navigation_top) {
            if (topFragment == null) {
                topFragment = new TopFragment();
            }
            switchFragment(currentFragment, topFragment, item);
            AnalyticsUtil.getInstance().trackOpen(this, TrackActionType.TabHome.contentType);

            // Returning true lets the bar mark the item selected; the false at the end leaves the
            // selection unchanged.
            return true;

        } else if (item.getItemId() == R.id.navigation_players) {
            if (webViewFragment == null) {
                webViewFragment = new WebViewZoomableFragment();

                Bundle bundle = new Bundle();
                bundle.putString("url", getString(R.string.live_url));

                webViewFragment.setArguments(bundle);

            }
            switchFragment(currentFragment, webViewFragment, item);
            AnalyticsUtil.getInstance().trackOpen(this, TrackActionType.TabPlayer.contentType);

            return true;

        } else if (item.getItemId() == R.id.navigation_navi) {

            StadiumFragment stadiumFragment = new StadiumFragment();
            switchFragment(currentFragment, stadiumFragment, item);
            AnalyticsUtil.getInstance().trackOpen(this, TrackActionType.TabStadium.contentType);

            return true;

        } else if (item.getItemId() == R.id.navigation_plans) {
            ScheduleFragment scheduleFragment = new ScheduleFragment();
            switchFragment(currentFragment, scheduleFragment, item);
            AnalyticsUtil.getInstance().trackOpen(this, TrackActionType.TabPlan.contentType);

            return true;

        } else if (item.getItemId() == R.id.navigation_mypage) {
            boolean isLoggedIn = LoginManager.getInstance().isLoggedIn();
            int loginType = UserModel.getInstance().getLoginType(this);

            // A signed-out or non-SSO user gets the login flow raised, but the My Page fragment is
            // still switched in underneath.
            if (!isLoggedIn || loginType != R.string.login_type_sso) {

                Bundle option = new Bundle();
                option.putBoolean("skipFront", true);
                option.putBoolean("skipBack", true);

                NavigationState.getInstance().notifyEventWithData(R.string.log_regester, option);
            }

            MyPageFragment myPageFragment = MyPageFragment.newInstance(myPageFlag, ticketInfo);

            switchFragment(currentFragment, myPageFragment, item);

            AnalyticsUtil.getInstance().trackOpen(this, TrackActionType.TabMyPage.contentType);

            return true;

        } else {
            return false;
        }
    }

    private void periodicReviewCheck() {
        int currentItemId = bottomNavigation.getSelectedItemId();

        try {
            // The players tab is not in this list, so no review sheet is offered while it is
            // selected.
            if (currentItemId == R.id.navigation_top) {

                showReviewSheet();

            } else if (currentItemId == R.id.navigation_navi) {

                showReviewSheet();

            } else if (currentItemId == R.id.navigation_plans) {

                showReviewSheet();

            } else if (currentItemId == R.id.navigation_mypage) {

                showReviewSheet();
            }
        } catch (ParseException e) {
            // A date that cannot be parsed in showReviewSheet surfaces here as an unchecked
            // exception.
            throw new RuntimeException(e);
        }
    }

    private void onReviewInfoReady(Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            // A failed review-flow request leaves reviewInfo as it was.
            reviewInfo = task.getResult();
        }
    }

    private void dismissReviewSheet(View view) {
        reviewDialog.dismiss();
    }

    private void onReviewConfirmed(View v) {

        reviewManager.launchReviewFlow(NewMainActivity.this, reviewInfo);
        reviewDialog.dismiss();
    }

    private void openFaq(View v) {
        ContentNavigator.getInstance().startContentWithTitle(this, R.string.location_webview_with_address_bar, "https://team.example/answers/", "よくある質問");
    }

    private void showReviewSheet() throws ParseException {

        // A listener added to an already completed task runs right away, so reviewInfo is filled
        // once the request has finished.
        reviewInfoTask.addOnCompleteListener(task -> onReviewInfoReady(task));

        SharedPreferences pref = getSharedPreferences("preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        // レビューフラグ
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
        String ShowReviewdate = pref.getString("reviewShowData", "");

        // If "updatadate" is missing it defaults to today, so the seven-day test below cannot pass
        // on that run.
        String updateDate = pref.getString("updatadate", sdf.format(new Date()));

        // A sheet that is already showing is left alone; otherwise reviewDialog is replaced by a
        // new sheet.
        if (reviewDialog != null && reviewDialog.isShowing()) {
            return;
        }

        reviewDialog = new BottomSheetDialog(this);

        View view = View.inflate(NewMainActivity.this, R.layout.dialog_review, null);

        reviewDialog.setCanceledOnTouchOutside(false);
        reviewDialog.setContentView(view);

        Date df = sdf.parse(updateDate);

        Calendar calendar = new GregorianCalendar();
        calendar.setTime(df);
        // Dates parse to midnight, so the sheet needs the current time to be strictly past
        // midnight of the stored date plus seven days.
        calendar.add(Calendar.DATE, 7);

        if (calendar.getTime().before(new Date())) {

            // Example: first seen on day 0. On day 8, never shown before, the sheet shows and day
            // 8 is stored. A check on day 20 is inside the 30-day window, and a check on day 39
            // shows it again.
            if (ShowReviewdate.equals("")) {
                //最後にレビューダイアログを表示した日に何も登録がない場合ダイアログを表示

                reviewDialog.show();

                editor.putString("reviewShowData", sdf.format(new Date()));
                editor.apply();

            } else {
                //最後にレビューダイアログを表示した日に登録がある場合

                Date df2 = sdf.parse(ShowReviewdate);

                Calendar calendar2 = new GregorianCalendar();
                calendar2.setTime(df2);
                calendar2.add(Calendar.DATE, 30);

                if (calendar2.getTime().before(new Date())) {
                    //最後にレビューダイアログを表示した日に登録された日から30日以上経ったら実行
                    reviewDialog.show();

                    editor.putString("reviewShowData", sdf.format(new Date()));
                    editor.apply();
                }
            }

        }
        // レビュー促すダイアログを閉じる
        view.findViewById(R.id.button_common_close).setOnClickListener(v -> dismissReviewSheet(v));

        // レビューするボタン
        view.findViewById(R.id.dialog_common_review).setOnClickListener(v -> onReviewConfirmed(v));

        // よくある質問へ遷移
        view.findViewById(R.id.dialog_common_url).setOnClickListener(v -> openFaq(v));
    }

    private void openUrlFromDialog(String url, View v) {
        ContentNavigator.getInstance().startContentWithTitle(NewMainActivity.this, R.string.location_fanclub, url, getString(R.string.menu_mypage));
    }

    public void refreshVoteViews() {
        // Each view is fed its own current vote data again.
        if (voteViews != null && voteViews.size() > 0) {
            for (VoteView voteView : voteViews) {
                voteView.updateData2(voteView.getVoteData());
            }
        }
    }

    public void refreshLoginHeader() {

        TextView loginHeader = findViewById(R.id.action_bar_title);

        ImageView courseImage = findViewById(R.id.action_bar_title_image);
        ImageView stageImage = findViewById(R.id.action_bar_title_stage_image);
        ImageView nonCourseImage = findViewById(R.id.action_bar_title_non_course_image);

        TextView subtitle = findViewById(R.id.action_bar_user_name);

        boolean isLoggedIn = LoginManager.getInstance().isLoggedIn();
        int loginType = UserModel.getInstance().getLoginType(NewMainActivity.this);

        // Signed-out or non-SSO users see only the login prompt. SSO users get an auth request
        // whose callback fills the badges and name.
        if (!isLoggedIn || loginType != R.string.login_type_sso) {
            loginHeader.setVisibility(View.VISIBLE);
            courseImage.setVisibility(View.GONE);
            stageImage.setVisibility(View.GONE);
            nonCourseImage.setVisibility(View.GONE);
            subtitle.setVisibility(View.GONE);
        } else {
            String authEndpoint = ApiEndpoints.getAuthEndpoint();
            LoginHelper.authRequest(authEndpoint, new MembershipAuthCallback(NewMainActivity.this, loginHeader, courseImage, stageImage, nonCourseImage, subtitle));
        }

        setupTicketButton(bottomNavigation.getSelectedItemId());
    }

    // ステージ会員のモーダルダイアログを表示
    final void showStageDialog(final Member _member) {
        AlertDialog dialog = new AlertDialog.Builder(NewMainActivity.this).create();
        dialog.setCanceledOnTouchOutside(false);

        View view = View.inflate(NewMainActivity.this, R.layout.dialog_stage, null);

        ImageView dialogStageTitleImage = view.findViewById(R.id.dialog_stage_title_image);
        View dialogStageEGoodsBonusTitleTV = view.findViewById(R.id.dialog_stage_e_goods_bonus_title);
        View dialogStageNextBonusTitleTV = view.findViewById(R.id.dialog_stage_next_bonus_title);
        View dialogStageEarnedBonusTitleTV = view.findViewById(R.id.dialog_stage_earned_bonus_title);

        // Only the three bonus titles are tracked here, so the title image appears once all three
        // bonus images have hidden their sections.
        List<View> viewList = new ArrayList<View>() {
            {
                add(dialogStageEGoodsBonusTitleTV);
                add(dialogStageNextBonusTitleTV);
                add(dialogStageEarnedBonusTitleTV);
            }
        };

        ImageLoader.loadWithCallback(NewMainActivity.this, view.findViewById(R.id.dialog_stage_e_goods_icon),
                ApiEndpoints.getEGoodsBonusImageUrl(String.valueOf(_member.getStageId())), () -> {
                    dialogStageEGoodsBonusTitleTV.setVisibility(View.GONE);
                    showIfAllHidden(viewList, dialogStageTitleImage);
                });

        ImageLoader.loadWithCallback(NewMainActivity.this, view.findViewById(R.id.dialog_stage_next_bonus_icon),
                ApiEndpoints.getNextBonusImageUrl(String.valueOf(_member.getStageId())), () -> {
                    dialogStageNextBonusTitleTV.setVisibility(View.GONE);
                    showIfAllHidden(viewList, dialogStageTitleImage);
                });

        ImageLoader.loadWithCallback(NewMainActivity.this, view.findViewById(R.id.dialog_stage_earned_bonus_icon),
                ApiEndpoints.getEarnedBonusImageUrl(String.valueOf(_member.getStageId())), () -> {
                    dialogStageEarnedBonusTitleTV.setVisibility(View.GONE);
                    showIfAllHidden(viewList, dialogStageTitleImage);
                });

        dialog.setView(view, DisplayUtils.dpToPx(15), 0, DisplayUtils.dpToPx(15), DisplayUtils.dpToPx(55));
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();

        // モーダルを閉じるボタン（×）
        view.findViewById(R.id.dialog_stage_close).setOnClickListener(v -> dismissStageDialog(dialog, v));

        String linkUrl = ApiEndpoints.getStageMemberLinkUrl();
        // Same link rule as the fan club dialog: listed stage IDs get the stage member link, all
        // others the fan club link.
        if (!stageIds.contains(_member.getStageId())) {
            linkUrl = ApiEndpoints.getFanclubLinkUrl();
        }
        String finalLinkUrl = linkUrl;
        view.findViewById(R.id.dialog_stage_link_button).setOnClickListener(v -> {
            openUrlFromStageDialog(finalLinkUrl, v);
        });
    }

    private static void dismissStageDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    private void openUrlFromStageDialog(String url, View v) {
        ContentNavigator.getInstance().startContentWithTitle(NewMainActivity.this, R.string.location_fanclub, url, getString(R.string.menu_mypage));
    }

    @Override
    public void navigateWithPayload(int labelId, Object payload) {
        // NavigationState events reach navigateToContent with adblock off.
        navigateToContent(labelId, payload, false);
    }

    @Override
    public void navigate(int labelId) {
        navigateToContent(labelId, null, false);
    }

    // テキストを省略表示し、末尾の2文字を小さいサイズで表示する
    public void setEllipsizedText(TextView textView, String text, String suffix) {
        // Empty or null text returns at once and leaves the view's current text unchanged.
        if (TextUtils.isEmpty(text)) return;

        // Widths are measured at the next global layout, after which the listener removes itself
        // so it runs once.
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                TextPaint textPaint = textView.getPaint();
                // The suffix width is estimated as text size times its character count. Example: a
                // 42 px text size and a two-character suffix reserve 84 px.
                float suffixWidth = textView.getTextSize() * suffix.length();

                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);

                // 23 + 27 + 24 + 88 = 162dp of margin is taken from the screen width together with
                // the suffix width.
                final int DIALOG_MARGIN = 23 + 27 + 24 + 88;
                float availableWidth = metrics.widthPixels - DisplayUtils.dpToPx(DIALOG_MARGIN) - suffixWidth;

                String ellipsizedText = TextUtils.ellipsize(text, textPaint, availableWidth, TextUtils.TruncateAt.END).toString();
                // The suffix is appended in both cases. The length comparison only decides whether
                // the ellipsized or the original text comes before it.
                String mainText = ellipsizedText.length() < text.length() ? ellipsizedText + suffix : text + suffix;

                SpannableStringBuilder spStr = new SpannableStringBuilder(mainText);
                // The spans split at two characters from the end: those last two characters get
                // 12sp and everything before them 15sp.
                spStr.setSpan(new AbsoluteSizeSpan(15, true),
                        0, spStr.length() - 2,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                spStr.setSpan(new AbsoluteSizeSpan(12, true),
                        spStr.length() - 2, spStr.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                textView.setText(spStr);

                textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    public void addVoteView(VoteView voteView) {

        if (voteViews == null) {
            voteViews = new ArrayList<>();
        }

        // Duplicates, matched by equals, are not added twice.
        if (!voteViews.contains(voteView)) {
            voteViews.add(voteView);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        LogUtil.logDebugWithTag("DEBUG\u00a0MainActivity", "onActivityResult() requestCode:" + requestCode + ", resultCode:" + resultCode);

        // Request code 1 comes from startLoginActivity. The header is refreshed whatever the
        // result.
        if (requestCode == 1) {
            refreshLoginHeader();

            if (resultCode == RESULT_OK) {

                clearCachedData();

                // After login the header also reloads when the user next returns to the top tab,
                // not only through the refresh above.
                refreshPending = (bottomNavigation.getSelectedItemId() != R.id.navigation_top);

                // トップ画面選択時でtopFragmentがnullの場合のみcurrentFragmentを再生成
                if (bottomNavigation.getSelectedItemId() == R.id.navigation_top && topFragment == null) {
                    restoreFragment();
                } else {
                    selectTab(bottomNavigation.getSelectedItemId());
                }

            } else {
                // Without a successful login, any tab other than top goes back to the tab that was
                // selected before.
                if (bottomNavigation.getSelectedItemId() != R.id.navigation_top) {
                    bottomNavigation.setSelectedItemId(previousItemId);
                }

                // The activity closes only when SelectLoginActivity reports that login was
                // cancelled.
                if (!SelectLoginActivity.loginCancelled) {
                    return;
                }

                finish();
            }
        }
    }

    private void clearCachedData() {
        // The ticket info, the menu cache and the top fragment's home data are reset so the new
        // login's data loads.
        ticketInfo = null;
        MenuModel.getInstance().clearDataCache();
        if (topFragment != null) {
            topFragment.reloadHome();
        }
    }

    private void handleTokenResult(int resultCode, String accessToken) {
        // resultCode 0 means the token was obtained. SSO users then get their token sent to
        // LoginRegster, and any other code logs the user out and raises the login flow.
        if (resultCode == 0) {
            if (UserModel.getInstance().getLoginType(this) == R.string.login_type_sso) {
                LoginRegster.getInstance().request(accessToken);
            }
        } else {
            UserModel.getInstance().logout(this);
            Bundle option = new Bundle();
            option.putBoolean("skipFront", true);
            NavigationState.getInstance().notifyEventWithData(R.string.log_regester, option);
        }
    }

    private void checkLoginState() {
        int loginType = UserModel.getInstance().getLoginType(NewMainActivity.this);

        // An SSO user who is still signed in gets a token refresh and the restored or top
        // fragment. One who is signed out is logged out locally and sent to login.
        if (loginType == R.string.login_type_sso) {
            boolean isLoggedIn = LoginManager.getInstance().isLoggedIn();

            if (isLoggedIn) {
                UserModel.getInstance().getAccessToken(NewMainActivity.this, new AccessTokenCallback());
                restoreFragment();
            } else {
                UserModel.getInstance().logout(NewMainActivity.this);
                Bundle option = new Bundle();
                option.putBoolean("skipFront", true);
                NavigationState.getInstance().notifyEventWithData(R.string.log_regester, option);
            }
        } else if (loginType == R.string.login_type_guest) {
            SharedPreferences pref = getSharedPreferences("_main_", MODE_PRIVATE);
            int guestLoginCount = pref.getInt("guestLoginCounter", 0);
            // The guest counter is read from "_main_", a separate preferences file. Example: a
            // stored 4 becomes 5 and the top fragment shows. The next check reads 5, rewrites 5,
            // logs the guest out and raises login, and so does every check after it.
            if (5 <= guestLoginCount) {

                AnalyticsUtil.getInstance().trackOpen(this, TrackActionType.RemindSelectLogin.contentType);

                pref.edit().putInt("guestLoginCounter", 5).apply();
                UserModel.getInstance().logout(NewMainActivity.this);

                NavigationState.getInstance().notifyEvent(R.string.log_regester);

            } else {
                pref.edit().putInt("guestLoginCounter", guestLoginCount + 1).apply();
                restoreFragment();
            }
        } else {
            // Any other login type, including none, goes straight to the login flow.
            NavigationState.getInstance().notifyEvent(R.string.log_regester);
        }
    }

    private class AccessTokenCallback implements UserModel.TokenListener {
        @Override
        public void onGetAccessToken(int resultCode, String accessToken) {

            // A token result that arrives while the app is in the background is dropped.
            if (MivaTraApplication.isAppInForeground()) {
                handleTokenResult(resultCode, accessToken);
            }

        }
    }

    /** The badge on the My Page tab: shown while there is something new there. */
    public void updateMyPageBadge(boolean hasNew) {
        // getOrCreateBadge creates the badge on first use, so hiding works even before one has
        // been shown.
        bottomNavigation.getOrCreateBadge(R.id.navigation_mypage).setVisible(hasNew);
    }

    /** Set when the season must be shown again once the home tab is back in front. */
    public boolean seasonUpdatePending;

    /** The season changed: the header shows the member's course for the new season. */
    public void updateSeason() {
        // The header's membership request runs again, so the badges follow what the server returns
        // now.
        refreshLoginHeader();
    }

    /** Off season: the season values are cleared, and the header follows. */
    public void applyOffSeason() {
        refreshLoginHeader();
    }
}
