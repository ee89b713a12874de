/*
 * Builds and refreshes the home screen. reloadHome clears caches and the three loading flags, then
 * loadHomeJson passes the cached or freshly loaded composition JSON to renderComposition.
 * renderComposition parses it with Moshi, adds one view per composition entry to contentContainer,
 * and sets the season fields on MivaTraApplication from the header's fanclub periods. The flags
 * homeLoaded, gameLoaded and generalsLoaded are set by the game-data callbacks and the section
 * rendering, and checkLoadComplete waits for all three before it reloads the header and footer
 * banners, records licence agreement and schedules tooltip events. Each checkLoadComplete call
 * also restarts a 1.5 second Timer that dismisses the loading dialog and reveals the game view. A
 * first-run guide dialog, opened through maybeShowGuide while the top tab is selected, pages
 * through images and on Android 13 and later asks for the notification permission before it
 * records in shared preferences that it was shown.
 */
package com.mivatra.main.content.top;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.NetworkError;
import com.android.volley.VolleyError;
import com.mivatra.MivaTraApplication;
import com.mivatra.R;
import com.mivatra.main.NewMainActivity;
import com.mivatra.main.content.top.homeentity.Poll;
import com.mivatra.main.content.top.homeview.CompositionGameWithAnimation;
import com.mivatra.main.content.top.homeview.CompositionMessageView;
import com.mivatra.main.content.top.homeview.CompositionMyHeroView;
import com.mivatra.main.content.top.homeview.CompositionScoreBoardPager;
import com.mivatra.main.content.top.homeview.CompositionStandingView;
import com.mivatra.main.content.top.homeview.HomeGroupContainerView;
import com.mivatra.main.content.top.homeview.HomeSectionContainerView;
import com.mivatra.main.content.top.view.PitariBannerView;
import com.mivatra.main.content.view.AspectRatioImageView;
import com.mivatra.main.content.view.PollView;
import com.mivatra.main.display.LoadingDialog;
import com.mivatra.main.guide.GuideViewPagerAdapter;
import com.mivatra.main.guide.OvalIndicator;
import com.mivatra.main.model.banner.Banner;
import com.mivatra.main.model.banner.BannerResponse;
import com.mivatra.main.model.config.Appeal;
import com.mivatra.main.model.config.ContentsComposition;
import com.mivatra.main.model.config.Home;
import com.mivatra.main.model.fanclub.FavoritePerson;
import com.mivatra.main.model.fanclub.Membership;
import com.mivatra.main.model.menu.MenuModel;
import com.mivatra.main.model.pitari.PitariModel;
import com.mivatra.main.model.user.UserModel;
import com.mivatra.main.navigation.ContentNavigator;
import com.mivatra.main.net.Http;
import com.mivatra.main.network.home.PollRepository;
import com.mivatra.main.util.ApiEndpoints;
import com.mivatra.main.util.AppHelper;
import com.mivatra.main.util.CalendarUtils;
import com.mivatra.main.util.DateUtils;
import com.mivatra.main.util.DisplayUtils;
import com.mivatra.main.util.ErrorDialogs;
import com.mivatra.main.util.EventTracker;
import com.mivatra.main.util.UiHelper;
import com.mivatra.main.util.PromotionDialogManager;
import com.bumptech.glide.Glide;
import com.cj.coroutines.CoKt;
import com.google.gson.Gson;
import com.valvilio.tech.mobile.inappmessaging.runtime.InAppMessaging;
import com.valvilio.tech.mobile.inappmessaging.runtime.data.models.appevents.CustomEvent;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import json.AdapterFactory;

import kotlin.Unit;

import pager.PageChangeListener;
import pager.ViewPagerHelper;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.valvilio.sdtd.user.LoginManager;

import org.json.JSONArray;
import org.json.JSONObject;

import feed.PlayerItem;

public class TopFragment extends Fragment {

    private SwipeRefreshLayout refreshLayout = null;

    /**
     * Public flag set from outside; within this class it is only cleared, by checkLoadComplete,
     * once all three loads are done and the login type is one of the two checked types.
     */
    public boolean loginRefreshPending = false;

    /** Start-up state that the old shell (MainActivity) hands to its home page. */
    public static boolean enableLaunchEvent = false;
    public boolean isStartUp = false;
    public Bundle startData;

    /**
     * Receives the composition views in the order the composition lists them; renderComposition
     * empties it before every rebuild.
     */
    private LinearLayout contentContainer;
    private TextView footerTitle;
    private AspectRatioImageView luckyLotteryBanner;
    private FrameLayout footerBannerContainer;
    private AspectRatioImageView pitariHeaderBanner;
    /**
     * These five views are created once per view hierarchy in onViewCreated and re-added on each
     * render. They can be re-added because contentContainer.removeAllViews detaches them first.
     */
    private CompositionScoreBoardPager scoreBoard;
    private CompositionStandingView standingView;
    private CompositionMessageView messageView;
    private CompositionGameWithAnimation gameView;
    private CompositionMyHeroView myHeroView;
    /**
     * Parent for the "general" sections. The "general" composition entry replaces it with a new
     * layout each time, renderGenerals fills it, and reloadHome empties it.
     */
    private LinearLayout sectionContainer;

    /**
     * Created when a standings entry is added. Because TimeoutHandler uses the no-argument Handler
     * constructor, it is bound to the looper of the creating thread, and retryStandings only
     * starts a new timeout when it exists.
     */
    private TimeoutHandler timeoutHandler;

    /**
     * Gate flags for checkLoadComplete: the game callbacks set homeLoaded and gameLoaded, section
     * rendering sets generalsLoaded, and reloadHome clears all three.
     */
    private boolean homeLoaded = false;
    private boolean gameLoaded = false;
    private boolean generalsLoaded = false;
    /**
     * Compared with the current login state in onResume. It starts false, so a resume while logged
     * in reloads the home once more.
     */
    private boolean wasLoggedIn;

    /**
     * Set by onMembershipChanged and cleared in onStop, so the first non-null membership after a
     * stop always counts as a change and reloads the page.
     */
    private Membership membership;
    /**
     * Player list delivered by the players group. updateMyHeroText looks for the member's hero in
     * it, and renderComposition nulls it before each rebuild.
     */
    private List<PlayerItem> heroPresences;
    /**
     * Short game date built from the target game id and put in front of the hero's name in the
     * presence text.
     */
    private String gameDateLabel;
    /**
     * Sections taken from the last parsed composition; they are only drawn when a "general"
     * composition entry is reached.
     */
    private List<Home.General> generals;


    private AlertDialog guideDialog;
    private ViewPager guidePager;
    private TextView guideButton;

    /**
     * True only while a permission request started from the guide's back button is pending.
     * onPermissionResult then closes the guide instead of moving it to page 1.
     */
    private boolean awaitingPermissionResult;

    /**
     * While false, onResume skips maybeShowGuide. It is cleared just before the guide launches a
     * permission request, and onHiddenChanged and onStop set it back to true.
     */
    private boolean guideEnabled = true;

    /**
     * This class only ever sets it to true, from maybeShowGuide. onResume and onHiddenChanged pass
     * it back so a re-shown guide uses the same page set.
     */
    public boolean guidePending = false;

    /**
     * At most one pending Timer: checkLoadComplete cancels and replaces it, and onStop cancels it.
     */
    private Timer timer;

    /**
     * Set when the target game is CANCELED so showGameView keeps the game view hidden. Re-adding
     * the game entry clears it.
     */
    private boolean gameCanceled = false;

    private boolean pollChanged = false;
    /**
     * Last non-zero hero id seen in onStop. It survives the clearing of membership there, is
     * passed to loadGroupContent beside the current id, and resetHeroId sets it back to 0.
     */
    private long myHeroId = 0;
    /**
     * Extra in-app messaging event names. sendTooltipEvents logs one event for each non-empty
     * entry after its two fixed events.
     */
    private List<String> customEventNames = new ArrayList<>();
    private HomeViewModel viewModel = null;
    /**
     * Every poll container created here, kept so refreshPolls can reset them on resume. onDestroy
     * empties it and sets it to null.
     */
    public List<HomeGroupContainerView> groupViews = new ArrayList<>();
    /**
     * A single LayoutParams instance shared by every PitariBannerView added here, so the 8dp right
     * margin set in onCreateView applies to all of them.
     */
    private LinearLayout.LayoutParams matchWrapParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);

    /**
     * Writes guideIsShow=true to the "preference" file. maybeShowGuide returns early once this is
     * set, so the guide is offered only until it is finished. apply writes asynchronously.
     */
    private void markGuideShown() {
        SharedPreferences.Editor editor = requireActivity().getSharedPreferences("preference", Context.MODE_PRIVATE).edit();
        editor.putBoolean("guideIsShow", true);
        editor.apply();
    }

    /**
     * Shows the banner image through Glide and routes its taps to onBannerClicked with the same
     * Banner.
     */
    private void showBanner(ImageView img, Banner banner) {
        img.setVisibility(View.VISIBLE);
        Glide.with(img).load(banner.getImageUrl()).into(img);
        img.setOnClickListener(v -> onBannerClicked(banner, v));
    }


    /**
     * Callback handed to HomeGroupContainerView.loadGroupContent for MyHERO groups; this
     * fragment's instance stores the flag in pollChanged.
     */
    public interface FlagListener {
        void onFlagChanged(boolean flag);
    }

    /**
     * Registered in the constructor because registerForActivityResult must be called before the
     * fragment is created. Every result, granted or not, goes to onPermissionResult.
     */
    ActivityResultLauncher<String> permissionLauncher;

    public TopFragment() {
        permissionLauncher =
                registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                        granted -> onPermissionResult(granted));
    }

    private FlagListener flagListener = new FlagListener() {
        @Override
        public void onFlagChanged(boolean flag) {
            pollChanged = flag;
        }
    };

    /**
     * Fallback when the header gives no usable season: the three season fields take the current
     * calendar year, and the activity, which must be a NewMainActivity, is told to update.
     */
    private void resetAppFlags() {
        MivaTraApplication.season = CalendarUtils.getCurrentYearString();
        MivaTraApplication.fanclubSeason = CalendarUtils.getCurrentYearString();
        MivaTraApplication.seasonYear = CalendarUtils.getCurrentYear();

        ((NewMainActivity) getActivity()).updateSeason();
    }


    /**
     * Shows the top header banner from the "pitari_app_header" JSON, but only when image_url is a
     * valid URL and the current time lies between start and end, both ends included. Taps open
     * page_url with the given selector and title.
     */
    private void loadPitariHeader() {
        try {
            // Hidden first, so a banner from an earlier load disappears when the content is now
            // missing, invalid or out of its time window.
            pitariHeaderBanner.setVisibility(View.GONE);
            String headerInfo = PitariModel.getInstance().getContent("pitari_app_header");
            if (headerInfo == null || headerInfo.length() <= 0) return;

            JSONObject info = new JSONObject(headerInfo);
            String imageUrl = info.optString("image_url");
            String pageUrl = info.optString("page_url");
            // getString is only reached when optString found a non-empty value, so a missing
            // page_title or selector falls back to the menu_home or app_composition string instead
            // of throwing.
            String pageTitle = info.optString("page_title").isEmpty() ? getString(R.string.menu_home) : info.getString("page_title");
            String selector = info.optString("selector").isEmpty() ? getString(R.string.app_composition) : info.getString("selector");

            // Parsed in the device's default time zone. A missing start or end throws
            // JSONException and a mismatched pattern throws ParseException; both land in the catch
            // below, which hides the banner.
            SimpleDateFormat origin = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPANESE);
            Date startAt = origin.parse(info.getString("start"));
            Date endAt = origin.parse(info.getString("end"));
            Date now = new Date();

            if (URLUtil.isValidUrl(imageUrl) && now.compareTo(startAt) >= 0 && now.compareTo(endAt) <= 0) {
                pitariHeaderBanner.setVisibility(View.VISIBLE);
                Glide.with(pitariHeaderBanner).load(imageUrl).into(pitariHeaderBanner);

                // Without a valid page_url the image is still shown, but no click listener is set
                // here.
                if (URLUtil.isValidUrl(pageUrl)) {
                    pitariHeaderBanner.setOnClickListener(v -> onHeaderClicked(selector, pageUrl, pageTitle, v));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (pitariHeaderBanner != null) pitariHeaderBanner.setVisibility(View.GONE);
            Log.e("PITARI", "Exception occurred when parse or set PITARI SDK banner at HomeFragment");
        }
    }

    /**
     * Builds a non-cancelable guide dialog whose pages depend on the SDK level and on
     * hasNotification. On Android 13 and later it has three pages, the first of which requests the
     * notification permission.
     */
    private void showGuideDialog(boolean hasNotification) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        // Dismisses a guide that is already showing so only one exists at a time.
        if (guideDialog != null && guideDialog.isShowing()) {
            guideDialog.dismiss();
            guideDialog = null;
        }
        guideDialog = builder.create();
        guideDialog.setCancelable(false);
        guideDialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(requireActivity(), R.layout.guide_dialog, null);
        guidePager = view.findViewById(R.id.guide_view_pager);
        guideButton = view.findViewById(R.id.guide_next_button);
        View indicator = view.findViewById(R.id.guide_indicator);
        DisplayMetrics metrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Usable width is the screen width minus 104dp of horizontal padding, and the pager height
        // is 1.5 times that. For example, if dpToPx returns 312 for 104dp on a 1080px-wide screen,
        // the width is 768 and the height 1152.
        int screenWidthPx = metrics.widthPixels - DisplayUtils.dpToPx(40f + 32f + 32f);
        ViewGroup.LayoutParams params = guidePager.getLayoutParams();
        params.height = (int) (screenWidthPx * 1.5);
        guidePager.setLayoutParams(params);
        // Cleared so a back-button request from an earlier dialog does not make the next result
        // close this one.
        awaitingPermissionResult = false;

        List<View> pageViews = new ArrayList<>();
        int[] resIds;
        int[] contentIds;

        // Android 13+ adds a first page that asks for the notification permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // resIds and contentIds are parallel: index i gives the image of page i and the button
            // text shown on it. hasNotification chooses between the a and b image sets.
            if (hasNotification) {
                resIds = new int[]{R.drawable.guide1, R.drawable.guide2a, R.drawable.guide4};
                contentIds = new int[]{R.string.guide_content_2, R.string.guide_content_2, R.string.guide_content_5};
            } else {
                resIds = new int[]{R.drawable.guide1, R.drawable.guide2b, R.drawable.guide4b};
                contentIds = new int[]{R.string.guide_content_2, R.string.guide_content_2, R.string.guide_content_5};
            }
        } else {
            if (hasNotification) {
                resIds = new int[]{R.drawable.guide2a, R.drawable.guide4};
                contentIds = new int[]{R.string.guide_content_2, R.string.guide_content_5};
            } else {
                resIds = new int[]{R.drawable.guide2b, R.drawable.guide4b};
                contentIds = new int[]{R.string.guide_content_2, R.string.guide_content_5};
            }
        }

        for (int i = 0; i < resIds.length; i++) {
            ImageView img = new ImageView(requireContext());
            img.setImageResource(resIds[i]);
            pageViews.add(img);
        }

        GuideViewPagerAdapter adapter = new GuideViewPagerAdapter(pageViews);
        guidePager.setAdapter(adapter);
        // The button starts with page 0's text; onPageSelected and the click handlers keep it in
        // step afterwards.
        guideButton.setText(contentIds[0]);

        ((OvalIndicator) indicator).setupWithViewPager(guidePager);
        ViewPagerHelper.addOnPageChangeListener(guidePager, new PageChangeListener() {
            @Override
            public void onScrolled(int position, int positionOffsetPixels, float offset) {
                // Only in the three-page guide. When the listener reports position 1 with no pixel
                // offset while the current item is still 0, a swipe off the permission page has
                // reached page 1. Without the permission granted, the pager snaps back to page 0
                // and the request is launched.
                if (positionOffsetPixels == 0 && position == 1 && resIds.length == 3) {
                    if (guidePager.getCurrentItem() == 0) {
                        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.POST_NOTIFICATIONS)
                                != PackageManager.PERMISSION_GRANTED) {
                            guidePager.setCurrentItem(0);
                            // Keeps onResume from rebuilding the guide while the permission
                            // request is pending.
                            guideEnabled = false;
                            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                            guidePager.setCurrentItem(0);
                        }
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                guideButton.setText(contentIds[position]);
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }
        });

        // Insets the content by 15dp at the sides and 55dp at the bottom. The transparent window
        // background leaves only the inflated layout visible.
        guideDialog.setView(view, DisplayUtils.dpToPx(15f), 0, DisplayUtils.dpToPx(15f), DisplayUtils.dpToPx(55f));
        guideDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        guideDialog.show();
        // Both listeners capture this dialog's page arrays, so they always index the page set that
        // was built here.
        view.findViewById(R.id.guide_back_button).setOnClickListener(v -> onGuideFirstButtonClicked(resIds, v));
        guideButton.setOnClickListener(v -> onGuideNextClicked(resIds, contentIds, v));
    }

    /**
     * Walks each collected poll container down to PollView children (container > LinearLayout >
     * FrameLayout > first child) and resets each PollView with the repository's poll for its id.
     * Errors are swallowed per FrameLayout and per container, so one broken entry does not stop
     * the rest.
     */
    private void refreshPolls() {
        for (HomeGroupContainerView hgc : groupViews) {
            try {
                ViewGroup group = hgc;
                for (int i = 0; i < group.getChildCount(); i++) {
                    View child = group.getChildAt(i);
                    if (child instanceof LinearLayout) {
                        for (int j = 0; j < ((LinearLayout) child).getChildCount(); j++) {
                            View child2 = ((LinearLayout) child).getChildAt(j);
                            if (child2 instanceof FrameLayout) {
                                try {
                                    View poll = ((FrameLayout) child2).getChildAt(0);
                                    if (poll instanceof PollView) {
                                        ((PollView) poll).setPoll(
                                                PollRepository.Companion.getInstance().getPolls().get(
                                                        ((PollView) poll).getPollID()), false);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }

            } catch (Exception e) {
            }
        }
    }


    /**
     * Entries other than "banner" need no extra content, so null is passed.
     */
    private void addCompositionItem(String type, boolean isSeason) {
        addCompositionItemWithContent(type, isSeason, null);
    }

    /**
     * Adds one composition entry to contentContainer by type; any type not listed here adds
     * nothing. Only "banner" reads content, which is a PitariModel key.
     */
    private void addCompositionItemWithContent(String type, boolean isSeason, String content) {
        switch (type) {
            case "standings":
                standingView.setVisibility(View.VISIBLE);
                contentContainer.addView(standingView);
                // A new handler per standings entry. timeoutTask reads the field when it fires, so
                // the message goes to the newest handler.
                timeoutHandler = new TimeoutHandler();
                standingView.setWebViewStartLoadListener(this::retryStandings);
                standingView.setNetworkErrorListener(this::hideStandings);
                // Plain thread that sleeps 20 seconds and then posts message 1; it is not
                // cancelled when the fragment stops.
                new Thread(timeoutTask).start();
                break;
            case "message":
                contentContainer.addView(messageView);
                loadMessage(messageView);
                break;
            case "game":
                // Outside the season the game views are skipped. gameLoaded is set at once either
                // way, so in season the gate then waits on homeLoaded, which the game callbacks
                // set.
                if (isSeason) {
                    gameView.setVisibility(View.VISIBLE);
                    gameCanceled = false;
                    contentContainer.addView(myHeroView);
                    contentContainer.addView(gameView);
                    loadGameData(gameView);
                }
                gameLoaded = true;
                break;
            case "score_board":
                if (isSeason) {
                    contentContainer.addView(scoreBoard);
                } else {
                    contentContainer.setPadding(contentContainer.getPaddingLeft(), DisplayUtils.dpToPx(8), contentContainer.getPaddingRight(), contentContainer.getPaddingBottom());
                }
                break;

            case "banner":
                if (content != null && content.length() > 0) {
                    try {
                        String bannerInfo = PitariModel.getInstance().getContent(content);
                        if (bannerInfo != null && bannerInfo.length() > 0) {
                            // The frame is added now to keep the banner's place in the composition
                            // order. The banner itself is built in a posted task, which runs after
                            // this rendering pass.
                            FrameLayout frameLayout = new FrameLayout(getContext());
                            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT);
                            lp.setMarginStart(DisplayUtils.dpToPx(8));
                            frameLayout.setLayoutParams(lp);
                            contentContainer.addView(frameLayout);

                            frameLayout.post(() -> addPitariBanner(bannerInfo, frameLayout));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case "general":
                // Each "general" entry gets a fresh vertical container that becomes the field
                // renderGenerals draws into.
                sectionContainer = new LinearLayout(getContext());
                sectionContainer.setOrientation(LinearLayout.VERTICAL);
                ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                sectionContainer.setLayoutParams(lp);

                contentContainer.addView(sectionContainer);
                addGeneralSections();
                break;
        }
    }

    /**
     * With no generals the new section container stays empty; generalsLoaded is then set by
     * renderComposition.
     */
    private void addGeneralSections() {
        if (generals != null && generals.size() > 0) {
            renderGenerals(generals);
        }
    }


    /**
     * Rebuilds the footer from two PitariModel JSON keys: only the first valid lucky-lottery
     * banner is shown, and all valid sponsor banners go into one PitariBannerView. The lucky
     * banner is hidden and the sponsor container emptied first, so repeated reloads do not stack
     * banners.
     */
    private void loadFooterBanners() {
        BannerResponse luckyBannerRes = null;
        BannerResponse pitariBannerRes = null;
        try {
            if (luckyLotteryBanner != null)
                luckyLotteryBanner.setVisibility(View.GONE);
            if (footerBannerContainer != null)
                footerBannerContainer.removeAllViews();

            String bannerInfo = PitariModel.getInstance().getContent("home_footer_lucky_lottery");
            if (bannerInfo != null && bannerInfo.length() > 0) {
                Gson gson = new Gson();
                luckyBannerRes = gson.fromJson(bannerInfo, BannerResponse.class);
                if (luckyBannerRes != null &&
                        luckyBannerRes.getValidBanners() != null &&
                        luckyBannerRes.getValidBanners().size() > 0) {
                    Banner luckyBanner = luckyBannerRes.getValidBanners().get(0);
                    showBanner(luckyLotteryBanner, luckyBanner);
                }
            }
            bannerInfo = PitariModel.getInstance().getContent("home_footer_sponsor_banner");
            if (bannerInfo != null && bannerInfo.length() > 0) {
                Gson gson = new Gson();
                pitariBannerRes = gson.fromJson(bannerInfo, BannerResponse.class);
                if (pitariBannerRes != null
                        && pitariBannerRes.getValidBanners() != null
                        && pitariBannerRes.getValidBanners().size() > 0) {
                    PitariBannerView pitariBanner = new PitariBannerView(getActivity(), pitariBannerRes.getValidBanners(), null);
                    pitariBanner.setLayoutParams(matchWrapParams);
                    footerBannerContainer.addView(pitariBanner);
                }
            }

            // The title is hidden when neither JSON was present, or when both parsed but both lack
            // valid banners. Otherwise it shows unless its text is empty. For example, no lucky
            // JSON with a sponsor response of zero valid banners takes the last branch, so the
            // title shows whenever it has text.
            if (luckyBannerRes == null && pitariBannerRes == null) {
                footerTitle.setVisibility(View.GONE);
            } else if ((luckyBannerRes != null && (luckyBannerRes.getValidBanners() == null || luckyBannerRes.getValidBanners().size() == 0)) &&
                    (pitariBannerRes != null && (pitariBannerRes.getValidBanners() == null || pitariBannerRes.getValidBanners().size() == 0))) {
                footerTitle.setVisibility(View.GONE);
            } else {
                footerTitle.setVisibility(View.VISIBLE);
                if (footerTitle.getText().toString().length() == 0)
                    footerTitle.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Slider group whose id is the game id plus "-fineplay", for example "G1" becomes
     * "G1-fineplay". southLink is passed straight to the container.
     */
    private HomeGroupContainerView createSliderView(String gameId, boolean southLink) {
        HomeGroupContainerView sliderGC = new HomeGroupContainerView(requireContext(), southLink);
        sliderGC.loadGroup(new Home.General.Group("slider", gameId + "-fineplay"));
        return sliderGC;
    }

    /**
     * The container's flag is true only after the game ends. The loaded player list goes to
     * onHeroPresenceLoaded, which updates the hero presence text.
     */
    private HomeGroupContainerView createPlayersGroup(String gameId, String gameStatus) {
        HomeGroupContainerView playersGC = new HomeGroupContainerView(requireContext(), gameStatus.equals("AFTER_END"));
        playersGC.loadPlayers(new Home.General.Group("players", gameId), this::onHeroPresenceLoaded, gameStatus);
        return playersGC;
    }

    /**
     * Returns an empty vertical layout at once; addPollViews fills it when viewModel.loadPolls
     * calls back. The poll request uses the fixed id 10001, while gameId only labels the group.
     */
    private LinearLayout createPollGroup(String gameId) {
        LinearLayout group = new LinearLayout(getContext());
        group.setOrientation(LinearLayout.VERTICAL);
        group.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        try {
            Home.General.Group pollGroup = new Home.General.Group("poll", gameId);
            viewModel.loadPolls(10001,
                    polls -> addPollViews(pollGroup, group, polls));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return group;
    }

    /**
     * Chooses the group type from the status: the four pre-game and in-game statuses give
     * "promise", AFTER_END gives "commentary", and anything else leaves it null. onGameDataLoaded
     * only calls this for the first five of these statuses.
     */
    private HomeGroupContainerView createPromiseGroup(String gameId, String gameStatus) {
        String promiseType = null;
        switch (gameStatus) {
            case "PRE_ANNOUNCED_PITCHER":
            case "STARTING_MEMBER":
            case "IN_GAME":
            case "BEFORE_START":
                promiseType = "promise";
                break;
            case "AFTER_END":
                promiseType = "commentary";
                break;
        }
        HomeGroupContainerView promiseGC = new HomeGroupContainerView(requireContext(), gameStatus.equals("AFTER_END"));
        promiseGC.loadGroup(new Home.General.Group(promiseType, gameId));
        return promiseGC;
    }


    /**
     * Requests the current game data. Success goes to onGameDataLoaded and failure to
     * onGameDataError, and both set homeLoaded and gameLoaded.
     */
    private void loadGameData(CompositionGameWithAnimation gameView) {
        Http.getInstance().init().get(ApiEndpoints.getTodayUrl(), null, (String payload) -> onGameDataLoaded(gameView, payload), this::onGameDataError);
    }


    /**
     * Renders at once when MenuModel already holds the home JSON; otherwise MenuModel loads it and
     * renderComposition runs in its callback.
     */
    private void loadHomeJson() {
        JSONObject jsonObject = MenuModel.getInstance().homeJson;
        if (jsonObject != null) {
            renderComposition(jsonObject);
        } else {
            MenuModel.getInstance().loadData(this::renderComposition);
        }
    }

    /**
     * Draws each general as a HomeSectionContainerView inside the field sectionContainer. The
     * loop's local variable of the same name shadows the field, so the field is always reached as
     * this.sectionContainer.
     */
    private void renderGenerals(List<Home.General> generals) {
        sectionContainer.removeAllViews();

        for (Home.General general : generals) {
            HomeSectionContainerView sectionContainer = new HomeSectionContainerView(requireContext());
            sectionContainer.setSectionTitle(general.getTitle());
            if ("Special".equalsIgnoreCase(general.getTitle())) {
                sectionContainer.setId(R.id.special_section);
            }

            // Sections that require login show only their default image group to a logged-out
            // user.
            if ("login".equalsIgnoreCase(general.getRequired()) && !LoginManager.getInstance().isLoggedIn()) {
                if (general.getDefault() != null) {
                    sectionContainer.addGroup(general.getDefault().getImageUrl(), general.getDefault().getSelector(), false);
                }
            } else {
                if (general.getTitle().equalsIgnoreCase("MyHERO")) {
                    if (general.getGroups() != null && general.getGroups().size() > 0) {
                        for (Home.General.Group group : general.getGroups()) {
                            HomeGroupContainerView container = new HomeGroupContainerView(requireContext(), false);
                            long heroId = 0;
                            if (this.membership != null) {
                                FavoritePerson myHero = membership.getMyHero();
                                if (myHero != null) {
                                    // intValue truncates the id to the int range before it widens
                                    // back to long.
                                    heroId = myHero.getId().intValue();
                                }
                            }
                            container.loadGroupContent(group, heroId, myHeroId, flagListener);
                            sectionContainer.addSectionView(container);
                        }
                    }
                    if (this.sectionContainer != null) this.sectionContainer.addView(sectionContainer);
                    // The MyHERO section has already been added, so the loop skips the addView at
                    // its end, which would add it a second time.
                    continue;
                } else {
                    if (general.getGroups() != null && general.getGroups().size() > 0) {
                        for (Home.General.Group group : general.getGroups()) {
                            try {
                                if (group.getType().equalsIgnoreCase("poll")) {
                                    LinearLayout body = new LinearLayout(getContext());
                                    body.setOrientation(LinearLayout.VERTICAL);
                                    body.setLayoutParams(new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT));
                                    sectionContainer.addSectionView(body);
                                    // Without a group id the poll body stays empty. A non-numeric
                                    // id makes parseInt throw, which the catch turns into a
                                    // finished load.
                                    if (group.getGroupId() != null) {
                                        viewModel.loadPolls(Integer.parseInt(group.getGroupId()),
                                                polls -> addPollViewsToSection(sectionContainer, group, body, polls));
                                    }
                                } else {
                                    HomeGroupContainerView container = new HomeGroupContainerView(requireContext(), false);
                                    container.loadGroup(group);
                                    sectionContainer.addSectionView(container);
                                }
                                // Set after every group, and also in the catch, so one failing
                                // group cannot hold back checkLoadComplete.
                                generalsLoaded = true;
                                checkLoadComplete();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                generalsLoaded = true;
                                checkLoadComplete();
                            }
                        }
                    }
                }
            }

            this.sectionContainer.addView(sectionContainer);
        }
    }

    /**
     * Loads the temporary message into the message view; both a failed request and an unusable
     * payload hide the view.
     */
    private void loadMessage(CompositionMessageView messageView) {
        Http.getInstance().init().get(ApiEndpoints.getTemporalMessageUrl(), null,
                (String payload) -> onMessageLoaded(messageView, payload),
                (VolleyError error) -> onMessageError(messageView, error));
    }

    /**
     * Runs on the Timer thread. After the availability checks it switches to the UI thread to run
     * showGameView.
     */
    private void hideTitleIfEmpty() {
        Log.e("Title", "hideTitleIfContentsEmpty() called");
        if (UiHelper.getInstance().isFragmentUnavailable(this)) return;
        if (getActivity() == null) return;
        getActivity().runOnUiThread(this::showGameView);
    }

    /**
     * Task handed to CoKt.launchDelayed by checkLoadComplete.
     */
    private void refreshTooltips() {
        sendTooltipEvents();
    }

    /**
     * Start-load listener of the standings web view. Earlier timeout threads are not stopped, so
     * each load start adds one more check 20 seconds later.
     */
    private void retryStandings() {
        if (timeoutHandler != null) {
            new Thread(timeoutTask).start();
        }
    }

    private void hideStandings() {
        standingView.setVisibility(View.GONE);
    }

    /**
     * Shared by all timeout threads: each run sleeps 20000 ms on its own thread and then sends
     * message 1 to whichever TimeoutHandler is current at that moment.
     */
    Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(20000);
                if (timeoutHandler != null) {
                    timeoutHandler.sendEmptyMessage(1);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The banner view is built from the valid banners but attached only when the raw banner list
     * is non-empty.
     */
    private void addPitariBanner(String bannerInfo, FrameLayout frameLayout) {
        Gson gson = new Gson();
        BannerResponse pitariBannerRes = gson.fromJson(bannerInfo, BannerResponse.class);
        View pitariBanner = new PitariBannerView(requireContext(), pitariBannerRes.getValidBanners(), null);
        pitariBanner.setLayoutParams(matchWrapParams);
        if (pitariBannerRes.getBanners() != null && pitariBannerRes.getBanners().size() > 0) {
            frameLayout.addView(pitariBanner);
        }
    }

    /**
     * Raw List because the callback comes from the players group.
     */
    private void onHeroPresenceLoaded(List heroList) {
        heroPresences = heroList;
        updateMyHeroText();
    }

    /**
     * Returns Unit for use as the Kotlin callback of loadPolls. Each poll gets its own container,
     * which goes into both body and groupViews so refreshPolls can reach it.
     */
    private Unit addPollViews(Home.General.Group pollGroup, LinearLayout body, List pollList) {
        if (pollList != null) {
            for (Poll poll : (List<Poll>) pollList) {
                HomeGroupContainerView pollGC = new HomeGroupContainerView(requireContext(), true);
                pollGC.addPollSection(pollGroup, poll, false);
                body.addView(pollGC);
                groupViews.add(pollGC);
            }
        }
        return null;
    }

    private void onGameDataLoaded(CompositionGameWithAnimation gameView, Object payload) {
        // The request may finish after the fragment is gone; in that case the payload is dropped
        // without touching the views or the flags.
        if (UiHelper.getInstance().isFragmentUnavailable(this)) return;

        try {
            String gameInfo = payload.toString();
            JSONObject json = new JSONObject(gameInfo);
            // A missing recent_games makes optJSONArray return null, and the loop then throws.
            // Like missing target_game fields, this ends in the catch, which still releases the
            // load flags.
            JSONArray recentGameArray = json.optJSONArray("recent_games");
            List<String> pagerContents = new ArrayList<>();
            for (int i = 0; i < recentGameArray.length(); i++) {
                pagerContents.add(recentGameArray.getString(i));
            }

            JSONObject targetGame = json.getJSONObject("target_game");
            String targetGameId = targetGame.getString("game_id");
            String gameStatus = targetGame.getString("game_status");
            boolean hasWon = targetGame.getBoolean("has_won");
            // has_won is passed straight to MivaTraApplication.setAgreementAccepted.
            MivaTraApplication.setAgreementAccepted(hasWon);

            EventTracker.getInstance().logScreen("Home addAreaFromComposition, status:" + gameStatus);

            scoreBoard.setTargetGameId(targetGameId);
            scoreBoard.setPagerData(pagerContents);
            // When the scoreboard pager finishes loading it sets homeLoaded again and rechecks the
            // gate.
            scoreBoard.setPagerLoadFinishListener(new CompositionScoreBoardPager.PagerLoadFinishListener() {
                @Override
                public void onPagerLoadFinished() {
                    homeLoaded = true;
                    checkLoadComplete();
                }
            });

            // The game id is read with the pattern yyyyMMddHH and reformatted as month/day with
            // the weekday.
            gameDateLabel = DateUtils.convertDateFormat(targetGameId, "yyyyMMddHH", "M/d(EEE)");
            gameView.setBackground(getContext().getDrawable(R.drawable.game_talbe_yellow));
            gameView.setAnimationVisible(false);
            gameView.clearContent();

            // status types: BEFORE_START, PRE_ANNOUNCED_PITCHER, STARTING_MEMBER, IN_GAME, CANCELED, AFTER_END
            int gameStatusId;
            switch (gameStatus) {
                case "BEFORE_START":
                    gameStatusId = 0;
                    break;
                case "PRE_ANNOUNCED_PITCHER":
                    gameStatusId = 1;
                    break;
                case "STARTING_MEMBER":
                    gameStatusId = 2;
                    break;
                case "IN_GAME":
                    gameStatusId = 3;
                    break;
                case "AFTER_END":
                    gameStatusId = 4;
                    break;
                case "CANCELED":
                    gameStatusId = 5;
                    break;
                default:
                    gameStatusId = -1;
            }

            // Statuses 0 to 2 get the promise and player groups. Status 3 adds a slider without
            // the south link. Status 4 adds promise, poll, players and a slider with the south
            // link, and shows the win animation only when has_won is true. Status 5 hides the game
            // view and records the cancellation. Status -1 matches no case, leaving the view
            // cleared.
            switch (gameStatusId) {
                case 0:
                case 1:
                case 2:
                    gameView.setMessage(getContext().getString(R.string.game_status_before_start), false);
                    gameView.addContentView(createPromiseGroup(targetGameId, gameStatus));
                    gameView.addContentView(createPlayersGroup(targetGameId, gameStatus));
                    break;
                case 3:
                    gameView.setMessage(getContext().getString(R.string.game_status_in_game), false);
                    gameView.addContentView(createPromiseGroup(targetGameId, gameStatus));
                    gameView.addContentView(createPlayersGroup(targetGameId, gameStatus));
                    gameView.addContentView(createSliderView(targetGameId, false));
                    break;
                case 4:
                    gameView.setMessage(getContext().getString(R.string.game_status_after_end), hasWon);
                    if (hasWon) {
                        gameView.setAnimationVisible(true);
                    }
                    gameView.addContentView(createPromiseGroup(targetGameId, gameStatus));
                    gameView.addContentView(createPollGroup(targetGameId));
                    gameView.addContentView(createPlayersGroup(targetGameId, gameStatus));
                    gameView.addContentView(createSliderView(targetGameId, true));
                    break;
                case 5:
                    gameView.setVisibility(View.GONE);
                    gameCanceled = true;
                    break;
            }

            // Set on success here and in the catch below, so a malformed payload still lets
            // checkLoadComplete finish.
            gameLoaded = true;
            homeLoaded = true;
            checkLoadComplete();

        } catch (Exception e) {
            e.printStackTrace();
            homeLoaded = true;
            gameLoaded = true;
            checkLoadComplete();
        }
    }

    /**
     * A failed request counts as a finished load so the other gated steps can still run.
     */
    private void onGameDataError(VolleyError error) {
        error.printStackTrace();
        homeLoaded = true;
        gameLoaded = true;
        checkLoadComplete();
    }

    /**
     * Same as addPollViews, except the containers get false as their flag and a reference to the
     * section they sit in.
     */
    private Unit addPollViewsToSection(HomeSectionContainerView sectionContainer, Home.General.Group pollGroup, LinearLayout body, List pollList) {
        if (pollList != null) {
            for (Poll poll : (List<Poll>) pollList) {
                HomeGroupContainerView pollGC = new HomeGroupContainerView(requireContext(), false);
                pollGC.sectionContainer = sectionContainer;
                pollGC.addPollSection(pollGroup, poll, false);
                groupViews.add(pollGC);
                body.addView(pollGC);
            }
        }
        return null;
    }

    private void onMessageClicked(String link, String text, View view) {
        // Sets network-ready before navigating. If the session is also ready, onResume then clears
        // both flags instead of showing the promotion dialogs.
        MivaTraApplication.setNetworkReady(true);
        ContentNavigator.getInstance().selectContent((Activity) getContext(), getContext().getString(R.string.app_composition), link, text);
    }

    private void onMessageLoaded(CompositionMessageView view, Object payload) {
        if (UiHelper.getInstance().isFragmentUnavailable(this)) return;
        try {
            String info = payload.toString();
            JSONObject json = new JSONObject(info);
            // Both "text" and "link" are required; if either is missing, the catch hides the view.
            // Empty text also hides the view, but its click listener is still set.
            String text = json.getString("text");
            String link = json.getString("link");

            EventTracker.getInstance().logScreen("message" + text);
            if (!text.isEmpty()) {
                view.setMessage(text);
            } else {
                view.setVisibility(View.GONE);
            }
            view.setOnClickListener(v -> onMessageClicked(link, text, v));
        } catch (Exception e) {
            e.printStackTrace();
            view.setVisibility(View.GONE);
        }
    }

    private static void onMessageError(CompositionMessageView view, VolleyError error) {
        error.printStackTrace();
        view.setVisibility(View.GONE);
    }

    /**
     * Always dismisses the current loading dialog. The game view is only revealed when it exists
     * and the game was not cancelled.
     */
    private void showGameView() {
        LoadingDialog.dismissCurrent();
        if (gameView == null || gameCanceled) return;
        gameView.setVisibility(View.VISIBLE);
        gameView.showTemporarily();
    }

    /**
     * The granted value is not read. A request from the back button closes the guide and marks it
     * shown; any other request moves the guide to page 1 and sets the button text for that page.
     */
    private void onPermissionResult(Boolean isGranted) {
        if (awaitingPermissionResult) {
            markGuideShown();
            guideDialog.dismiss();
        } else {
            guidePager.setCurrentItem(1);
            guideButton.setText(R.string.guide_content_2);
        }
    }

    /**
     * Saves the hash under home_poll_user_hash in the preferences passed in, which reloadHome
     * opens as home_vote_shared_preference and reads on later reloads.
     */
    private static Unit onUserHashReceived(SharedPreferences pref, String userHash) {
        EventTracker.getInstance().logEvent("Poll Got non-Rakuten user hash.");
        pref.edit().putString("home_poll_user_hash", userHash).apply();
        return null;
    }

    private void onRefreshRequested() {
        // The swipe spinner stops at once; reloadHome runs its own loading.
        refreshLayout.setRefreshing(false);
        reloadHome();
    }

    /**
     * Registered with MenuModel in onViewCreated. Only a NetworkError, which is a VolleyError
     * subclass, gets an error dialog whose retry calls reloadHome; other errors only dismiss the
     * loading dialog.
     */
    private void onCompositionError(Exception e) {
        if (isDetached()) {
            return;
        }

        LoadingDialog.dismissCurrent();
        if (e instanceof NetworkError) {
            VolleyError volleyError = (VolleyError) e;
            ErrorDialogs.showError(getContext(), volleyError, this::reloadHome);
        }
    }


    private void onBannerClicked(Banner banner, View v) {
        // Stores the lottery as the promotion action and marks the session ready, which makes
        // onResume show that promotion dialog when the user returns.
        MivaTraApplication.setPromotionAction(PromotionDialogManager.lotteryAction);
        MivaTraApplication.setSessionReady(true);
        // A null selector, URL or title becomes an empty string before navigation.
        ContentNavigator.getInstance().selectContent(
                getActivity(),
                banner.getSelector() == null ? "" : banner.getSelector(),
                banner.getPageUrl() == null ? "" : banner.getPageUrl(),
                banner.getPageTitle() != null ? banner.getPageTitle() : "");
    }

    /**
     * Navigates only while the fragment is attached to an activity.
     */
    private void onHeaderClicked(String selector, String pageUrl, String pageTitle, View v) {
        if (getActivity() != null) {
            ContentNavigator.getInstance().selectContent(getActivity(), selector, pageUrl, pageTitle);
        }
    }

    /**
     * On the permission page of the three-page guide, this button requests the permission and
     * marks the request so its result closes the guide. On any other page, or in the two-page
     * guide, it closes the guide and records it as shown.
     */
    private void onGuideFirstButtonClicked(int[] resIds, View v) {
        if (resIds.length == 3) {
            if (guidePager.getCurrentItem() == 0) {
                awaitingPermissionResult = true;
                permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            } else {
                guideDialog.dismiss();
                markGuideShown();
            }
        } else {
            guideDialog.dismiss();
            markGuideShown();
        }
    }

    /**
     * On the last page it finishes the guide. On page 0 of the three-page guide it advances only
     * when the permission is already granted; otherwise onPermissionResult moves it on. For
     * example, in the three-page guide index 2 finishes, and in the two-page guide index 0 moves
     * to page 1 with contentIds[1].
     */
    private void onGuideNextClicked(int[] resIds, int[] contentIds, View v) {
        int index = guidePager.getCurrentItem();
        if (index >= resIds.length - 1) {
            markGuideShown();
            guideDialog.dismiss();
        } else if (resIds.length == 3) {
            if (index == 0) {
                if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.POST_NOTIFICATIONS)
                        == PackageManager.PERMISSION_GRANTED) {
                    guidePager.setCurrentItem(index + 1);
                    guideButton.setText(contentIds[index + 1]);
                } else {
                    guideEnabled = false;
                    permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                }
            } else {
                guidePager.setCurrentItem(index + 1);
                guideButton.setText(contentIds[index + 1]);
            }
        } else {
            guidePager.setCurrentItem(index + 1);
            guideButton.setText(contentIds[index + 1]);
        }
    }

    /**
     * Clears the text when membership or the presence list is missing. An empty list leaves the
     * text unchanged. When several entries match the hero, the last one wins.
     */
    private void updateMyHeroText() {
        if (membership == null) {
            if (myHeroView != null) myHeroView.setMyHeroPresenceText("");
            return;
        }

        if (heroPresences == null) {
            if (myHeroView != null) myHeroView.setMyHeroPresenceText("");
            return;
        }

        if (heroPresences.size() > 0) {
            for (PlayerItem heroItem : heroPresences) {
                FavoritePerson hero = membership.getMyHero();
                // Player ids are strings, so the hero id is compared as text; for example an id of
                // 51 matches "51".
                if (hero != null && heroItem.getPlayerId().equals(String.valueOf(hero.getId()))) {
                    String presence = heroItem.getDisplayName().trim();
                    // The trimmed display name is used; if it is blank, the hero's own name is
                    // used instead.
                    if (presence.isEmpty()) {
                        presence = hero.getName().trim();
                    }
                    // The date label and the name are joined with no separator before they are
                    // formatted into my_hero_presence_text.
                    presence = getString(R.string.my_hero_presence_text, gameDateLabel + presence);
                    EventTracker.getInstance().logScreen("onUpdateMyHeroText text:" + presence);
                    myHeroView.setMyHeroPresenceText(presence);
                }
            }
        }
    }

    /**
     * Rebuilds the page from the composition JSON: parses it with Moshi, adds each composition
     * entry, sets the footer title, stores the appeal data, and finally picks the app season from
     * the header's fanclub periods. Any exception, including a missing "home" object, ends in the
     * catch, which releases generalsLoaded.
     */
    private void renderComposition(JSONObject json) {
        if (UiHelper.getInstance().isFragmentUnavailable(this)) return;
        try {
            Moshi moshi = new Moshi.Builder().add(new AdapterFactory()).build();
            ContentsComposition composition = moshi.adapter(ContentsComposition.class).fromJson(json.toString());
            UiHelper.getInstance().showLoading(this);
            boolean validSeason = false;
            boolean isSeason;
            if (composition != null && composition.getHome() != null) {
                isSeason = composition.getHome().isSeason();
            } else {
                isSeason = false;
            }
            // Outside the season there is no game request to wait for, so homeLoaded and
            // gameLoaded are set at once.
            if (!isSeason) {
                gameLoaded = true;
                homeLoaded = true;
                checkLoadComplete();
            }
            // Everything from the previous render is removed first, so repeated renders do not
            // duplicate views or keep old player data.
            if (gameView != null) gameView.clearContent();
            contentContainer.removeAllViews();
            if (heroPresences != null) heroPresences.clear();
            heroPresences = null;

            if (composition != null && composition.getHome() != null) {
                generals = composition.getHome().getGenerals();
                List<Home.Composition> compositions = composition.getHome().getCompositions();
                if (compositions != null && compositions.size() > 0) {
                    for (Home.Composition item : compositions) {
                        if (item.getType().equalsIgnoreCase("banner")) {
                            addCompositionItemWithContent(item.getType(), isSeason, item.getItem());
                            continue;
                        }
                        addCompositionItem(item.getType(), isSeason);
                    }
                }
                String footerText = composition.getHome().getFooterTitle();
                footerTitle.setText("");
                // The literal text "null" counts as no title, and the footer title is then hidden.
                if (footerTitle != null && !"null".equals(footerText) && footerText.length() > 0) {
                    footerTitle.setText(footerText);
                } else if (footerTitle != null) {
                    footerTitle.setVisibility(View.GONE);
                }
            }
            // Set after all entries are added, whether or not any generals were drawn.
            generalsLoaded = true;
            checkLoadComplete();

            if (composition != null && composition.getAppeal() != null) {
                Map<String, Appeal.Action> actions = composition.getAppeal().getActions();
                Map<String, Appeal.Modal> modals = composition.getAppeal().getModals();
                JsonAdapter<Map<String, Appeal.Action>> actionAdapter =
                        moshi.adapter(Types.newParameterizedType(Map.class, String.class, Appeal.Action.class));
                JsonAdapter<Map<String, Appeal.Modal>> modalAdapter =
                        moshi.adapter(Types.newParameterizedType(Map.class, String.class, Appeal.Modal.class));
                // Actions and modals are written back as JSON into promotion_data under
                // promotion_action and promotion_modal.
                SharedPreferences pref = getContext().getSharedPreferences("promotion_data", Context.MODE_PRIVATE);
                pref.edit().putString("promotion_action", actionAdapter.toJson(actions)).apply();
                pref.edit().putString("promotion_modal", modalAdapter.toJson(modals)).apply();
            }

            // Fanclub season periods from the home header decide which season the app shows
            JSONObject header = json.optJSONObject("home").optJSONObject("header");
            if (header != null) {
                JSONArray fanclub = header.optJSONArray("fanclub");
                if (fanclub != null && fanclub.length() > 0) {
                    // The first period containing the current time decides the season and ends the
                    // method. When no period matches, or there is no header or fanclub list,
                    // resetAppFlags applies the calendar year.
                    for (int idx = 0; idx < fanclub.length(); idx++) {
                        JSONObject period = fanclub.optJSONObject(idx);
                        String from = period.optString("from");
                        String to = period.optString("to");
                        String seasonText = period.optString("season");
                        EventTracker.getInstance().logScreen("726, off-season, from:" + from + ", to:" + to + ", season:" + seasonText);
                        boolean inPeriod = CalendarUtils.isWithinPeriod(from, to);
                        EventTracker.getInstance().logEvent("726, off-season, isInSeason:" + inPeriod);
                        if (inPeriod) {
                            if (!"off".equals(seasonText)) {
                                try {
                                    int year = Integer.parseInt(seasonText);
                                    // Only a four-digit number other than zero counts. For
                                    // example, "0000" parses to 0 and is rejected, "12" fails the
                                    // length check, and "abcd" throws and is rejected; each falls
                                    // back to resetAppFlags.
                                    if (seasonText.length() == 4 && year != 0) {
                                        validSeason = true;
                                    }
                                } catch (Exception e) {
                                }
                                if (seasonText.isEmpty() || !validSeason) {
                                    resetAppFlags();
                                    break;
                                }
                                MivaTraApplication.season = seasonText;
                                MivaTraApplication.fanclubSeason = seasonText;
                                try {
                                    MivaTraApplication.seasonYear = Integer.parseInt(seasonText);
                                } catch (Exception e) {
                                }
                                ((NewMainActivity) getActivity()).updateSeason();
                            } else {
                                // A season of "off" clears both season fields and switches the
                                // activity into off-season mode.
                                MivaTraApplication.season = null;
                                MivaTraApplication.fanclubSeason = null;
                                ((NewMainActivity) getActivity()).applyOffSeason();
                            }
                            return;
                        }
                    }
                    resetAppFlags();
                    return;
                }
                resetAppFlags();
            } else {
                resetAppFlags();
            }
        } catch (Exception e) {
            e.printStackTrace();
            generalsLoaded = true;
            checkLoadComplete();
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ViewModel is scoped to this fragment, so it survives configuration changes that
        // recreate the view.
        viewModel = new ViewModelProvider(this).get(HomeViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.home_fragment_container, container, false);

        refreshLayout = layout.findViewById(R.id.home_fragment_refresh_layout);
        contentContainer = layout.findViewById(R.id.main_content_container);
        footerTitle = layout.findViewById(R.id.main_footer_title);
        luckyLotteryBanner = layout.findViewById(R.id.main_lucky_lottery_banner);
        footerBannerContainer = layout.findViewById(R.id.main_footer_banner_container);
        pitariHeaderBanner = layout.findViewById(R.id.main_top_header);

        int margin = DisplayUtils.dpToPx(8);
        // Applies to the shared params object, so every sponsor banner added later gets the 8dp
        // right margin.
        matchWrapParams.setMargins(0, 0, margin, 0);
        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, code that adds to groupViews would find it null.
        groupViews.clear();
        groupViews = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Showing or hiding the fragment re-enables the guide.
        guideEnabled = true;
        if (hidden) {
            if (guideDialog != null && guideDialog.isShowing()) {
                guideDialog.dismiss();
            }
        } else {
            maybeShowGuide(guidePending);
            try {
                // Runs a season update the activity deferred while this page was hidden. A
                // failure, for example an activity of another type, is ignored.
                if (((NewMainActivity) getActivity()).seasonUpdatePending) {
                    ((NewMainActivity) getActivity()).updateSeason();
                    ((NewMainActivity) getActivity()).seasonUpdatePending = false;
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventTracker.getInstance().logEvent("onPause begin to hide dialog");
    }

    @Override
    public void onResume() {
        super.onResume();
        // A login state change since the last resume triggers a full reload.
        if (wasLoggedIn != LoginManager.getInstance().isLoggedIn()) {
            reloadHome();
            UiHelper.getInstance().showLoading(this);
        }
        wasLoggedIn = LoginManager.getInstance().isLoggedIn();
        // With the session marked ready and the network not, the stored promotion dialog is shown,
        // plus the long-use dialog when analytics is enabled. When both flags are set, they are
        // only cleared. A failure while showing is rethrown as a RuntimeException.
        if (MivaTraApplication.isSessionReady()) {
            if (!MivaTraApplication.isNetworkReady()) {
                NewMainActivity activity = (NewMainActivity) getActivity();
                if (activity != null) {
                    try {
                        PromotionDialogManager.getInstance().show(activity, MivaTraApplication.getPromotionAction());
                        if (MivaTraApplication.isAnalyticsEnabled()) {
                            PromotionDialogManager.getInstance().show(activity, PromotionDialogManager.appLongUseAction);
                        }
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            } else {
                MivaTraApplication.setSessionReady(false);
                MivaTraApplication.setNetworkReady(false);
            }
        }
        // Re-applies the repository's poll data to the existing poll views, then restarts the load
        // check and its timer.
        refreshPolls();
        checkLoadComplete();
        if (guideEnabled) maybeShowGuide(guidePending);
    }

    @Override
    public void onStop() {
        super.onStop();
        guideEnabled = true;
        if (membership != null && membership.getMyHero() != null) {
            // An id of 0 keeps the previous value, so myHeroId only ever takes non-zero ids from
            // the membership.
            this.myHeroId = membership.getMyHero().getId().intValue() == 0 ? myHeroId : membership.getMyHero().getId().intValue();
        }
        // Clearing membership makes the next non-null onMembershipChanged count as a change and
        // reload.
        membership = null;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (guideDialog != null) {
            if (guideDialog.isShowing()) guideDialog.dismiss();
            guideDialog = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshLayout.setOnRefreshListener(this::onRefreshRequested);

        // A swipe must travel 100dp before it triggers a refresh.
        refreshLayout.setDistanceToTriggerSync(DisplayUtils.dpToPx(100));
        try {
            // Enlarge the private touch slop of SwipeRefreshLayout via reflection
            Field mTouchSlop = refreshLayout.getClass().getDeclaredField("mTouchSlop");
            mTouchSlop.setAccessible(true);
            // If this SwipeRefreshLayout has no such field, or it cannot be set, the exception is
            // ignored and the default slop stays.
            mTouchSlop.setInt(refreshLayout, DisplayUtils.dpToPx(100));
        } catch (NoSuchFieldException | IllegalAccessException e) {
        }

        // Composition views are created once per view hierarchy; renderComposition adds and
        // removes these same instances.
        scoreBoard = new CompositionScoreBoardPager(getActivity());
        standingView = new CompositionStandingView(getActivity());
        messageView = new CompositionMessageView(getActivity());
        gameView = new CompositionGameWithAnimation(getActivity());
        myHeroView = new CompositionMyHeroView(getActivity());

        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        scoreBoard.setLayoutParams(lp1);
        standingView.setLayoutParams(lp2);
        messageView.setLayoutParams(lp2);
        myHeroView.setLayoutParams(lp2);
        gameView.setLayoutParams(lp2);

        // Registered before the first reload so a failure of that first load already reaches
        // onCompositionError.
        MenuModel.getInstance().setCompositionRequestFail(this::onCompositionError);
        reloadHome();
    }

    /**
     * Starts a full reload: polls waiting in the ViewModel are posted, sections are emptied, the
     * banners are reloaded, the composition cache is cleared, and the three gate flags are reset
     * before loadHomeJson so only this load's callbacks can set them.
     */
    public void reloadHome() {
        try {
            viewModel.postWaitingPolls();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (sectionContainer != null) {
            sectionContainer.removeAllViews();
        }
        loadPitariHeader();
        loadFooterBanners();

        MenuModel.getInstance().clearDataCache();
        homeLoaded = false;
        gameLoaded = false;
        generalsLoaded = false;
        loadHomeJson();

        updateMyHeroText();


        // The poll user hash is fetched only while the ViewModel has none, seeded with the stored
        // hash or an empty string.
        if (viewModel != null && viewModel.getPollUserHash() == null && viewModel != null) {
            SharedPreferences pref = getActivity().getSharedPreferences("home_vote_shared_preference", Context.MODE_PRIVATE);
            String tmpHash = pref.getString("home_poll_user_hash", "");
            viewModel.fetchPollUserHash(tmpHash,
                    userHash -> onUserHashReceived(pref, userHash));
        }
    }

    /**
     * Reloads when membership goes from null to non-null or back, or when two non-null values
     * differ by equals; equal values and two nulls do nothing. The my-page badge is cleared when
     * the values differ or the new value is null.
     */
    public void onMembershipChanged(Membership m) {
        if (!isAdded()) return;
        if (this.membership == null || m == null) {
            if (this.membership != null || m != null) {
                this.membership = m;
                reloadHome();
            }
        } else if (!m.equals(this.membership)) {
            this.membership = m;
            reloadHome();
            try {
                Log.e("Red", "new and old differ");
                ((NewMainActivity) getActivity()).updateMyPageBadge(false);
            } catch (Exception e) {
                Log.e("Red", "exception");
                e.printStackTrace();
            }
        }

        if (m == null) {
            try {
                Log.e("Red", "new mem null");
                ((NewMainActivity) getActivity()).updateMyPageBadge(false);
            } catch (Exception e) {
                Log.e("Red", "exception");
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the guide only while the fragment is available, the guide has not been finished, and
     * the activity's bottom navigation exists with the top item selected.
     */
    public void maybeShowGuide(boolean hasNotification) {
        if (UiHelper.getInstance().isFragmentUnavailable(this)) return;

        SharedPreferences pref = requireActivity().getSharedPreferences("preference", Context.MODE_PRIVATE);
        if (pref.getBoolean("guideIsShow", false)) return;

        NewMainActivity activity = (NewMainActivity) getActivity();
        if (activity == null) return;

        if (activity.bottomNavigation == null) return;
        if (activity.bottomNavigation.getSelectedItemId() != R.id.navigation_top) return;

        if (hasNotification) {
            // Only true is stored, so a later call with false does not clear a pending
            // notification page set.
            guidePending = hasNotification;
        }
        showGuideDialog(hasNotification);

    }

    /** The old shell's footer chose the home page again: the page is reloaded. */
    public void selectedTop() {
        reloadHome();
    }

    /**
     * Forgets the hero id remembered across onStop.
     */
    public void resetHeroId() {
        myHeroId = 0;
    }

    public Membership getMembership() {
        return membership;
    }

    /**
     * Updates the hero text on every call. The banner reload, licence flag and delayed tooltip
     * events wait until all three loads are done. The login type is compared with string resource
     * ids, as UserModel.getLoginType returns them.
     */
    protected void checkLoadComplete() {
        updateMyHeroText();
        if (homeLoaded && gameLoaded && generalsLoaded) {
            loadPitariHeader();
            loadFooterBanners();
            FragmentActivity context = getActivity();
            int loginType = UserModel.getInstance().getLoginType(context);
            if (loginType == R.string.UserLoginTypeGoogle || loginType == R.string.UserLoginTypeRakuten) {
                AppHelper.getInstance().setLicenceAgreed(getContext(), true);
                if (loginRefreshPending) {
                    loginRefreshPending = false;
                }
            }

            CoKt.launchDelayed(this::refreshTooltips, 10000, true);
        }
        // Each call cancels the pending timer and starts a new one, so showGameView runs 1.5
        // seconds after the last call. For example, calls at 0 ms and 1000 ms produce a single run
        // at 2500 ms.
        try {
            if (timer != null) timer.cancel();
            TimerTask task = new TimerTask() {
                public void run() {
                    hideTitleIfEmpty();
                }
            };
            timer = new Timer();
            long delay = 1500L;
            timer.schedule(task, delay);
        } catch (Exception e) {
        }
    }

    /**
     * Handles message 1 from timeoutTask. A standings page that has not reached 100 percent
     * progress is hidden, while one that finished stays.
     */
    private class TimeoutHandler extends Handler {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (standingView != null && standingView.getWebViewLoadProgress() < 100) {
                    standingView.setVisibility(View.GONE);
                }
                if (scoreBoard != null) scoreBoard.hideIndicatorIfEmpty();
            }
        }
    }

    /**
     * Logs two fixed in-app messaging events, then one for each non-empty name in
     * customEventNames. Exceptions are caught and logged through EventTracker.
     */
    private void sendTooltipEvents() {
        try {
            InAppMessaging.instance().logEvent(
                    new CustomEvent("tip_egoods")
            );
            InAppMessaging.instance().logEvent(
                    new CustomEvent("tip_header_mytickets")
            );
            if (customEventNames == null || customEventNames.size() == 0) return;
            for (String name : customEventNames) {
                if (name != null && !name.isEmpty()) {
                    InAppMessaging.instance().logEvent(
                            new CustomEvent(name));
                }
            }
        } catch (Exception e) {
            EventTracker.getInstance().logScreen("575 Tooltip, Exceptions occurred");
            e.printStackTrace();
        }
    }

}
