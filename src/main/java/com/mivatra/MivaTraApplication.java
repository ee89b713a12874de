/*
 * Application subclass that prepares process-wide services at startup and keeps shared static
 * state that the rest of the app reads. onCreate first stores the application context. It then
 * initialises the repositories, user model, analytics, navigation, display, HTTP, discovery, emoji
 * and in-app messaging setup in a fixed order, registers a notification channel, and finally runs
 * a one-time cookie reset. Because it registers itself for activity lifecycle callbacks, it can
 * count started and stopped activities to answer whether the app is in the foreground. Most
 * remaining static fields are plain flags with getters and setters shared across screens.
 */
package com.mivatra;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.CookieManager;

import androidx.annotation.NonNull;
import androidx.emoji.bundled.BundledEmojiCompatConfig;
import androidx.emoji.text.EmojiCompat;
import androidx.multidex.MultiDex;

import com.mivatra.main.LoginTokenHolder;
import com.mivatra.main.model.user.UserModel;
import com.mivatra.main.net.Http;
import com.mivatra.main.navigation.NavigationState;
import com.mivatra.main.network.fanclub.FanClubRepository;
import com.mivatra.main.network.home.PollRepository;
import com.mivatra.main.network.mypage.MyPageRepository;
import com.mivatra.main.util.AnalyticsUtil;
import com.mivatra.main.util.ApiEndpoints;
import com.mivatra.main.util.AppHelper;
import com.mivatra.main.util.DisplayUtils;
import com.mivatra.main.util.EventTracker;
import com.valvilio.tech.mobile.inappmessaging.runtime.InAppMessaging;

import jp.co.valvilio.sdtd.discover.DiscoverManager;

import kotlin.Unit;

public class MivaTraApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Both counters only ever increase, so their difference is the number of activities currently
     * started.
     */
    private static int startedActivityCount, stoppedActivityCount;
    /**
     * Set in onCreate and not cleared anywhere here, so it is null only before onCreate runs;
     * isInitialized relies on that.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    public final static String[] menuNames = {"news", "event", "coupon", "goods", "webview"};
    public static boolean isGuestMode = false;
    public static String season = null;
    public static String fanclubSeason = null;
    public static int seasonYear = 0;
    public static boolean isInForeground = false;
    public static boolean isAppUpdated = false;
    public static boolean statusFlag = false;

    public static boolean isNetworkReady() {
        return isNetworkReady;
    }

    public static boolean isUserReady() {
        return isUserReady;
    }

    private static boolean isSessionReady;
    private static boolean isUserReady, isNetworkReady;
    private static String promotionAction;
    private static boolean isAnalyticsEnabled = false;
    private static boolean isAgreementAccepted;
    private static boolean isPortraitLocked, isContentOpened, isWebOpened, isDialogOpened;

    public static Context getAppContext() {
        return appContext;
    }

    public static String getPromotionAction() {
        return promotionAction;
    }

    public static boolean isSessionReady() {
        return isSessionReady;
    }

    public static boolean isAppInForeground() {
        // For example, three starts and two stops give 2 < 3, which is true; once every started
        // activity has stopped the counts are equal and the result is false.
        return stoppedActivityCount < startedActivityCount;
    }

    public static boolean isAnalyticsEnabled() {
        return isAnalyticsEnabled;
    }

    public static boolean isAgreementAccepted() {
        return isAgreementAccepted;
    }

    /** True once onCreate has set the application context. */
    public static boolean isInitialized() {
        return appContext != null;
    }

    /**
     * Error callback for the in-app messaging SDK: it logs the localized message and the cause
     * through EventTracker as a screen event, and returns null in place of Unit.
     */
    private static Unit logIamException(Exception exception) {
        EventTracker.getInstance().logScreen("RAKUTEN-IAM(Tooltip include) exception occurred, \nlocalizedMsg:" + exception.getLocalizedMessage() + "\nCause:" + exception.getCause());
        return null;
    }

    /**
     * Writes the saved cookie string back for the stadium URL after the cookie store has been
     * cleared; a null cookie, meaning none existed, writes nothing, and flush persists the store
     * right away.
     */
    private void setTicketCookie(String cookie, CookieManager cookieManager, Boolean mayBeSynced) {
        if (cookie != null) {
            cookieManager.setCookie(getString(R.string.e5_stadium_url), cookie);
            cookieManager.flush();

        }
    }

    public boolean isGuestMode() {
        return isGuestMode;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        startedActivityCount++;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        stoppedActivityCount++;
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first so that getAppContext and isInitialized already hold for every initialiser
        // that follows.
        appContext = getApplicationContext();

        // fanclub repository
        FanClubRepository.Companion.initialize(this);
        // mypage repository
        MyPageRepository.Companion.init(this);

        // From here on, every activity start and stop updates the counters used by
        // isAppInForeground.
        registerActivityLifecycleCallbacks(this);
        AnalyticsUtil.getInstance().setContext(getApplicationContext());
        NavigationState.getInstance().reset();
        DisplayUtils.init(this);
        // The readiness flags start false on each process start, and other code raises them
        // through the static setters.
        isSessionReady = false;
        isUserReady = false;
        isNetworkReady = false;
        UserModel.getInstance().init(this);

        PollRepository.Companion.init(this);

        InAppMessaging.Companion iamCompanion = com.valvilio.tech.mobile.inappmessaging.runtime.InAppMessaging.Companion;
        iamCompanion.setErrorCallback(MivaTraApplication::logIamException);

        try {
            // The subscription key and configuration URL come from manifest meta-data under these
            // two names; if the package info lookup fails, startup ends with a RuntimeException
            // after the event is logged.
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String subscriptionKey = info.metaData.getString("com.valvilio.tech.mobile.inappmessaging.subscriptionkey");
            String configurationUrl = info.metaData.getString("com.valvilio.tech.mobile.inappmessaging.configurl");

            // The user info provider is attached only when configure reports success.
            if (iamCompanion.configure(this, subscriptionKey, configurationUrl, true)) {
                com.valvilio.tech.mobile.inappmessaging.runtime.InAppMessaging.instance().setUserInfoProvider(LoginTokenHolder.getInstance());
            }

        } catch (PackageManager.NameNotFoundException e) {
            EventTracker.getInstance().logScreen("Initialize IAM exception occurred");
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        Http.getInstance().init();

        // app discovery: the list of this app, version and service, from the discover base URL
        DiscoverManager.initialize(this, getString(R.string.app_name), AppHelper.getInstance().getVersionName(this),
                getString(R.string.discover_service_id)).setBaseUrl(getString(R.string.discover_base_url));

        EmojiCompat.init(new BundledEmojiCompatConfig(this));

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel id comes from ApiEndpoints and the visible name is a Japanese label for push
        // notifications; public lock-screen visibility lets notification content show on the lock
        // screen.
        NotificationChannel channel = new NotificationChannel(ApiEndpoints.getNotificationChannelId(), "プッシュ通知", NotificationManager.IMPORTANCE_DEFAULT);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(channel);

        syncTicketCookies();
    }

    public void setGuestMode(boolean isGuestMode) {
        // Instance setter that writes the static flag, so every reader sees the change whichever
        // instance set it.
        MivaTraApplication.isGuestMode = isGuestMode;
    }

    public static void setNetworkReady(boolean isNetworkReady) {
        MivaTraApplication.isNetworkReady = isNetworkReady;
    }

    public static void setUserReady(boolean isUserReady) {
        MivaTraApplication.isUserReady = isUserReady;
    }

    public static void setPromotionAction(String action) {
        MivaTraApplication.promotionAction = action;
    }

    public static void setAnalyticsEnabled(boolean enabled) {
        MivaTraApplication.isAnalyticsEnabled = enabled;
    }

    public static void setSessionReady(boolean isSessionReady) {
        MivaTraApplication.isSessionReady = isSessionReady;
    }

    public static void setAgreementAccepted(boolean isAgreementAccepted) {
        MivaTraApplication.isAgreementAccepted = isAgreementAccepted;
    }

    public static void setPortraitLocked(boolean isPortraitLocked) {
        MivaTraApplication.isPortraitLocked = isPortraitLocked;
    }

    public static void setContentOpened(boolean isContentOpened) {
        MivaTraApplication.isContentOpened = isContentOpened;
    }

    public static void setWebOpened(boolean isWebOpened) {
        MivaTraApplication.isWebOpened = isWebOpened;
    }

    public static void setDialogOpened(boolean isDialogOpened) {
        MivaTraApplication.isDialogOpened = isDialogOpened;
    }

    /**
     * One-time reset: the "ticket_cookies_updated" flag in the "_main_" preferences is written
     * before any cookie work, so later launches return at once and the reset runs at most once per
     * app data. It reads the stadium URL's cookie, clears every cookie, and in the removal
     * callback restores only that one through setTicketCookie.
     */
    private void syncTicketCookies() {
        SharedPreferences sharedPreferences = getSharedPreferences("_main_", Context.MODE_PRIVATE);
        if (sharedPreferences.getBoolean("ticket_cookies_updated", false)) {
            return;
        }
        sharedPreferences.edit().putBoolean("ticket_cookies_updated", true).apply();

        // The stadium cookie is read before removeAllCookies, because after the clear it would be
        // gone.
        CookieManager cookieManager = CookieManager.getInstance();
        String ticketCookie = cookieManager.getCookie(getString(R.string.e5_stadium_url));
        cookieManager.removeAllCookies(mayBeSynced -> setTicketCookie(ticketCookie, cookieManager, mayBeSynced));
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here, before onCreate, so that classes kept in secondary dex files can load
        // during onCreate's setup.
        MultiDex.install(this);
    }
}
