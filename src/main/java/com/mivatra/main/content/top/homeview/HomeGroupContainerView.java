/*
 * Builds one group of the home screen from a group config: loadGroupContent picks a loader by the
 * group's type string and fires an HTTP request through Http. Each loader's callback parses the
 * reply and adds one child view (slider, TikTok, YouTube, game card, players, banner, poll or
 * login image) into contentLayout. Titles go into titleView and descriptions into descriptionView,
 * coloured white only when darkMode is on and the app agreement is accepted. An empty
 * contentLayout makes onMeasure report zero size, so a group whose load fails or adds nothing
 * takes no space. After adding poll or slider content, a non-null sectionContainer is told to show
 * its title.
 */
package com.mivatra.main.content.top.homeview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.mivatra.MivaTraApplication;
import com.mivatra.R;
import com.mivatra.main.content.top.TopFragment;
import com.mivatra.main.content.top.homeadapter.SliderAdapter;
import com.mivatra.main.content.top.homeadapter.TikTokAdapter;
import com.mivatra.main.content.top.homeadapter.YouTubeAdapter;
import com.mivatra.main.content.top.homeentity.Poll;
import com.mivatra.main.content.top.view.PitariBannerView;
import com.mivatra.main.content.view.PollView;
import com.mivatra.main.model.banner.BannerResponse;
import com.mivatra.main.model.config.Home;
import com.mivatra.main.model.pitari.PitariModel;
import com.mivatra.main.navigation.ContentNavigator;
import com.mivatra.main.net.Http;
import com.mivatra.main.util.ApiEndpoints;
import com.mivatra.main.util.DisplayUtils;
import com.mivatra.main.util.LogUtil;
import com.mivatra.main.util.PromotionDialogManager;
import com.cj.coroutines.CoKt;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import feed.PlayerItem;
import feed.Playlist;
import feed.PlaylistSection;
import feed.VideoEntry;
import feed.YouTubeVideo;


import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.valvilio.sdtd.user.LoginManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Renders a single home sheet section group.
 * 홈 시트 섹션 그룹 하나를 렌더링한다.
 */
public class HomeGroupContainerView extends LinearLayout {

    /**
     * darkMode stays false with the one-argument constructor; it is read only when content is
     * added, so together with isAgreementAccepted() it decides white rather than black titles.
     */
    private TextView titleView;
    private TextView descriptionView;
    private FrameLayout contentLayout;
    private boolean darkMode;

    /**
     * Parent section, set from outside after construction; when non-null it is told to show its
     * title once poll or slider content arrives, and it is handed on to login-required views.
     */
    @Nullable
    public HomeSectionContainerView sectionContainer;

    public HomeGroupContainerView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * darkMode is set after inflation; initViews does not read it, so the order is harmless.
     */
    public HomeGroupContainerView(Context context, boolean darkMode) {
        super(context);
        initViews(context);
        this.darkMode = darkMode;
    }

    private void initViews(Context context) {
        inflate(context, R.layout.home_group_container_view, this);
        titleView = findViewById(R.id.title_text_view);
        descriptionView = findViewById(R.id.description_text_view);
        contentLayout = findViewById(R.id.home_group_content_layout);
    }

    /**
     * Color.parseColor throws IllegalArgumentException on a malformed string, which is not caught
     * here; the slider path relies on the catch in onSliderResponse.
     */
    public void setTitleAndColor(String title, String color) {
        titleView.setTextColor(Color.parseColor(color));
        setGroupTitle(title);
    }

    /**
     * Meaningful only after a measure pass; before that, or while the group is still empty, it is
     * 0.
     */
    public int getContainerMeasuredHeight() {
        return contentLayout.getMeasuredHeight();
    }

    /**
     * Adds poll content inside the group.
     * 그룹 내부에 투표 콘텐츠를 추가한다.
     * @param group group data / 그룹 데이터
     * @param poll poll data / 투표 데이터
     * @param emphasize flag forwarded to the poll view / 투표 뷰에 전달되는 플래그
     */
    public void addPollSection(Home.General.Group group, Poll poll, boolean emphasize) {
        // Without dark mode the title keeps the layout's own colour, because setGroupTitle does
        // not touch it.
        if (darkMode && MivaTraApplication.isAgreementAccepted()) {
            setTitleAndColor(poll.getTitle(), "#FFFFFF");
        } else {
            setGroupTitle(poll.getTitle());
        }

        // A null group still shows the poll, but without a description.
        if (group != null) setDescriptionText(group.getDescription(), null);
        PollView pollView = new PollView(getContext());
        pollView.setPoll(poll, emphasize);
        contentLayout.addView(pollView);

        try {
            if (sectionContainer != null) {
                sectionContainer.showTitle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addLoginRequiredSection(String title, String imageUrl, String redirect, boolean showDescription) {
        // An image URL that is null, empty or not a valid URL stops the method before any change,
        // so even the title is left unset.
        if (imageUrl == null || imageUrl.isEmpty() || !URLUtil.isValidUrl(imageUrl)) return;

        if (title == null) {
            titleView.setVisibility(GONE);
        } else if (title.isEmpty()) {
            titleView.setVisibility(GONE);
        } else {
            setGroupTitle(title);
        }

        HomeSectionGroupRequireLoginView loginView = new HomeSectionGroupRequireLoginView(getContext());
        loginView.bindImage(imageUrl, redirect);
        if (showDescription) {
            // The 8dp start margin is applied only when showDescription is true; otherwise the
            // view keeps default layout params.
            ViewGroup.MarginLayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMarginStart(DisplayUtils.dpToPx(8.0F));
            loginView.setLayoutParams(params);
        }
        contentLayout.addView(loginView);

        try {
            if (sectionContainer != null) loginView.sectionContainer = sectionContainer;
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Collapsing to 0x0 while contentLayout has no children hides groups whose asynchronous
        // load has not finished yet, or finished with nothing to show.
        if (contentLayout.getChildCount() <= 0) {
            setMeasuredDimension(0, 0);
        }
    }

    public void loadGroup(Home.General.Group group) {
        // A plain load sends no hero ids and no listener, so a my-hero slider sends no myHeroId.
        loadGroupContent(group, 0L, 0L, null);
    }

    public void loadGroupContent(Home.General.Group group, long selectedHeroId, long fallbackHeroId, TopFragment.FlagListener onContentLoadFinishListener) {
        if (group.getType() == null) return;
        // Only the exact lowercase names get a description at this point; slider also passes the
        // group's font colour, while tiktok and poll keep the default colour.
        if ("slider".equals(group.getType()) || "tiktok".equals(group.getType()) || "poll".equals(group.getType())) {
            if ("slider".equals(group.getType())) {
                setDescriptionText(group.getDescription(), group.getFontColor());
            } else if ("tiktok".equals(group.getType())) {
                setDescriptionText(group.getDescription(), null);
            } else if ("poll".equals(group.getType())) {
                setDescriptionText(group.getDescription(), null);
            }
        }

        if (group.getType().equalsIgnoreCase("slider")) {
            String url = ApiEndpoints.getSliderUrl(group.getGroupId());
            if (group.getGroupId().equalsIgnoreCase("playersurvey")) {
                LogUtil.logDebug("Some thing");
            }

            Map<String, String> params = new HashMap<>();
            // A selected hero id wins over the fallback. For example, selected 0 and fallback 42
            // send myHeroId=42; with both 0 the key is stored with a null value, which
            // onSliderResponse reads the same way as a missing key.
            if (group.isMyHero()) {
                if (selectedHeroId != 0L) {
                    params.put("myHeroId", String.valueOf(selectedHeroId));
                } else {
                    params.put("myHeroId", fallbackHeroId == 0 ? null : String.valueOf(fallbackHeroId));
                }
            }
            // A null or 0 limit sends no limit parameter.
            int limit = group.getLimit() != null ? group.getLimit() : 0;
            if (limit != 0) params.put("limit", String.valueOf(limit));
            // params is passed to both callbacks so they can tell whether a hero id was sent.
            Http.getInstance().init().get(url, params, response -> onSliderResponse(group, params, onContentLoadFinishListener, response), error -> onSliderError(group, params, onContentLoadFinishListener, error));
        }

        if (group.getType().equalsIgnoreCase("tiktok")) {
            String url = ApiEndpoints.getTikTokVideosUrl();
            int limit = group.getLimit() != null ? group.getLimit() : 0;
            Map<String, String> params = new HashMap<>();
            // With no limit the TikTok request gets a null map instead of an empty one.
            if (limit == 0) params = null;
            else params.put("limit", String.valueOf(limit));
            // Both failure handlers are empty, so a failed TikTok or YouTube request leaves the
            // group empty, and onMeasure then collapses it.
            Http.getInstance().init().get(url, params, this::parseTikTokResponse, HomeGroupContainerView::ignoreTikTokError);
        }

        if (group.getType().equalsIgnoreCase("youtube")) {
            String url = ApiEndpoints.getYouTubeChannelItemsUrl();
            Http.getInstance().init().get(url, null, this::parseYouTubeResponse, HomeGroupContainerView::ignoreYouTubeError);
        }

        // type is copied into an effectively final local so the lambda can pass it to
        // parseCardResponse, which turns it into the localized card header.
        if (group.getType().equalsIgnoreCase("promise") || group.getType().equalsIgnoreCase("commentary")) {
            String type = group.getType();
            String url = null;
            if (type.equalsIgnoreCase("promise")) {
                url = ApiEndpoints.getGamePromiseUrl(group.getGroupId());
            } else if (type.equalsIgnoreCase("commentary")) {
                url = ApiEndpoints.getGameCommentaryUrl(group.getGroupId());
            }
            if (url != null)
                Http.getInstance().init().get(url, null, response -> parseCardResponse(type, response), Throwable::printStackTrace);
        }

        // Groups of the general sections carry no game status, so they request the player list as
        // STARTING_MEMBER with no listener.
        if (group.getType().equalsIgnoreCase("players")) {
            // Groups of the general sections carry no game status; they show the player list.
            loadPlayers(group, null, "STARTING_MEMBER");
        }

        if (group.getType().equalsIgnoreCase("banner")) {
            // The area id is read before scheduling so the deferred lambda uses the value the
            // group had at call time.
            String groupPitariAreaId = group.getPitariAreaId();
            try {
                // banner content is loaded with a delay
                CoKt.launchDelayed(() -> {
                    loadBanner(groupPitariAreaId);
                }, 1500, false);
            } catch (Exception ex) {

            }
        }
    }

    private void onSliderResponse(Home.General.Group group, Map<String, String> params, final TopFragment.FlagListener onContentLoadFinishListener, Object byteResult) {
        try {
            if (group.getGroupId().equalsIgnoreCase("playersurvey")) {
                LogUtil.logDebug("Some thing");
            }
            // The whole reply is read as one PlaylistSection; a malformed body throws and lands in
            // the catch at the end, leaving the group empty.
            PlaylistSection entry = new Gson().fromJson(byteResult.toString(), PlaylistSection.class);
            String title = entry.getTitle();
            // The footer link counts only if it is non-null and a valid URL; addSliderSection then
            // appends it to the list as an extra item.
            boolean hasDetailLink = entry.getDetailLink() != null && URLUtil.isValidUrl(entry.getDetailLink());
            boolean isEmphasized = group.getEmphasize();
            String msgText = entry.getTitle();
            String selector = entry.getSelector();
            String detailLink = entry.getDetailLink();
            if (entry.getContents() != null && entry.getContents().size() > 0) {
                List<Playlist> contents = entry.getContents();
                // Fine-play groups, matched by either id substring, ignore the configured font
                // colour and get white or black titles; they also pass isReversed = true to
                // addSliderSection.
                if (group.getGroupId().contains("-fineplay") || group.getGroupId().contains("fine_play")) {
                    if (MivaTraApplication.isAgreementAccepted() && darkMode) {
                        addSliderSection(title, contents, "#FFFFFF", group.getBackgroundColor(), isEmphasized, true, hasDetailLink, msgText, detailLink, selector, group.getElementID());
                    } else {
                        addSliderSection(title, contents, "#000000", group.getBackgroundColor(), isEmphasized, true, hasDetailLink, msgText, detailLink, selector, group.getElementID());
                    }
                } else {
                    addSliderSection(title, contents, group.getFontColor(), group.getBackgroundColor(), isEmphasized, false, hasDetailLink, msgText, detailLink, selector, group.getElementID());
                }
            } else {
                // Empty contents with no hero id sent: show the group's default image as a
                // login-required view, falling back to null values when the group has no default,
                // so addLoginRequiredSection then adds nothing.
                if (params.get("myHeroId") == null) {
                    String imageUrl = group.getDefault() == null ? null : group.getDefault().getImageUrl();
                    String defaultSelector = group.getDefault() == null ? null : group.getDefault().getSelector();
                    setDescriptionText(group.getDescription(), group.getFontColor());

                    addLoginRequiredSection(null, imageUrl, defaultSelector, false);
                    // The finish flag is raised here only for a logged-in user.
                    if (LoginManager.getInstance().isLoggedIn()) {
                        if (onContentLoadFinishListener != null) {
                            onContentLoadFinishListener.onFlagChanged(true);
                        }
                    }
                } else {
                    // A hero id was sent but nothing came back: an empty slider is still built, so
                    // that a detail-link footer alone can show. For example, zero contents plus a
                    // valid link gives a list of size 1, and the RecyclerView is added.
                    List<Playlist> playlists = new ArrayList<>();
                    if (entry.getContents() != null && entry.getContents().size() > 0)
                        playlists.addAll(entry.getContents());
                    addSliderSection(title, playlists, group.getFontColor(), group.getBackgroundColor(), isEmphasized, false, hasDetailLink, msgText, detailLink, selector, group.getElementID());
                    if (onContentLoadFinishListener != null) {
                        onContentLoadFinishListener.onFlagChanged(true);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onSliderError(Home.General.Group group, Map<String, String> params, final TopFragment.FlagListener onContentLoadFinishListener, VolleyError error) {
        // Only my-hero groups sent without a hero id, for a logged-in user, get a fallback; any
        // other failure leaves the group empty.
        if (group.isMyHero() && params.get("myHeroId") == null && LoginManager.getInstance().isLoggedIn()) {
            String imageUrl = group.getDefault() == null ? null : group.getDefault().getImageUrl();
            String defaultSelector = group.getDefault() == null ? null : group.getDefault().getSelector();
            // The description is set even when the default image URL is invalid and no view is
            // added.
            addLoginRequiredSection(null, imageUrl, defaultSelector, false);
            setDescriptionText(group.getDescription(), group.getFontColor());
            if (onContentLoadFinishListener != null) {
                onContentLoadFinishListener.onFlagChanged(true);
            }
        }
    }

    public void setBackGroundColor(String backgroundColor) {
        // Colours the outer section_layout rather than this view; parseColor throws on a malformed
        // string.
        findViewById(R.id.section_layout).setBackgroundColor(Color.parseColor(backgroundColor));
    }

    public void setGroupContentLoadFinishListener(OnContentLoadFinishListener listener) {

    }

    /**
     * requestLayout is needed because new text can change the title's height; invalidate redraws
     * it.
     */
    public void setGroupTitle(String title) {
        this.titleView.setText(title);
        this.invalidate();
        this.requestLayout();
    }

    /**
     * Set the description text.
     * 설명 텍스트를 설정한다.
     */
    private void setDescriptionText(String description, String descriptionColor) {
        // A null or empty description hides the view; an unparseable colour is ignored and the
        // current text colour stays.
        if (description != null && description.length() > 0) {
            descriptionView.setVisibility(VISIBLE);
            descriptionView.setText(description);
            if (descriptionColor != null) {
                try {
                    descriptionView.setTextColor(Color.parseColor(descriptionColor));
                } catch (Exception e) {
                }
            }
        } else {
            descriptionView.setVisibility(GONE);
        }
    }

    private void addSliderSection(String title, List<Playlist> list, String fontColor, String backgroundColor, boolean isEmphasized, boolean isReversed, boolean hasDetailLink, String msgText, String detailLink, String selector, String elementId) {
        // With no font colour, only a reversed (fine-play) group in dark mode with the agreement
        // accepted gets a white title. The adapter's read-more colour then falls back to #8B0015
        // instead of the title colour.
        if (fontColor == null || fontColor.length() == 0) {
            if (MivaTraApplication.isAgreementAccepted() && isReversed && darkMode) {
                setTitleAndColor(title, "#FFFFFF");
            } else {
                setTitleAndColor(title, "#000000");
            }
            // default color handed to the adapter when the group defines none
            fontColor = "#8B0015";
        } else {
            setTitleAndColor(title, fontColor);
        }
        if (hasDetailLink) {
            // This mutates the caller's list: the footer entry is added as the last item, built
            // from the section title, link and selector.
            list.add(Playlist.create(msgText, detailLink, selector));
        }
        SliderAdapter adapter = new SliderAdapter(list, isEmphasized, null, elementId);
        adapter.setReadMoreColor(fontColor);
        adapter.setFooterEnabled(hasDetailLink);
        // isReversed, true only for fine-play groups, is passed as the adapter's signed-in flag.
        adapter.setSignedIn(isReversed);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // An empty background colour becomes #00FFFFFF, whose 00 alpha is fully transparent.
        if (backgroundColor == null || backgroundColor.length() == 0) {
            setBackGroundColor("#00FFFFFF");
        } else {
            setBackGroundColor(backgroundColor);
            // The extra 15dp top and 20dp bottom padding applies only to emphasized groups that
            // also have a background colour.
            if (isEmphasized)
                findViewById(R.id.section_layout).setPadding(0, DisplayUtils.dpToPx(15.0F), 0, DisplayUtils.dpToPx(20.0F));
        }

        // An empty list adds no RecyclerView and leaves the section title hidden, even though
        // title and background were already set.
        if (list.size() > 0) {
            contentLayout.addView(recyclerView);
            try {
                if (sectionContainer != null) {
                    sectionContainer.showTitle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void addTikTokSection(String title, List<VideoEntry> list) {
        setGroupTitle(title);
        TikTokAdapter adapter = new TikTokAdapter(list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Added unconditionally; parseTikTokResponse returns early on an empty array, so this list
        // has at least one entry.
        contentLayout.addView(recyclerView);
    }

    private void addYouTubeSection(String title, List<YouTubeVideo> list) {
        setGroupTitle(title);
        YouTubeAdapter adapter = new YouTubeAdapter(list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // As with TikTok, parseYouTubeResponse guarantees at least one video before this runs.
        contentLayout.addView(recyclerView);
    }

    private void addGameCard(String headerCard, String imageUrl, String description, String buttonUrl) {
        setTitleAndColor(headerCard, MivaTraApplication.isAgreementAccepted() && darkMode ? "#FFFFFF" : "#000000");
        HomeGameCardView gameCardView = new HomeGameCardView(getContext());
        gameCardView.loadCardFromUrl(imageUrl, description);
        // The button label depends on the header text: the club-cheers header gets its own label,
        // and any other header gets the coaches-commentary label.
        String buttonStr = headerCard.equalsIgnoreCase(getContext().getString(R.string.home_cheers_from_club)) ? getContext().getString(R.string.home_cheers_from_club_button) : getContext().getString(R.string.home_commentary_from_coaches_button);
        // The card is tappable only when the URL is non-empty and valid; otherwise it shows
        // without a click handler.
        if (buttonUrl != null && !buttonUrl.isEmpty() && URLUtil.isValidUrl(buttonUrl)) {
            gameCardView.setOnClickListener(view -> onWebButtonClick(buttonUrl, buttonStr, view));
        }
        contentLayout.addView(gameCardView);
    }

    public void loadPlayers(Home.General.Group group, OnPlayersLoadedListener onPlayersLoadedListener, String matchStatus) {
        // Calls for any type other than players do nothing.
        if (group.getType().equalsIgnoreCase("players")) {
            String url = ApiEndpoints.getInsertedPlayersUrl(group.getGroupId());
            // BEFORE_START shows the placeholder at once with null items and makes no request, so
            // the listener is never called in that case.
            if (matchStatus.equalsIgnoreCase("BEFORE_START")) {
                HomeGroupContainerView.this.addInsertedPlayersSection(getContext().getString(R.string.players_list_heading), null, matchStatus);
            } else {
                Http.getInstance().init().get(url, null, response -> parsePlayersResponse(matchStatus, onPlayersLoadedListener, response), Throwable::printStackTrace);
            }
        }
    }

    /**
     * items may be null only for BEFORE_START; IN_GAME and AFTER_END call isEmpty on it and need a
     * non-null list.
     */
    private void addInsertedPlayersSection(String title, List<PlayerItem> items, String matchStatus) {
        setTitleAndColor(title, MivaTraApplication.isAgreementAccepted() && darkMode ? "#FFFFFF" : "#000000");

        HomeInsertedPlayersView.Phase phase = HomeInsertedPlayersView.Phase.BEFORE;
        // BEFORE is the starting value, but every branch that reaches the view sets the phase
        // explicitly. CANCELED and unknown statuses return without adding a view, so the group
        // stays empty.
        switch (matchStatus) {
            case "BEFORE_START":
                phase = HomeInsertedPlayersView.Phase.BEFORE;
                break;
            case "PRE_ANNOUNCED_PITCHER":
                phase = HomeInsertedPlayersView.Phase.PRE_ANNOUNCED_STARTING_TO_ANNOUNCE;
                break;
            case "STARTING_MEMBER":
                phase = HomeInsertedPlayersView.Phase.STARTING_ANNOUNCED;
                break;
            case "IN_GAME":
                phase = HomeInsertedPlayersView.Phase.IN_GAME;
                // An empty list during or after the game hides this whole group view rather than
                // showing an empty player row.
                if (items.isEmpty()) {
                    hide();
                    return;
                }
                break;
            case "AFTER_END":
                phase = HomeInsertedPlayersView.Phase.AFTER_END;
                if (items.isEmpty()) {
                    hide();
                    return;
                }
                break;
            case "CANCELED":
                return;
            default:
                return;
        }

        HomeInsertedPlayersView playersContainerView = new HomeInsertedPlayersView(getContext());
        playersContainerView.showPhase(items, phase);
        contentLayout.addView(playersContainerView);
    }

    /**
     * Hides this container with GONE, so it leaves the layout entirely; the children already added
     * stay in place.
     */
    public void hide() {
        this.setVisibility(GONE);
    }

    private void parseTikTokResponse(Object byteResult) {
        try {
            String responseString = byteResult.toString();
            // The TikTok reply must be a top-level JSON array; anything else throws and is caught,
            // so no section is added.
            JSONArray videoArr = new JSONArray(responseString);
            if (videoArr.length() <= 0) return;
            List<VideoEntry> videoList = new ArrayList<>();
            for (int i = 0; i < videoArr.length(); i++) {
                JSONObject entry = videoArr.getJSONObject(i);
                videoList.add(new VideoEntry().parseJson(entry));
            }

            String title = getContext().getString(R.string.home_tiktok_title);
            addTikTokSection(title, videoList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseYouTubeResponse(Object byteResult) {
        try {
            String responseString = byteResult.toString();
            JSONObject obj = new JSONObject(responseString);
            // The reply must look like {"result":{"items":[...]}}; a missing key throws
            // JSONException and nothing is shown.
            JSONObject result = obj.getJSONObject("result");
            JSONArray videoArr = result.getJSONArray("items");

            if (videoArr.length() <= 0) return;
            List<YouTubeVideo> videoList = new ArrayList<>();
            for (int i = 0; i < videoArr.length(); i++) {
                JSONObject entry = videoArr.getJSONObject(i);
                videoList.add(new YouTubeVideo().parseJson(entry));
            }

            String title = getContext().getString(R.string.home_youtube_title);
            addYouTubeSection(title, videoList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseCardResponse(String headerText, Object byteResult) {
        try {
            String responseString = byteResult.toString();
            JSONObject obj = new JSONObject(responseString);

            // getString throws when any of the three keys is missing, so a partial reply adds no
            // card.
            String thumbnailImage = obj.getString("thumbnail_link");
            String linkUrl = obj.getString("detail_link");
            String description = obj.getString("description");

            // headerText is the group type string, mapped to a localized header; any other value
            // parses but adds nothing.
            if (headerText.equalsIgnoreCase("promise")) {
                String headerCard = getContext().getString(R.string.home_cheers_from_club);
                addGameCard(headerCard, thumbnailImage, description, linkUrl);
            } else if (headerText.equalsIgnoreCase("commentary")) {
                String headerCard = getContext().getString(R.string.home_commentary_from_coaches);
                addGameCard(headerCard, thumbnailImage, description, linkUrl);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parsePlayersResponse(String matchStatus, OnPlayersLoadedListener onPlayersLoadedListener, Object byteResult) {
        try {
            String responseString = byteResult.toString();
            Gson gson = new Gson();

            Type listType = new TypeToken<List<PlayerItem>>() {
            }.getType();

            // The body must be a JSON array of PlayerItem.
            List<PlayerItem> list = gson.fromJson(responseString, listType);

            String title = getContext().getString(R.string.players_list_heading);
            // The section is added, or the group hidden, before the listener receives the same
            // list.
            addInsertedPlayersSection(title, list, matchStatus);

            if (onPlayersLoadedListener != null) {
                onPlayersLoadedListener.onPlayersLoaded(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The promotion action is set before navigating, and is cleared when the agreement is not
     * accepted. getContext() must be an Activity.
     */
    private void onWebButtonClick(String url, String titleB, View v) {
        if (MivaTraApplication.isAgreementAccepted()) {
            MivaTraApplication.setPromotionAction(PromotionDialogManager.gameResultMoviesAction);
        } else {
            MivaTraApplication.setPromotionAction(null);
        }
        ContentNavigator.getInstance().selectContent((Activity) getContext(), "didTapWebButtonB:", url, titleB);
    }

    /**
     * Failures are dropped on purpose: the group keeps no children and onMeasure collapses it.
     */
    private static void ignoreTikTokError(VolleyError error) {
    }

    private static void ignoreYouTubeError(VolleyError error) {
    }

    public interface OnContentLoadFinishListener {
    }

    /**
     * Called after the players section is built from a network reply, with the same parsed list.
     */
    public interface OnPlayersLoadedListener {
        void onPlayersLoaded(List<PlayerItem> list);
    }

    private void loadBanner(String pitariAreaId) {
        // A null or empty area id, or an empty content string, adds nothing, so the group stays
        // collapsed.
        if (pitariAreaId != null && pitariAreaId.length() > 0) {
            try {
                String response = PitariModel.getInstance().getContent(pitariAreaId);
                if (response != null && response.length() > 0) {
                    try {
                        BannerResponse bannerResponse = new Gson().fromJson(response, BannerResponse.class);
                        // Only the banners returned by getValidBanners are shown.
                        PitariBannerView bannerView = new PitariBannerView(getContext(), bannerResponse.getValidBanners(), null);
                        contentLayout.addView(bannerView);
                        // A banner group hides its title and adds an 8dp end padding to this whole
                        // group view.
                        titleView.setVisibility(GONE);
                        setPadding(0, 0, DisplayUtils.dpToPx(8.0F), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
