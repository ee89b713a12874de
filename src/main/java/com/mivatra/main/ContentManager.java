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
     * Shared by every lookup and set through setContext. While it is null, most lookups return
     * null; getTitle does not check it.
     */
    protected static Context context = null;

    /**
     * The parameter is joined with "?", so the given url is expected to carry no query string of
     * its own.
     */
    protected static String appendPageParam(String url) {
        CalendarWrapper calendar = new CalendarWrapper();
        String pageParam = calendar.getDateString();
        String additionalUrl = url + "?p=" + pageParam;

        return additionalUrl;
    }

    /**
     * Builds the class from getFragmentClass through its no-argument constructor. Returns null
     * when no class maps to the id, when context is unset, or when construction throws. The
     * exception is printed and not rethrown.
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
     * Only one id maps to an Activity. Every other id gets null, and so does every id while
     * context is unset.
     */
    public static Class getActivityClass(int id) {
        if (context == null) {
            return null;
        }
        switch (id) {
            case 2131886280:
                return LivePlayerActivity.class;
        }
        return null;
    }

    /**
     * Requires setContext to have been called for any listed id, since context is used here
     * without a null check. Unlisted ids return null.
     */
    public static String getTitle(int id) {
        switch (id) {
            case 2131886393:
                return context.getString(2131886539);
            case 2131886425:
                return context.getString(2131886541);
            case 2131886426:
                return context.getString(2131886542);
            case 2131886428:
                return context.getString(2131886543);
            case 2131886429:
                return context.getString(2131886544);
            case 2131886430:
                return context.getString(2131886545);
            case 2131886431:
                return context.getString(2131886546);
            case 2131886432:
                return context.getString(2131886548);
            case 2131886433:
                return context.getString(2131886549);
            case 2131886434:
                return context.getString(2131886550);
            case 2131886435:
                return context.getString(2131886551);
            default:
                return null;
        }
    }

    /**
     * May start an Activity itself as a side effect. The String it returns is only a resource
     * string, or null when it launched something or found nothing.
     */
    public static String getExternalUrl(int id) {
        LogUtil.logError("DEBUG\u00a0ContentManager", "getExternalUrl()");
        if (context == null) {
            return null;
        }
        // The title string is used as an application package name. NameNotFoundException below
        // means that package is not installed.
        String appPackageName = getTitle(id);
        if (appPackageName != null) {
            try {
                // Used only as an install check and the result is ignored. On success, execution
                // falls through to the launch branches below.
                context.getPackageManager().getApplicationInfo(appPackageName, PackageManager.GET_META_DATA);

            } catch (PackageManager.NameNotFoundException e) {
                // アプリが未インストールの場合はWebやストアへ誘導する
                if(id == 2131886433){
                    String url = "https://invite.viber.com/?g2=AQAJxdmOYefLbUkOnCWW%2Fm0XZc1fylkL8herePRaLuAhKxh2TcHJQ8HkvW5qu3no&lang=ja";
                    Intent viberTicketPass = new Intent(Intent.ACTION_VIEW);
                    viberTicketPass.setData(Uri.parse(url));
                    context.startActivity(viberTicketPass);
                }else if(id == 2131886434){
                    String url = "https://invite.viber.com/?g2=AQASG%2BpBcDE5UEkO8sdbQYgFvEuhttFKdoZ6pn14g1TdhUyoi7NWf7H9goYDj512";
                    Intent viberHelpSupport = new Intent(Intent.ACTION_VIEW);
                    viberHelpSupport.setData(Uri.parse(url));
                    context.startActivity(viberHelpSupport);
                }
                else if (id == 2131886426) {
                    String url = "https://short.example/wallet";
                    Intent coherentWallet = new Intent(Intent.ACTION_VIEW);
                    coherentWallet.setData(Uri.parse(url));
                    context.startActivity(coherentWallet);
                    // Returns right after opening the page, so the launch branch below is never
                    // reached for this id.
                    return null;
                }
                else if (id == 2131886425) {
                    LogUtil.logError("DEBUG\u00a0ContentManager", " getExternalUrl() install REdy");
                    String url = "https://play.google.com/store/apps/details?id=jp.edy.edyapp"; // Edy app URL
                    Intent edyInstall = new Intent(Intent.ACTION_VIEW);
                    edyInstall.setData(Uri.parse(url));
                    context.startActivity(edyInstall);
                    // Same early return as above. The installed-app branch below would use the
                    // launch intent of the missing package.
                    return null;
                } else {
                    // Any other uninstalled id returns the string resource named by the id itself.
                    return context.getString(id);
                }
            }
        }

        // Reached when the package is installed, when getTitle gives null, or after the first two
        // not-installed branches.
        if (id == 2131886433)
        {
            String url = "https://invite.viber.com/?g2=AQAJxdmOYefLbUkOnCWW%2Fm0XZc1fylkL8herePRaLuAhKxh2TcHJQ8HkvW5qu3no";
            Intent viberTicketPass = new Intent(Intent.ACTION_VIEW);
            viberTicketPass.setData(Uri.parse(url));
            context.startActivity(viberTicketPass);
        } else if (id == 2131886434)
        {
            String url = "https://invite.viber.com/?g2=AQASG%2BpBcDE5UEkO8sdbQYgFvEuhttFKdoZ6pn14g1TdhUyoi7NWf7H9goYDj512";
            Intent viberTicketPass = new Intent(Intent.ACTION_VIEW);
            viberTicketPass.setData(Uri.parse(url));
            context.startActivity(viberTicketPass);
        } else if (id == 2131886426)
        {
            // Takes the launch intent from the same resource that getTitle returns for this id, so
            // the install check and the launch refer to one package.
            Intent jumpIntent = context.getPackageManager().getLaunchIntentForPackage(context.getString(2131886542));
            context.startActivity(jumpIntent);

        } else if (id == 2131886425) {
            LogUtil.logError("DEBUG\u00a0ContentManager", " getExternalUrl() launch REdy");
            Intent jumpIntent = context.getPackageManager().getLaunchIntentForPackage(context.getString(2131886541));
            // Keeps the launch intent's target but switches it to ACTION_VIEW with a custom-scheme
            // URI as its data.
            jumpIntent.setData(Uri.parse("edylink://apptop"));
            jumpIntent.setAction(Intent.ACTION_VIEW);
            context.startActivity(jumpIntent);
        } else if (id == 2131886178)
        {
            return context.getString(2131886760);
        } else if (id == 2131886426)
        {
            return context.getString(2131886630);
        } else if (id == 2131886428)
        {
            return context.getString(2131886632);
        } else if (id == 2131886429)
        {
            return context.getString(2131886633);
        } else if (id == 2131886430)
        {
            return context.getString(2131886634);
        } else if (id == 2131886431)
        {
            return context.getString(2131886635);
        } else if (id == 2131886432)
        {
            return context.getString(2131886636);
        } else if (id == 2131886433)
        {
            return context.getString(2131886637);
        } else if (id == 2131886434)
        {
            return context.getString(2131886638);
        } else if (id == 2131886435)
        {
            return context.getString(2131886639);
        } else if (id == 2131886436)
        {
            return context.getString(2131886640);
        }
        return null;
    }

    /**
     * Explicit ids are checked first. Any other id that has a web URL falls back to
     * WebViewZoomableFragment. Returns null when context is unset or nothing matches.
     */
    public static Class getFragmentClass(int id) {
        if (context == null) {
            return null;
        }
        switch (id) {
            case 2131886132:
                return TopFragment.class;
            case 2131886279:
            case 2131886291:
            case 2131886296:
            case 2131886316:
            case 2131886324:
            case 2131886325:
            case 2131886364:
            case 2131886370:
                return WebViewZoomableFragment.class;
            case 2131886283:
                return ConfigFragment.class;
            case 2131886290:
                return ConfigPushFragment.class;
            case 2131886284:
                return ConfigAboutAppFragment.class;
            case 2131886287:
                return ConfigLicenceFragment.class;
            case 2131886294:
            case 2131886327:
            case 2131886355:
            case 2131886358:
            case 2131886359:
            case 2131886367:
                return WebViewBrowserFragment.class;
            case 2131886315:
                return AgreementFragment.class;
            case 2131886318:
                return MoreFragment.class;
            case 2131886346:
                return ScheduleFragment.class;
            case 2131886354:
                return StadiumFragment.class;
        }
        // Keep this after the switch so explicit mappings win. For example, 2131886294 has a web
        // URL but still maps to WebViewBrowserFragment.
        if (getWebUrl(id) != null) {
            return WebViewZoomableFragment.class;
        }
        return null;
    }

    public static String getSubtitle(int id) {
        if (context == null) {
            return null;
        }
        switch (id) {
            case 2131886178:
                return context.getString(2131886540);
            case 2131886278:
                return context.getString(2131886538);
            default:
                return null;
        }
    }

    /**
     * Most URLs come from string resources. One gets a date parameter, and two come from
     * ApiEndpoints instead.
     */
    public static String getWebUrl(int id) {
        if (context == null) {
            return null;
        }
        switch (id) {
            case 2131886279:
                return context.getString(2131886394);
            case 2131886282:
                return context.getString(2131886396);
            case 2131886291:
                return context.getString(2131886412);
            case 2131886292:
                return context.getString(2131886397);
            case 2131886294:
                // The date parameter is computed on every call, so this URL follows whatever date
                // CalendarWrapper gives at that moment.
                return appendPageParam(context.getString(2131886399));
            case 2131886295:
                return context.getString(2131886400);
            case 2131886296:
                return context.getString(2131886403);
            case 2131886316:
                return context.getString(2131886404);
            case 2131886317:
                return context.getString(2131886406);
            case 2131886320:
                return context.getString(2131886407);
            case 2131886321:
                return context.getString(2131886408);
            case 2131886323:
                return context.getString(2131886409);
            case 2131886324:
                return context.getString(2131886410);
            case 2131886325:
                return context.getString(2131886411);
            case 2131886327:
                return ApiEndpoints.getStandingsUrl();
            case 2131886347:
                return context.getString(2131886414);
            case 2131886355:
                return ApiEndpoints.getRadioUrl();
            case 2131886356:
                return context.getString(2131886415);
            case 2131886357:
                return context.getString(2131886416);
            case 2131886358:
                return context.getString(2131886438);
            case 2131886359:
                return context.getString(2131886418);
            case 2131886360:
                return context.getString(2131886419);
            case 2131886367:
            case 2131886368:
                return "http://www.google.com/";
            case 2131886370:
                return context.getString(2131886444);
            case 2131886371:
                return context.getString(2131886445);
        }
        return null;
    }

    /**
     * Must run before any lookup. The given Context is kept statically and used by every later
     * lookup and startActivity call.
     */
    public static void setContext(Context c) {
        ContentManager.context = c;
    }
}
