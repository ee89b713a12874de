/*
 * Builds the stadium screen: a banner carousel at the top and tappable menu rows sorted into
 * prepare, spectate, match-ended and stadium-entry sections. onViewCreated takes event and menu
 * data from MenuModel's cache or, failing that, from a load whose listener is bindData. Banner
 * images download on background coroutines into the shared bitmaps array, and readyCount counts
 * finished downloads until it reaches expectedCount, when setupBanner builds the adapter. Menu
 * images load through Glide, and each row, with its section, becomes visible only once its image
 * arrives. Element IDs collected while building rows are sent as in-app messaging events after the
 * banner settles.
 */
package com.mivatra.main.content.stadium;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivatra.MivaTraApplication;
import com.mivatra.R;
import com.mivatra.databinding.FragmentStadiumBinding;
import com.mivatra.databinding.ViewStadiumItemBinding;
import com.mivatra.main.NewMainActivity;
import com.mivatra.main.content.stadium.pager.WatchingAdapter;
import com.mivatra.main.content.stadium.pager.WatchingDecoration;
import com.mivatra.main.content.stadium.pager.WatchingLayoutManager;
import com.mivatra.main.content.stadium.pager.WatchingRecyclerView;
import com.mivatra.main.model.menu.MenuData;
import com.mivatra.main.model.menu.MenuModel;
import com.mivatra.main.navigation.ContentNavigator;
import com.mivatra.main.util.EventTracker;
import com.mivatra.main.util.UiHelper;
import com.mivatra.main.util.PromotionDialogManager;
import com.mivatra.main.util.DisplayUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cj.coroutines.CoKt;
import com.valvilio.tech.mobile.inappmessaging.runtime.InAppMessaging;
import com.valvilio.tech.mobile.inappmessaging.runtime.data.models.appevents.CustomEvent;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class StadiumFragment extends Fragment {
    /**
     * Set in onCreateView; every view access below goes through it, so methods that use it need
     * the view to exist.
     */
    private FragmentStadiumBinding binding;
    /**
     * Fallback targets for showDefaultBanner when no event data exists; that method reads indices
     * 0 to 4, so the array must keep at least five entries.
     */
    private static final String[] bannerUrls = new String[] {
            "https://www.baseball-team.example/news/detail/202300257488.html",
            "https://www.baseball-team.example/special/2023/spring/",
            "https://www.baseball-team.example/special/2023/festival/",
            "https://www.baseball-team.example/special/2023/world-tour/",
            "https://www.baseball-team.example/special/fans/",
    };

    /**
     * Filled by bindBannerData with one name per banner item: the image URL's hashCode followed by
     * .jpg, so a URL hashing to 12345 gives 12345.jpg.
     */
    String[] imageNames;
    /**
     * The first onResume skips restarting the banner auto-scroll; every later resume restarts it
     * after onStop cancelled it.
     */
    private boolean firstResume = true;
    /**
     * Element IDs gathered by populateMenus, cleared at each rebuild and sent as in-app messaging
     * events by sendCustomEvents.
     */
    private List<String> eventNames = new ArrayList<>();
    /**
     * Counts banner downloads that have finished, whether they succeeded or failed; onImageLoaded
     * compares it with expectedCount.
     */
    private int readyCount = 0;
    /**
     * Shared with WatchingAdapter; slot i holds the decoded image for banner item i and stays null
     * when that download fails.
     */
    private final Bitmap[] bitmaps = new Bitmap[]{null, null, null, null, null};
    /**
     * Set by bindBannerData to the banner list size before any download starts.
     */
    private int expectedCount = 5;

    /**
     * Runs on a background coroutine started by bindBannerData and makes a blocking GET with a 1 s
     * connect timeout and a 1.5 s read timeout. Only an HTTP 200 response is decoded into
     * bitmaps[i]; other statuses and any exception leave the slot untouched. The finally block
     * calls onImageLoaded on every path, so each started download counts toward readyCount and the
     * banner does not wait on a failed one.
     */
    private void downloadImage(int i, String url, List<MenuData.Menu> list) {
        HttpURLConnection connection = null;
        InputStream input = null;
        try {
            Bitmap myBitmap;
            EventTracker.getInstance().logScreen("begin download the image: " + url);
            java.net.URL imageURL = new URL(url);
            connection = (HttpURLConnection) imageURL
                    .openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(1000);
            connection.setReadTimeout(1500);
            int statusCode = connection.getResponseCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                input = connection.getInputStream();
                // decodeStream returns null for data it cannot decode, which also leaves the slot
                // empty.
                myBitmap = BitmapFactory.decodeStream(input);
                bitmaps[i] = myBitmap;
            } else {
                EventTracker.getInstance().logEvent("source invalid: " + statusCode);
            }

        } catch (Exception e) {
            EventTracker.getInstance().logEvent("source invalid with exception.");
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            onImageLoaded(list);
        }
    }

    /**
     * Maps a menu elementID to a fixed view ID so rows can be found by ID; null or any string not
     * listed returns 0.
     */
    @IdRes
    private int getTipViewId(String tipId) {
        // A switch on a null String throws NullPointerException, hence this check first.
        if (tipId == null) {
            return 0;
        }

        switch (tipId) {
            case "tip_food":
                return R.id.tip_food;
            case "tip_cheer":
                return R.id.tip_cheer;
            case "tip_event":
                return R.id.tip_event;
            case "tip_guide":
                return R.id.tip_guide;
            case "tip_map":
                return R.id.tip_map;
            case "tip_tickets":
                return R.id.tip_tickets;
            case "tip_boatrace":
                return R.id.tip_boatrace;
            case "tip_memberscard":
                return R.id.tip_memberscard;
            case "tip_battery":
                return R.id.tip_battery;
            case "tip_upgrade":
                return R.id.tip_upgrade;
            case "tip_gamenews":
                return R.id.tip_gamenews;
            case "tip_rakutenpay":
                return R.id.tip_rakutenpay;
            case "tip_coupon":
                return R.id.tip_coupon;
            case "tip_memory":
                return R.id.tip_memory;
            case "tip_survey":
                return R.id.tip_survey;
        }
        return 0;
    }

    /**
     * Appends a divider view with a 2 dp top margin to each of the four section containers. It
     * runs after populateMenus has added the rows, so each divider sits below them; the four
     * blocks differ only in the target container.
     */
    private void addDividers() {
        View divider1 = new View(requireContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                final int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
                super.onMeasure(maxWidth, DisplayUtils.dpToPx(1.0F));
            }
        };

        ViewGroup.MarginLayoutParams _params = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        _params.setMargins(0, DisplayUtils.dpToPx(2.0F), 0, 0);

        divider1.setLayoutParams(_params);
        binding.prepareContainer.addView(divider1);

        View divider2 = new View(requireContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                final int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
                super.onMeasure(maxWidth, DisplayUtils.dpToPx(1.0F));
            }
        };
        ViewGroup.MarginLayoutParams _params2 = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        _params2.setMargins(0, DisplayUtils.dpToPx(2.0F), 0, 0);
        divider2.setLayoutParams(_params2);
        binding.stadiumEntryContainer.addView(divider2);

        View divider3 = new View(requireContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                final int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
                super.onMeasure(maxWidth, DisplayUtils.dpToPx(1.0F));
            }
        };
        ViewGroup.MarginLayoutParams _params3 = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        _params3.setMargins(0, DisplayUtils.dpToPx(2.0F), 0, 0);
        divider3.setLayoutParams(_params3);
        binding.spectateContainer.addView(divider3);

        View divider4 = new View(requireContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                final int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
                super.onMeasure(maxWidth, DisplayUtils.dpToPx(1.0F));
            }
        };
        ViewGroup.MarginLayoutParams _params4 = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        _params4.setMargins(0, DisplayUtils.dpToPx(2.0F), 0, 0);
        divider4.setLayoutParams(_params4);
        binding.matchEndedContainer.addView(divider4);
    }

    /**
     * Index i is the item's position in list and selects its slot in bitmaps.
     */
    private void downloadMenuImage(int i, MenuData.Menu menu, List list) {
        downloadImage(i, menu.getImageUrl(), list);
    }

    /**
     * Two selectors set flags before navigation. The boat-race one marks the user ready, which
     * onResume checks before showing the promotion dialog. The ticket-SSO one sets
     * ticketFlowPending on the host activity, which must be a NewMainActivity for the cast to
     * succeed. The selector, URL and title then go to ContentNavigator.
     */
    private void onMenuClick(MenuData.Menu menu, View handle) {
        EventTracker.getInstance().logClick(handle);
        if (Objects.equals(menu.selector, "didTapBoatRace:")) {
            MivaTraApplication.setUserReady(true);
        }

        if (Objects.equals(menu.selector, "didTapTicketSSO")) {
            ((NewMainActivity)getActivity()).ticketFlowPending = true;
        }

        EventTracker.getInstance().logEvent("menuClick: selector: " + menu.selector + " pageUrl: " + menu.page_url + "pageTitle: " + menu.page_title);
        ContentNavigator.getInstance().selectContent(
                requireActivity(),
                menu.selector,
                menu.page_url,
                menu.page_title
        );
    }

    /**
     * Called once all downloads have reported; passes the shared bitmaps array, so failed slots
     * reach the adapter as null.
     */
    private void showBanner(List list) {
        setupBanner(list, bitmaps);
    }

    /**
     * Sets the same user-ready flag as the boat-race menu, then opens the boat-race content by its
     * selector key and title string.
     */
    private void onSpectateClick(View ignored) {
        MivaTraApplication.setUserReady(true);
        ContentNavigator.getInstance().startContentWithTitle(
                requireActivity(), R.string.selector_key_boat_race,
                null, requireContext().getString(R.string.main_content_boat_race)
        );
    }

    /**
     * Opens the ticket-SSO content with an empty URL and a fixed title.
     */
    private void onStadiumEntryClick(View ignored) {
        ContentNavigator.getInstance().selectContent(
                requireActivity(),
                requireContext().getString(R.string.selector_key_ticket_sso),
                "",
                "チケットを表示"
        );
    }

    /**
     * Set to this in onResume; the delayed callbacks check it through UiHelper before touching the
     * UI.
     */
    Fragment currentFragment;


    /**
     * Runs 400 ms after onResume and shows the loading indicator, unless no fragment is recorded
     * yet or it is hidden; tryShowInAppMessage, setupBanner or onPause hides it again.
     */
    private void showInAppMessage() {
        if (currentFragment == null) {
            return;
        }

        if (currentFragment.isHidden()) {
            return;
        }
        UiHelper.getInstance().showLoading(requireActivity());
    }


    /**
     * Completion handler for MenuModel.loadData that ignores its result; the data arrives through
     * the bindData listener registered just before.
     */
    private static void onDataLoaded(JSONObject ignored) {
    }

    /**
     * Fires on every layout change of the banner list and is registered only for a five-item list;
     * it scrolls to position 2, the middle of five, the same position onDestroy resets
     * currentPosition to.
     */
    private void onBannerLayoutChanged(View ignored1, int ignored2, int ignored3, int ignored4, int ignored5, int ignored6, int ignored7, int ignored8, int ignored9) {
        binding.bannerRecyclerView.smoothScrollToPosition(2);
    }

    /**
     * Last step of the chain that starts when the banner settles: after the availability check it
     * hides the loading indicator and sends the gathered element IDs as events.
     */
    private void tryShowInAppMessage() {
        if (UiHelper.getInstance().isFragmentUnavailable(currentFragment)) {
            return;
        }

        UiHelper.getInstance().hideLoading();

        sendCustomEvents();
    }

    /**
     * Runs 200 ms after a page change and makes the banner visible, since onViewCreated hid it. It
     * then schedules tryShowInAppMessage 150 ms later, so events go out about 350 ms after the
     * page settled.
     */
    private void revealAndRetry() {
        if (UiHelper.getInstance().isFragmentUnavailable(currentFragment)) {
            return;
        }

        binding.bannerRecyclerView.setVisibility(View.VISIBLE);
        CoKt.launchDelayed(() -> tryShowInAppMessage(), 150, false);
    }

    /**
     * Position callback from the banner list: moves the page indicator, starts the delayed reveal
     * chain and clears the layout manager's static scrolling flag. Every call schedules the chain
     * again, so each page change leads to another round of events.
     */
    private void onBannerPositionChanged(int position) {
        binding.bannerIndicator.selectPage(position);
        CoKt.launchDelayed(() -> revealAndRetry(), 200, false);
        WatchingLayoutManager.isScrolling = false;
    }

    /**
     * Called by populateMenus only when MenuModel reports compositionFailed. It adds a fixed
     * boat-race row with a bundled image to the spectate area and shows that section at once,
     * because no download is awaited.
     */
    private void addSpectateItem() {
        ViewStadiumItemBinding item = ViewStadiumItemBinding.inflate(getLayoutInflater(), null, false);
        item.imageView.setImageResource(R.drawable.lists_stadium_game);
        item.getRoot().setOnClickListener(this::onSpectateClick);
        placeMenuItem(new MenuData.Menu().apply("spectate"), item);
        binding.spectateSection.setVisibility(View.VISIBLE);
    }

    /**
     * Stops at the first menu whose selector matches; an empty list gives false.
     */
    private boolean hasMenuSelector(MenuData menuData, String selector) {
        boolean hasMenuSelector = false;
        for (int i = 0; i < menuData.menuList.size(); i++) {
            if (menuData.menuList.get(i).selector.equals(selector)) {
                hasMenuSelector = true;
                break;
            }
        }
        return hasMenuSelector;
    }

    /**
     * Adds a fixed ticket row to the stadium-entry area and sets ticketFlowPending when the row is
     * built, not on tap. populateMenus calls it whenever the data lacks a ticket-SSO menu, so a
     * ticket entry is always present.
     */
    private void addStadiumEntryItem() {
        ViewStadiumItemBinding item = ViewStadiumItemBinding.inflate(getLayoutInflater(), null, false);
        item.imageView.setImageResource(R.drawable.lists_stadium_ticket);
        ((NewMainActivity) getActivity()).ticketFlowPending = true;
        item.getRoot().setOnClickListener(this::onStadiumEntryClick);
        placeMenuItem(new MenuData.Menu().apply("stadiumentry"), item);
        binding.stadiumEntrySection.setVisibility(View.VISIBLE);
    }

    /**
     * Logs one CustomEvent per non-empty name, and a duplicate name is sent once per occurrence; a
     * null or empty list sends nothing.
     */
    private void sendCustomEvents() {
        if (eventNames == null || eventNames.size() == 0) {
            return;
        }

        for (String name : eventNames) {
            if (name != null && !name.isEmpty()) {
                InAppMessaging.instance().logEvent(new CustomEvent(name));
            }
        }
    }

    /**
     * Used when no event data exists: builds web-view banner items from bannerUrls with empty
     * titles, skipping any item while the fragment has no context, so the list can hold fewer than
     * five. No downloads run on this path, so the bitmaps slots are passed as they stand.
     */
    private void showDefaultBanner() {
        List<MenuData.Menu> menuList = new LinkedList<>();
        for (int i = 0; i < 5; i++) {
            if (getContext() != null) {
                menuList.add(new MenuData.Menu().apply(
                    getContext().getString(R.string.selector_key_webview_a),
                    bannerUrls[i],
                    ""
                ));
            }
        }

        setupBanner(menuList, bitmaps);
    }

    /**
     * Creates a new layout manager and adapter on each call, returning early when UiHelper reports
     * the fragment unavailable. Taps and scroll state go through WatchingRecyclerView's static
     * fields. Only a five-item list gets the layout and position listeners that lead to the reveal
     * chain; any other size hides the loading indicator and sends the events at once. The list's
     * visibility is changed only by revealAndRetry.
     */
    private void setupBanner(List<MenuData.Menu> list, Bitmap[] bitmaps) {
        if (UiHelper.getInstance().isFragmentUnavailable(this)) {
            return;
        }
        EventTracker.getInstance().logEvent("true to inflate banner");

        WatchingLayoutManager layoutManager = new WatchingLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        WatchingAdapter watchingAdapter = new WatchingAdapter(
                bitmaps,
                list,
                new WatchingAdapter.OnItemClickListener() {
                    // A tap on another item scrolls it into place; a tap on the current item opens it.
                    @Override
                    public void onItemSelected(int pos, String selector, String url, String title) {
                        EventTracker.getInstance().logEvent("pos: " + pos + " staticPos: " + WatchingRecyclerView.currentPosition);
                        // Any tap cancels auto-scroll and marks the list as clicked;
                        // currentPosition is updated before scrolling so a second tap on the same
                        // item opens it.
                        WatchingRecyclerView.cancelAutoScroll();
                        WatchingRecyclerView.clicked = true;
                        if (WatchingRecyclerView.currentPosition != pos) {
                            WatchingRecyclerView.currentPosition = pos;
                            WatchingRecyclerView.autoScroll = false;
                            smoothScrollToClickedPosition(pos);
                        } else {
                            ContentNavigator.getInstance().selectContent(requireActivity(), selector, url, title);
                        }
                    }

                    public void smoothScrollToClickedPosition(int pos) {
                        EventTracker.getInstance().logEvent("preClick scroll pos: " + pos);
                        layoutManager.smoothScrollToPosition(binding.bannerRecyclerView, new RecyclerView.State(), pos);
                    }
                }
        );

        binding.bannerRecyclerView.setAdapter(watchingAdapter);
        binding.bannerRecyclerView.setLayoutManager(layoutManager);
        // With a cache of five, all banner item views can be kept off screen without rebinding.
        binding.bannerRecyclerView.setItemViewCacheSize(5);

        binding.bannerRecyclerView.addItemDecoration(new WatchingDecoration());

        // Five is the count this banner is built around; the reveal chain and
        // onBannerLayoutChanged's middle position 2 both rely on it.
        if (list.size() == 5) {
            binding.bannerRecyclerView.addOnLayoutChangeListener(this::onBannerLayoutChanged);
            binding.bannerRecyclerView.setPosCallback(this::onBannerPositionChanged);
        } else {
            UiHelper.getInstance().hideLoading();
            sendCustomEvents();
        }
    }

    /**
     * Treats null data or a null list as empty, which falls back to the default banner. Otherwise
     * it resets the counters and starts one background download per item, and the last one to
     * report shows the banner. For three items expectedCount is 3, and the banner is built on the
     * third report, in whatever order the downloads end.
     */
    private void bindBannerData(MenuData menuData) {
        List<MenuData.Menu> menuList = menuData != null && menuData.menuList != null
            ? menuData.menuList
            : Collections.emptyList();
        EventTracker.getInstance().logEvent("begin bind banner: size: " + menuList.size() + "list: " + menuList);
        imageNames = new String[menuList.size()];
        if (menuList.isEmpty()) {
            showDefaultBanner();
            return;
        }

        // Both counters are set before any download starts, so an early finishing download is
        // compared against the new total.
        expectedCount = menuList.size();
        readyCount = 0;

        for (int i = 0; i < menuList.size(); i++) {
            MenuData.Menu item = menuList.get(i);
            String imageUrl = item.getImageUrl();
            // Names come from String.hashCode, so equal URLs always get equal names and distinct
            // URLs can share one.
            String imageName = imageUrl.hashCode() + ".jpg";
            EventTracker.getInstance().logEvent("current imageName: " + imageName);
            imageNames[i] = imageName;
            // Effectively final copies so the lambda can capture them.
            int finalI = i;
            List _menuList = menuList;
            CoKt.launch(() -> downloadMenuImage(finalI, item, _menuList), true);
        }
    }

    /**
     * Sets each row to full width and 52 dp high and adds it to the container named by menu.area;
     * each row after a container's first gets a 4 dp top gap. An area outside the four cases
     * leaves the row unattached, and a null area throws in the switch.
     */
    private void placeMenuItem(MenuData.Menu menu, ViewStadiumItemBinding item) {
        LinearLayoutCompat.LayoutParams _params = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(52.0F));
        switch(menu.area) {
            case "prepare":
                if (binding.prepareContainer.getChildCount() > 0) {
                    _params.setMargins(0, DisplayUtils.dpToPx(4.0F), 0, 0);
                }
                item.getRoot().setLayoutParams(_params);
                binding.prepareContainer.addView(item.getRoot());
                break;

            case "spectate":
                if (binding.spectateContainer.getChildCount() > 0) {
                    _params.setMargins(0, DisplayUtils.dpToPx(4.0F), 0, 0);
                }
                item.getRoot().setLayoutParams(_params);
                binding.spectateContainer.addView(item.getRoot());
                break;

            case "matchended":
                if (binding.matchEndedContainer.getChildCount() > 0) {
                    _params.setMargins(0, DisplayUtils.dpToPx(4.0F), 0, 0);
                }
                item.getRoot().setLayoutParams(_params);
                binding.matchEndedContainer.addView(item.getRoot());
                break;
            case "stadiumentry":
                if (binding.stadiumEntryContainer.getChildCount() > 0) {
                    _params.setMargins(0, DisplayUtils.dpToPx(4.0F), 0, 0);
                }
                item.getRoot().setLayoutParams(_params);
                binding.stadiumEntryContainer.addView(item.getRoot());
        }
    }

    /**
     * Also registered as the MenuModel listener, so it can run after the view is gone; the
     * availability check guards that case.
     */
    private void bindData(MenuData eventData, MenuData menuData) {
        if (UiHelper.getInstance().isFragmentUnavailable(this)) {
            return;
        }

        bindBannerData(eventData);
        populateMenus(menuData);

    }

    /**
     * Rebuilds every section from scratch; clearing the containers and eventNames first keeps a
     * repeat call from duplicating rows or events. Each data row starts invisible and is shown by
     * its Glide listener together with its section, while a failed image sets the row to GONE.
     * Dividers are added last so they sit below the rows.
     */
    private void populateMenus(MenuData menuData) {
        clearContainers();
        eventNames.clear();
        if (MenuModel.getInstance().compositionFailed) {
            addSpectateItem();
        }
        // When menuData is set, its menuList is read without a null check.
        if (menuData == null || menuData.menuList.isEmpty()) {
            addStadiumEntryItem();
        } else {
            if (!hasMenuSelector(menuData, requireContext().getString(R.string.selector_key_ticket_sso))) {
                addStadiumEntryItem();
            }
            EventTracker.getInstance().logEvent("size: " + menuData.menuList.size());
            for (int i = 0; i < menuData.menuList.size(); i++) {
                MenuData.Menu menu = menuData.menuList.get(i);

                ViewStadiumItemBinding item = ViewStadiumItemBinding.inflate(getLayoutInflater(), null, false);

                // An unmatched element ID sets the row ID to 0.
                item.getRoot().setId(getTipViewId(menu.elementID));

                if (eventNames != null && menu.elementID != null && !menu.elementID.isEmpty()) {
                    eventNames.add(menu.elementID);
                }

                item.getRoot().setVisibility(View.INVISIBLE);

                // Both the memory cache and the disk cache are skipped, so each rebuild fetches
                // the image again.
                Glide.with(item.getRoot().getContext())
                        .load(menu.menu_image_url)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                EventTracker.getInstance().logEvent("menu load failed - handle: " + item + " view: " + (model instanceof View));
                                item.getRoot().setVisibility(View.GONE);
                                updateAreaVisibility(menu, false);
                                // Returning true tells Glide the failure is handled, so the
                                // target's own failure handling is not run.
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                item.getRoot().setVisibility(View.VISIBLE);
                                EventTracker.getInstance().logScreen("resource ready");
                                updateAreaVisibility(menu, true);
                                // Returning false lets Glide put the drawable into the image view
                                // as usual.
                                return false;
                            }
                        })
                        .into(item.imageView);

                item.getRoot().setOnClickListener(view -> onMenuClick(menu, view));
                placeMenuItem(menu, item);
            }
        }
        addDividers();
    }

    /**
     * Only reveals sections: a false show changes nothing, so a section is shown once any of its
     * rows loads and is never hidden here.
     */
    private void updateAreaVisibility(MenuData.Menu menu, boolean show) {
        switch (menu.area) {
            case "prepare":
                if (show) {
                    binding.prepareSection.setVisibility(View.VISIBLE);
                }
                break;

            case "spectate":
                if (show) {
                    binding.spectateSection.setVisibility(View.VISIBLE);
                }
                break;

            case "matchended":
                if (show) {
                    binding.matchEndedSection.setVisibility(View.VISIBLE);
                }
                break;
            case "stadiumentry":
                if (show) {
                    binding.stadiumEntrySection.setVisibility(View.VISIBLE);
                }
        }
    }

    /**
     * Synchronized because downloads on several background coroutines call it, and each increment
     * must be counted. Only the call that makes readyCount equal expectedCount launches
     * showBanner, for example the fifth of five.
     */
    private synchronized void onImageLoaded(List<MenuData.Menu> list) {
        readyCount++;
        EventTracker.getInstance().logEvent("checkReady: " + readyCount);
        if (readyCount == expectedCount) {
            CoKt.launch(() -> showBanner(list), false);
        }
    }

    private void clearContainers() {
        binding.prepareContainer.removeAllViews();
        binding.stadiumEntryContainer.removeAllViews();
        binding.spectateContainer.removeAllViews();
        binding.matchEndedContainer.removeAllViews();

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_stadium, container, false);

        return binding.getRoot();
    }

    /**
     * WatchingRecyclerView keeps its position and auto-scroll state in static fields shared across
     * instances, so they are reset here to position 2 and stopped.
     */
    @Override
    public void onDestroy() {
        WatchingRecyclerView.currentPosition = 2;
        WatchingRecyclerView.cancelAutoScroll();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * Hides any loading indicator from showInAppMessage so it does not stay up after the screen is
     * left.
     */
    @Override
    public void onPause() {
        super.onPause();
        UiHelper.getInstance().hideLoading();
    }

    /**
     * Records this fragment for the delayed callbacks, schedules the loading indicator 400 ms
     * later and shows the boat-race promotion dialog when the user-ready flag is set; any
     * exception from the dialog is rethrown as a RuntimeException.
     */
    @Override
    public void onResume() {
        super.onResume();
        currentFragment = this;
        CoKt.launchDelayed(() -> showInAppMessage(), 400, false);
        if (MivaTraApplication.isUserReady()) {
            NewMainActivity mainActivity = (NewMainActivity) getActivity();
            if (mainActivity != null) {
                try {
                    PromotionDialogManager.getInstance().show(mainActivity, PromotionDialogManager.boatRaceNaviAction);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }

        if (firstResume) {
            firstResume = false;
        } else {
            binding.bannerRecyclerView.startAutoScroll();
        }
    }

    /**
     * Stops the static auto-scroll; onResume restarts it on every resume after the first.
     */
    @Override
    public void onStop() {
        super.onStop();
        WatchingRecyclerView.cancelAutoScroll();
    }

    /**
     * Hides the banner until revealAndRetry shows it and clears leftover rows. It binds from
     * MenuModel's cache only when both the event data and the menu data are cached; otherwise it
     * registers bindData as the listener and starts a load.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventTracker.getInstance().logEvent("Stadium onViewCreated");
        binding.bannerRecyclerView.setVisibility(View.INVISIBLE);

        clearContainers();

        MenuModel menuModel = MenuModel.getInstance();
        MenuData eventData = menuModel.getDataCache(MenuModel.MenuType.STADIUM_EVENT);
        MenuData menuData = menuModel.getDataCache(MenuModel.MenuType.STADIUM_MENU);

        if (eventData != null && menuData != null) {
            EventTracker.getInstance().logError("Stadium load cache Data");
            bindData(eventData, menuData);
        } else {
            menuModel.setListener(this::bindData).loadData(
                    StadiumFragment::onDataLoaded
            );
        }
    }
}
