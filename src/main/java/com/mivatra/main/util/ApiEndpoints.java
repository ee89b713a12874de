/*
 * Builds every server URL by appending a fixed path to the api_base_url string resource, which is
 * read through the application context on each call. Ids, keys and scopes come from other string
 * resources in the same way. No value is kept between calls except the clientId field, which
 * getClientId rewrites. Before the app context exists, every resource reads as "", which leaves
 * URLs as bare paths and host lookups as null. The social links and the YouTube pattern are fixed
 * constants that do not depend on the base URL.
 */
package com.mivatra.main.util;

import android.content.Context;

import com.mivatra.MivaTraApplication;
import com.mivatra.R;

/**
 * Where the app's servers are. The base URL and the ids are settings (string resources), so that
 * every endpoint below follows them.
 */
public class ApiEndpoints {
    /**
     * A compile-time constant, so any branch on it is fixed when the app is built.
     */
    public static final boolean STAGING = false;
    /**
     * Fixed roots of outside services; they do not follow api_base_url.
     */
    public static final String TWITTER_URL = "https://twitter.com/";
    public static final String INSTAGRAM_URL = "https://www.instagram.com/";
    public static final String YOUTUBE_URL = "https://www.youtube.com/";
    public static final String VIBER_URL = "viber://";
    /**
     * Filled with String.format, whose %s takes the video id after v=.
     */
    public static final String YOUTUBE_URL_PLACEHOLDER = "https://www.youtube.com/watch?v=%s";
    /** Read as a property from Kotlin; set once the app context exists. */
    public static String clientId = "";

    /**
     * Reads the resource on every call, so nothing here is cached. It returns "" while the
     * application context is null, for example before the application has set it up.
     */
    private static String string(int resId) {
        Context context = MivaTraApplication.getAppContext();
        return context == null ? "" : context.getString(resId);
    }

    /**
     * Joins with no separator, so the base URL resource must end in '/' for a path such as
     * "engine/token" to land under it. With no context, the result is the bare path itself.
     */
    private static String url(String path) {
        return string(R.string.api_base_url) + path;
    }

    /**
     * Re-reads the resource each time and stores it in clientId. The field therefore holds the id
     * only after this method, or getAuthEndpoint, has run at least once.
     */
    public static String getClientId() {
        clientId = string(R.string.api_client_id);
        return clientId;
    }

    public static String getClientSecret() {
        return string(R.string.api_client_secret);
    }

    /**
     * Reads the same resource as getClientSecret.
     */
    public static String getSecretKey() {
        return string(R.string.api_client_secret);
    }

    public static String getXFmspAccessKey() {
        return string(R.string.api_access_key);
    }

    public static String getAppId() {
        return string(R.string.api_app_id);
    }

    /**
     * Reads the same resource as getAppId.
     */
    public static String getTicketAppId() {
        return string(R.string.api_app_id);
    }

    public static String getTicketStarAppName() {
        return string(R.string.app_name);
    }

    /**
     * Returned exactly as the resource holds it, so any separator between scopes is whatever that
     * text contains.
     */
    public static String getOAuthScopes() {
        return string(R.string.api_oauth_scopes);
    }

    /** The guest token's grant (GuestUserData sends no user). */
    public static String getGrantType() {
        return "client_credentials";
    }

    /**
     * A fixed id, so every notification posted with it goes to the same channel.
     */
    public static String getNotificationChannelId() {
        return "push_notification";
    }

    /**
     * Host part of the base URL. It is null when the resource reads as "", because parsing ""
     * yields no host.
     */
    public static String getCookieDomain() {
        return android.net.Uri.parse(url("")).getHost();
    }

    /**
     * Gives the same host as getCookieDomain.
     */
    public static String getMochaHost() {
        return android.net.Uri.parse(url("")).getHost();
    }

    /**
     * getGatewayFormattedUrl, getAppBaseUrl, getGatewayRootUrl, getGatewayApiUrl and
     * getAssetsHostUrl all return url("") and so the same base URL; only their names differ.
     */
    public static String getGatewayFormattedUrl() {
        return url("");
    }

    /**
     * A count of "3" gives assets/reward/3.png, or assets/reward/3_completed.png when completed is
     * true.
     */
    public static String getRewardImageUrl(String count, boolean completed) {
        return url("assets/reward/" + count + (completed ? "_completed" : "") + ".png");
    }

    public static String getAppBaseUrl() {
        return url("");
    }

    /** True for a page of the app's own server: the base URL's scheme and host. */
    public static boolean isAppPageUrl(String pageUrl) {
        return isSameSite(url(""), pageUrl);
    }

    /** True when url has the scheme and host of siteUrl; a null url has neither. */
    public static boolean isSameSite(String siteUrl, String url) {
        // A null url is parsed as "", which has no host, so the host comparison below returns
        // false for it.
        android.net.Uri site = android.net.Uri.parse(siteUrl), page = android.net.Uri.parse(url == null ? "" : url);
        // Host and scheme are compared ignoring case, so a host in upper case still matches. A
        // siteUrl without a host always gives false.
        return site.getHost() != null && site.getHost().equalsIgnoreCase(page.getHost())
                && site.getScheme().equalsIgnoreCase(page.getScheme());
    }

    public static String getTokenUrl() {
        return url("engine/token");
    }

    public static String getLoginUrl() {
        return url("login");
    }

    public static String getMemberLoginUrl() {
        return url("member/login");
    }

    public static String getFanclubLoginPostUrl() {
        return url("fanclub/login");
    }

    public static String getUserInfoSafeUrl() {
        return url("member/userinfo");
    }

    public static String getMemberNameUrl() {
        return url("engine/api/MemberInformation/GetName/20120425");
    }

    public static String getMemberPointUrl() {
        return url("member/point");
    }

    public static String getSnsUrl() {
        return url("config/sns.json");
    }

    /** The post's page on each service, from the id that the SNS list gives. */
    public static String getFacebookUrl(String id) {
        // Not based on the API base URL; the id is appended as given.
        return "https://www.facebook.com/" + id;
    }

    /**
     * Joins TWITTER_URL, "i/web/status/" and the id into a post's status page.
     */
    public static String getTwitterUrl(String id) {
        return TWITTER_URL + "i/web/status/" + id;
    }

    public static String getLegacyTodayUrl() {
        return url("config/today_legacy.json");
    }

    public static String getTeamTopicsUrl() {
        return url("config/team_topics.json");
    }

    public static String getAssetsBaseUrl() {
        return url("assets/");
    }

    public static String getTopicsUrl() {
        return url("config/topics.json");
    }

    public static String getForceUpdateJsonUrl() {
        return url("config/force_update.json");
    }

    public static String getMoviesUrl() {
        return url("config/movies.json");
    }

    public static String getContentsCompositionUrl() {
        return url("config/contents_composition.json");
    }

    public static String getGamesUrl() {
        return url("config/games.json");
    }

    public static String getScheduleConfigUrl() {
        return url("config/schedule.json");
    }

    public static String getTicketConfirmUrl() {
        return url("ticket/confirm");
    }

    public static String getPaperETicketUrl() {
        return url("ticket/paper");
    }

    public static String getEventJsonUrl() {
        return url("config/event.json");
    }

    public static String getFarmGameJsonUrl() {
        return url("config/farm_game.json");
    }

    public static String getGameJsonUrl() {
        return url("config/game.json");
    }

    public static String getTicketListUrl() {
        return url("ticket/list");
    }

    public static String getTicketDetailsUrl() {
        return url("ticket/details");
    }

    public static String getTransferHistoryDetailUrl() {
        return url("ticket/transfer/history");
    }

    public static String getSessionLoginUrl() {
        return url("ticket/login");
    }

    public static String getLogoutUrl() {
        return url("ticket/logout");
    }

    public static String getTicketRejectUrl() {
        return url("ticket/reject");
    }

    public static String getTicketResaleUrl() {
        return url("ticket/resale");
    }

    public static String getRevokeUrl() {
        return url("ticket/revoke");
    }

    public static String getTransferUrl() {
        return url("ticket/transfer");
    }

    public static String getBannerJsonUrl() {
        return url("config/banner.json");
    }

    public static String getCouponListUrl() {
        return url("web/coupon-list");
    }

    public static String getMembersCardUrl() {
        return url("web/members-card");
    }

    public static String getInformationDisplayUrl() {
        return url("web/information");
    }

    public static String getMyHeroChangeUrl() {
        return url("web/myhero");
    }

    public static String getAttendanceHistoryUrl() {
        return url("web/attendance");
    }

    public static String getEventEntryListUrl() {
        return url("web/event-entries");
    }

    public static String getSiteBaseUrl() {
        return url("web/");
    }

    public static String getGatewayRootUrl() {
        return url("");
    }

    public static String getGatewayApiUrl() {
        return url("");
    }

    /**
     * Same value as getAssetsBaseUrl.
     */
    public static String getAssetsUrl() {
        return url("assets/");
    }

    public static String getAssetsHostUrl() {
        return url("");
    }

    public static String getStandingsUrl() {
        return url("config/standings.json");
    }

    public static String getRadioUrl() {
        return url("radio/playlist.m3u8");
    }

    public static String getTodayUrl() {
        return url("config/today.json");
    }

    public static String getTemporalMessageUrl() {
        return url("config/temporal_message.json");
    }

    public static String getRanksUrl() {
        return url("config/ranks.json");
    }

    public static String getTikTokVideosUrl() {
        return url("config/tiktok.json");
    }

    public static String getYouTubeChannelItemsUrl() {
        return url("config/youtube.json");
    }

    public static String getOrderReviewUrl() {
        return url("web/order-review");
    }

    public static String getMyHeroBackgroundUrl() {
        return url("assets/myhero/background.png");
    }

    public static String getCompletedRewardImageUrl() {
        return url("assets/reward/completed.png");
    }

    public static String getModalImageUrl() {
        return url("assets/modal.png");
    }

    /**
     * Arguments in these builders are appended as given, with no URL encoding. A value containing
     * '/' or '?' therefore changes the path or starts a query.
     */
    public static String getScheduleEventsUrl(String date) {
        return url("config/schedule_events/" + date + ".json");
    }

    public static String getScheduleBannerUrl(String scheduleId) {
        return url("config/schedule_banner/" + scheduleId + ".json");
    }

    public static String getPlayerDetailUrl(String playerId) {
        return url("web/players/" + playerId);
    }

    public static String getPlayerImageUrl(String imageKey) {
        return url("assets/players/" + imageKey + ".png");
    }

    public static String getGameOverviewUrl(String gameId) {
        return url("web/games/" + gameId);
    }

    /**
     * The slider, promise, commentary and players configs share this pattern:
     * config/<kind>/<groupId>.json.
     */
    public static String getSliderUrl(String groupId) {
        return url("config/slider/" + groupId + ".json");
    }

    public static String getGamePromiseUrl(String groupId) {
        return url("config/promise/" + groupId + ".json");
    }

    public static String getGameCommentaryUrl(String groupId) {
        return url("config/commentary/" + groupId + ".json");
    }

    public static String getInsertedPlayersUrl(String groupId) {
        return url("config/players/" + groupId + ".json");
    }

    public static String getTicketImageUrl(String date) {
        return url("assets/tickets/" + date + ".png");
    }

    public static String getMyHeroImageUrl(String uniformNumber) {
        return url("assets/myhero/" + uniformNumber + ".png");
    }

    public static String getSchedule2021Url(String gameId) {
        return url("web/schedule/" + gameId);
    }

    public static String getCourseImageUrl(String courseId) {
        return url("assets/course/" + courseId + ".png");
    }

    /** The key the app's auth provider is registered under (LoginHelper.authRequest). */
    public static String getAuthEndpoint() {
        // Returns the client id and, through getClientId, refreshes the clientId field as a side
        // effect.
        return getClientId();
    }

    public static String getMembershipApiUrl() {
        return url("eaglesapp/fanclub/v1/memberships");
    }

    /**
     * Bonus images share one folder and are told apart by the egoods_, next_ and earned_ prefixes
     * before the stage id. For example, stage "2" gives assets/bonus/egoods_2.png.
     */
    public static String getEGoodsBonusImageUrl(String stageId) {
        return url("assets/bonus/egoods_" + stageId + ".png");
    }

    public static String getNextBonusImageUrl(String stageId) {
        return url("assets/bonus/next_" + stageId + ".png");
    }

    public static String getEarnedBonusImageUrl(String stageId) {
        return url("assets/bonus/earned_" + stageId + ".png");
    }

    public static String getStageMemberLinkUrl() {
        return url("web/stage-member");
    }

    public static String getFanclubLinkUrl() {
        return url("web/fanclub");
    }

    public static String getCourseBadgeUrl(String courseId) {
        // A courseId of "7" gives assets/badge/course_7.png.
        return url("assets/badge/course_" + courseId + ".png");
    }

    public static String getStageBadgeUrl() {
        return url("assets/badge/stage.png");
    }

    /** Prefix of the menu icons, named <menu id>.png. */
    public static String getIconImagePath() {
        // Already ends in '/', so callers append the file name directly.
        return url("assets/icons/");
    }

    public static String getSsoFanclubUrl() {
        return url("web/fanclub-sso");
    }

    public static String getGameStatusAreaUrl(String gameId) {
        // gameId becomes the last path segment, with no trailing slash.
        return url("web/game-status/" + gameId);
    }
}
