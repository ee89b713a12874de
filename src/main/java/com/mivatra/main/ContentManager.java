/*
 * Maps a content ID, which is a string resource ID, to where that content opens: a Fragment class,
 * an Activity class, a web URL or an installed external app. Every lookup reads resources through
 * the static context set by setContext, and most methods return null while it is unset, so
 * setContext must run before the first lookup. createFragment builds on getFragmentClass, which
 * falls back on getWebUrl for IDs it does not list. getExternalUrl uses getTitle to find an app
 * package, checks whether that package is installed, and then either starts an Intent itself or
 * returns a URL for the caller to open.
 */
package com.mivatra.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.mivatra.main.content.config.ConfigAboutAppFragment;
import com.mivatra.main.content.config.ConfigFragment;
import com.mivatra.main.content.config.ConfigLicenceFragment;
import com.mivatra.main.content.config.ConfigPushFragment;
import com.mivatra.main.content.config.MoreFragment;
import com.mivatra.main.content.schedule.ScheduleFragment;
import com.mivatra.main.content.stadium.StadiumFragment;
import com.mivatra.main.content.top.TopFragment;
import com.mivatra.main.display.AgreementFragment;
import com.mivatra.main.display.WebViewBrowserFragment;
import com.mivatra.main.display.WebViewZoomableFragment;
import com.mivatra.main.util.CalendarWrapper;
import com.mivatra.main.util.ApiEndpoints;
import com.mivatra.main.util.LogUtil;

import jp.co.cyterix.movieplayer.webmov.bitm.LivePlayerActivity;

/**
 * コンテンツIDから表示先(Fragment、Activity、外部アプリ、URL)を解決する
 */
public class ContentManager {
    /**
     * Shared by every static lookup in this class and holds whatever Context was last passed to
     * setContext; null means unset, and the getters that check it then return null instead of
     * resolving anything.
     */
    protected static Context context = null;

    /**
     * Appends the current date string from CalendarWrapper as query parameter p, so a URL such as
     * .../event becomes .../event?p=<date>. A '?' is always inserted, so the input should carry no
     * query of its own.
     */
    protected static String appendPageParam(String url) {
        CalendarWrapper calendar = new CalendarWrapper();
        String pageParam = calendar.getDateString();
        String additionalUrl = url + "?p=" + pageParam;

        return additionalUrl;
    }

    /**
     * Instantiates the class from getFragmentClass through its no-argument constructor. Returns
     * null when no class is mapped, which includes the case where context is unset, or when
     * reflection throws, in which case only the stack trace is printed.
     */
    public static Fragment createFragment(int id) {
        Class<?> cls = getFragmentClass(id);
        Fragment fragment = null;
        try {
            if (cls != null) {
                fragment = (Fragment) cls.newInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragment;
    }

    /**
     * Only main_content_broadcast maps to an Activity; every other ID, and any ID while context is
     * null, yields null.
     */
    public static Class getActivityClass(int id) {
        if (context == null) {
            return null;
        }
        switch (id) {
            case R.string.main_content_broadcast:
                return LivePlayerActivity.class;
        }
        return null;
    }

    /**
     * Despite its name, returns the package name of the external app tied to the ID, read from the
     * matching *_package string, or null for IDs without an app. It reads context without a null
     * check, so context must already be set when it is called.
     */
    public static String getTitle(int id) {
        switch (id) {
            case R.string.main_url_content_bbc:
                return context.getString(R.string.external_app_139_package);
            case R.string.main_url_rakuten_edy:
                return context.getString(R.string.content_r_edy_package);
            case R.string.main_url_rakuten_pay:
                return context.getString(R.string.content_r_pay_package);
            case R.string.external_app_15c:
                return context.getString(R.string.external_app_15c_package);
            case R.string.external_app_15d:
                return context.getString(R.string.external_app_15d_package);
            case R.string.external_app_15e:
                return context.getString(R.string.external_app_15e_package);
            case R.string.external_app_15f:
                return context.getString(R.string.external_app_15f_package);
            case R.string.external_app_160:
                return context.getString(R.string.external_app_160_package);
            case R.string.main_url_sns_viber:
                return context.getString(R.string.external_app_viber_ticket_pass_package);
            case R.string.main_url_sns_viber_game:
                return context.getString(R.string.external_app_viber_help_package);
            case R.string.external_app_163:
                return context.getString(R.string.external_app_163_package);
            default:
                return null;
        }
    }

    public static String getExternalUrl(int id) {
        LogUtil.logError("DEBUG\u00a0ContentManager", "getExternalUrl()");
        if (context == null) {
            return null;
        }
        // A non-null package name marks the ID as an external app, and only those IDs go through
        // the installed-or-not check below.
        String appPackageName = getTitle(id);
        if (appPackageName != null) {
            try {
                // Used only as a probe: the result is discarded, and a NameNotFoundException is
                // what signals that the package is absent.
                context.getPackageManager().getApplicationInfo(appPackageName, PackageManager.GET_META_DATA);

            } catch (PackageManager.NameNotFoundException e) {
                // アプリが未インストールの場合はWebやストアへ誘導する
                if(id == R.string.main_url_sns_viber){
                    // Opens the invite link with ACTION_VIEW; unlike the wallet and Edy branches
                    // this one does not return here, so execution continues after the try block.
                    String url = "https://invite.viber.com/?g2=AQAJxdmOYefLbUkOnCWW%2Fm0XZc1fylkL8herePRaLuAhKxh2TcHJQ8HkvW5qu3no&lang=ja";
                    Intent viberTicketPass = new Intent(Intent.ACTION_VIEW);
                    viberTicketPass.setData(Uri.parse(url));
                    context.startActivity(viberTicketPass);
                }else if(id == R.string.main_url_sns_viber_game){
                    String url = "https://invite.viber.com/?g2=AQASG%2BpBcDE5UEkO8sdbQYgFvEuhttFKdoZ6pn14g1TdhUyoi7NWf7H9goYDj512";
                    Intent viberHelpSupport = new Intent(Intent.ACTION_VIEW);
                    viberHelpSupport.setData(Uri.parse(url));
                    context.startActivity(viberHelpSupport);
                }
                else if (id == R.string.main_url_rakuten_pay) {
                    // Returns null after starting the Intent, so the caller has no URL left to
                    // open.
                    String url = "https://short.example/wallet";
                    Intent coherentWallet = new Intent(Intent.ACTION_VIEW);
                    coherentWallet.setData(Uri.parse(url));
                    context.startActivity(coherentWallet);
                    return null;
                }
                else if (id == R.string.main_url_rakuten_edy) {
                    LogUtil.logError("DEBUG\u00a0ContentManager", " getExternalUrl() install REdy");
                    // Sends the user to the store listing instead of the app, then returns null so
                    // the caller does nothing further.
                    String url = "https://play.google.com/store/apps/details?id=jp.edy.edyapp"; // Edy app URL
                    Intent edyInstall = new Intent(Intent.ACTION_VIEW);
                    edyInstall.setData(Uri.parse(url));
                    context.startActivity(edyInstall);
                    return null;
                } else {
                    // Any other uninstalled app falls back to the ID's own string as the URL; for
                    // example, external_app_15c returns the text of R.string.external_app_15c.
                    return context.getString(id);
                }
            }
        }

        // Reached when the app is installed, when the ID has no package, or after the
        // not-installed branches that do not return. The first four IDs start their target
        // directly and end with null; the later ones return a store URL for the caller to open.
        if (id == R.string.main_url_sns_viber)
        {
            String url = "https://invite.viber.com/?g2=AQAJxdmOYefLbUkOnCWW%2Fm0XZc1fylkL8herePRaLuAhKxh2TcHJQ8HkvW5qu3no";
            Intent viberTicketPass = new Intent(Intent.ACTION_VIEW);
            viberTicketPass.setData(Uri.parse(url));
            context.startActivity(viberTicketPass);
        } else if (id == R.string.main_url_sns_viber_game)
        {
            String url = "https://invite.viber.com/?g2=AQASG%2BpBcDE5UEkO8sdbQYgFvEuhttFKdoZ6pn14g1TdhUyoi7NWf7H9goYDj512";
            Intent viberTicketPass = new Intent(Intent.ACTION_VIEW);
            viberTicketPass.setData(Uri.parse(url));
            context.startActivity(viberTicketPass);
        } else if (id == R.string.main_url_rakuten_pay)
        {
            // Starts the installed app through its launcher Intent; the method then returns null
            // at its end.
            Intent jumpIntent = context.getPackageManager().getLaunchIntentForPackage(context.getString(R.string.content_r_pay_package));
            context.startActivity(jumpIntent);

        } else if (id == R.string.main_url_rakuten_edy) {
            LogUtil.logError("DEBUG\u00a0ContentManager", " getExternalUrl() launch REdy");
            Intent jumpIntent = context.getPackageManager().getLaunchIntentForPackage(context.getString(R.string.content_r_edy_package));
            jumpIntent.setData(Uri.parse("edylink://apptop"));
            jumpIntent.setAction(Intent.ACTION_VIEW);
            context.startActivity(jumpIntent);
        } else if (id == R.string.content_app_store)
        {
            // From here on, IDs start nothing and only return a URL string that the caller has to
            // open.
            return context.getString(R.string.content_app_store_url);
        } else if (id == R.string.main_url_rakuten_pay)
        {
            return context.getString(R.string.content_r_pay_store_url);
        } else if (id == R.string.external_app_15c)
        {
            return context.getString(R.string.external_app_15c_store_url);
        } else if (id == R.string.external_app_15d)
        {
            return context.getString(R.string.external_app_15d_store_url);
        } else if (id == R.string.external_app_15e)
        {
            return context.getString(R.string.external_app_15e_store_url);
        } else if (id == R.string.external_app_15f)
        {
            return context.getString(R.string.external_app_15f_store_url);
        } else if (id == R.string.external_app_160)
        {
            return context.getString(R.string.external_app_160_store_url);
        } else if (id == R.string.main_url_sns_viber)
        {
            return context.getString(R.string.external_app_viber_ticket_pass_store_url);
        } else if (id == R.string.main_url_sns_viber_game)
        {
            return context.getString(R.string.external_app_viber_help_store_url);
        } else if (id == R.string.external_app_163)
        {
            return context.getString(R.string.external_app_163_store_url);
        } else if (id == R.string.external_app_164)
        {
            return context.getString(R.string.external_app_164_store_url);
        }
        // IDs not listed yield null, meaning there is no external destination for them.
        return null;
    }

    /**
     * Explicit mappings decide the Fragment first; an ID not in the switch still gets
     * WebViewZoomableFragment when getWebUrl has a URL for it, for example main_content_news.
     * Returns null when context is unset or when the ID has neither a mapping nor a URL.
     */
    public static Class getFragmentClass(int id) {
        if (context == null) {
            return null;
        }
        switch (id) {
            case R.string.content_tab_home:
                return TopFragment.class;
            case R.string.main_content_boat_race:
            case R.string.main_content_coupon_after:
            case R.string.main_content_gourmet:
            case R.string.main_content_map:
            case R.string.main_content_pocket_guide:
            case R.string.main_content_prospect:
            case R.string.content_11c:
            case R.string.content_122:
                return WebViewZoomableFragment.class;
            case R.string.content_config:
                return ConfigFragment.class;
            case R.string.id_nav_to_settings:
                return ConfigPushFragment.class;
            case R.string.content_config_about_app:
                return ConfigAboutAppFragment.class;
            case R.string.main_content_license:
                return ConfigLicenceFragment.class;
            case R.string.main_content_event_info:
            case R.string.main_content_radio:
            case R.string.content_radio_live:
            case R.string.content_116:
            case R.string.content_117:
            case R.string.content_web_modal:
                return WebViewBrowserFragment.class;
            case R.string.main_content_term:
                return AgreementFragment.class;
            case R.string.action_other:
                return MoreFragment.class;
            case R.string.content_schedule:
                return ScheduleFragment.class;
            case R.string.content_stadium:
                return StadiumFragment.class;
        }
        // Keep this after the switch so explicit mappings win. For example, R.string.main_content_event_info has a web
        // URL but still maps to WebViewBrowserFragment.
        if (getWebUrl(id) != null) {
            return WebViewZoomableFragment.class;
        }
        return null;
    }

    /**
     * Only content_app_store and content_0c6 have a subtitle; every other ID returns null, as does
     * any ID while context is unset.
     */
    public static String getSubtitle(int id) {
        if (context == null) {
            return null;
        }
        switch (id) {
            case R.string.content_app_store:
                return context.getString(R.string.content_app_store_subtitle);
            case R.string.content_0c6:
                return context.getString(R.string.content_0c6_subtitle);
            default:
                return null;
        }
    }

    /**
     * Most URLs come from string resources. main_content_radio and content_radio_live come from
     * ApiEndpoints, and main_content_event_info gets the date parameter from appendPageParam, so
     * its value changes with the date. A non-null result also makes getFragmentClass treat an
     * otherwise unmapped ID as web content.
     */
    public static String getWebUrl(int id) {
        if (context == null) {
            return null;
        }
        switch (id) {
            case R.string.main_content_boat_race:
                return context.getString(R.string.content_boat_race_url);
            case R.string.main_content_comic:
                return context.getString(R.string.content_0ca_url);
            case R.string.main_content_coupon_after:
                return context.getString(R.string.content_0d3_url);
            case R.string.main_content_coupon:
                return context.getString(R.string.content_coupon_list_url);
            case R.string.main_content_event_info:
                return appendPageParam(context.getString(R.string.content_event_url));
            case R.string.main_content_goods:
                return context.getString(R.string.content_tab_search_url);
            case R.string.main_content_gourmet:
                return context.getString(R.string.content_0d8_url);
            case R.string.main_content_map:
                return context.getString(R.string.content_0ec_url);
            case R.string.main_content_mobileorder:
                return context.getString(R.string.content_mobile_order_url);
            case R.string.main_content_news:
                return context.getString(R.string.content_0f0_url);
            case R.string.main_content_official_site:
                return context.getString(R.string.content_0f1_url);
            case R.string.main_content_photo:
                return context.getString(R.string.content_0f3_url);
            case R.string.main_content_pocket_guide:
                return context.getString(R.string.content_0f4_url);
            case R.string.main_content_prospect:
                return context.getString(R.string.content_0f5_url);
            case R.string.main_content_radio:
                return ApiEndpoints.getStandingsUrl();
            case R.string.content_10b:
                return context.getString(R.string.content_10b_url);
            case R.string.content_radio_live:
                return ApiEndpoints.getRadioUrl();
            case R.string.main_content_info:
                return context.getString(R.string.content_114_url);
            case R.string.content_115:
                return context.getString(R.string.content_115_url);
            case R.string.content_116:
                return context.getString(R.string.content_116_url);
            case R.string.content_117:
                return context.getString(R.string.content_117_url);
            case R.string.main_content_ticket:
                return context.getString(R.string.content_ticket_url);
            case R.string.content_web_modal:
            case R.string.content_modal:
                // content_web_modal and content_modal share this fixed literal URL rather than a
                // resource string.
                return "http://www.google.com/";
            case R.string.content_122:
                return context.getString(R.string.content_122_url);
            case R.string.main_content_weather:
                return context.getString(R.string.content_123_url);
        }
        return null;
    }

    /**
     * Must be called before any lookup; it replaces the Context shared by every method here,
     * including the ones that start Intents.
     */
    public static void setContext(Context c) {
        ContentManager.context = c;
    }
}
