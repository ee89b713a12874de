package app.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.mivatra.main.coupon.identifier.CPIDGenerator;
import com.mivatra.main.coupon.identifier.setting.MACouponSetting;

import com.mivatra.MivaTraApplication;
import com.mivatra.R;
import com.mivatra.main.navigation.ContentNavigator;
import com.mivatra.main.navigation.NavigationState;
import com.mivatra.main.util.ApiEndpoints;
import com.mivatra.main.util.EventTracker;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class AppWebViewClient extends WebViewClient {
    /**
     * Set through setListener; while it is null, every overridden load is blocked.
     */
    private PageListener listener;

    /**
     * Returns a one-entry header map holding the device's coupon id, or null when there is no
     * Activity or the URL is not on the same site as the coupon page.
     */
    private Map<String, String> buildCouponParams(Activity activity, String url) {
        // The device's coupon id goes to the coupon site alone.
        if (activity == null || !ApiEndpoints.isSameSite(MACouponSetting.WEBVIEW_URL, url)) {
            return null;
        }

        String uuid = CPIDGenerator.getIdentifier(activity);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("coupon_uuid", uuid);

        return headers;
    }

    /**
     * Returns false only when there is no WebView; otherwise the URL is handled here and true is
     * returned.
     */
    private boolean handleMediaOrLoad(Activity activity, WebView webView, String url) {
        if (webView == null) {
            return false;
        }

        // URLs ending in .mp4 go to an external video viewer instead of the WebView; the check is
        // case-sensitive, so a URL ending in .MP4 falls through to loadUrl.
        if (activity != null && url.endsWith(".mp4")) {
            try {
                // Create new intent
                Intent intent = new Intent();
                // Set action for the intent
                intent.setAction(Intent.ACTION_VIEW);
                // Set data and type of content for the intent
                intent.setDataAndType(Uri.parse(url), "video/*");
                activity.startActivity(intent);
            }
            catch (RuntimeException e) {
                // If no app can play the video, a short toast is shown; either way the Activity is
                // finished afterwards.
                Toast.makeText(activity, "\u518d\u751f\u3067\u304d\u307e\u305b\u3093", Toast.LENGTH_SHORT).show();
            }
            // Close the activity
            activity.finish();
            return true;
        }

        // Loads in this same view, so every in-site hop passes through here again and gets the
        // coupon header, not just the first page.
        webView.loadUrl(url, buildCouponParams(activity, url));
        return true;
    }

    /**
     * Returns this so the call can be chained right after construction.
     */
    public AppWebViewClient setListener(PageListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The listener is notified before the base class runs.
        if (listener != null) {
            listener.pageFinished(view, url);
        }

        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (listener != null) {
            listener.pageStarted(view, url);
        }

        super.onPageStarted(view, url, favicon);
    }

    /**
     * Returning true stops the WebView from loading the URL itself; every branch below returns
     * true, and the final step loads the URL by hand when a load is wanted.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (listener == null) {
            return true;
        }

        Activity activity = listener.getActivity();
        if (activity == null) {
            return true;
        }

        // The scheme prefix is matched case-insensitively and then cut off by length. The
        // percent-decoded remainder is opened by any app that can view it; if none exists, the
        // error is only printed.
        if (url.toLowerCase().startsWith(activity.getString
                (R.string.deep_link_scheme).toLowerCase())) {
            String deepLinkUrl = Uri.decode(
                    url.substring(activity.getString(R.string.deep_link_scheme).length()));
            try {
                activity.startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(deepLinkUrl)
                ));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        }

        // Market links go to the navigator together with the store site resource, and the
        // navigator chooses between the store and the plain URL.
        if (url.startsWith(activity.getString(R.string.native_market_scheme))) {
            ContentNavigator.getInstance().openMarketOrUrl(
                    activity,
                    R.string.google_play_site,
                    url
            );

            return true;
        }
        // check page callback (native://)
        else if (url.startsWith("native://?action")) {

            if (listener == null) {
                return true;
            }

            // Actions are matched by exact, case-sensitive name. A missing action becomes an empty
            // string that matches nothing, so the link is simply swallowed.
            Uri uri = Uri.parse(url);
            String action = uri.getQueryParameter("action");
            MivaTraApplication application = (MivaTraApplication) activity.getApplication();

            if (null == action) action = "";

            if (action.equals("ticket")) {
                NavigationState.getInstance().notifyEvent(R.string.main_content_ticket);
            }
            if (action.equals("rakuten_tv")) {
                NavigationState.getInstance().notifyEvent(R.string.pacific_league_link);
            }
            if (action.equals("viber_game")) {
                ContentNavigator.getInstance().startContentById(
                        activity,
                        R.string.selector_key_sns_viber_game
                );
            }
            if (action.equals("viber_talk")) {
                ContentNavigator.getInstance().startContentById(
                        activity,
                        R.string.selector_key_sns_viber
                );
            }
            if (action.equals("rakuten_pay")) {
                ContentNavigator.getInstance().startContentById(
                        activity,
                        R.string.selector_key_rakuten_pay
                );
            }
            if (action.equals("tv")) {
                NavigationState.getInstance().notifyEvent(R.string.main_content_broadcast);
            }
            if (action.equals("radio")) {
                NavigationState.getInstance().notifyEvent(R.string.main_content_radio);
            }
            // radio_play and radio_pause turn the application's guest mode on and off.
            if (action.equals("radio_play")) {
                application.setGuestMode(true);
            }
            if (action.equals("radio_pause")) {
                application.setGuestMode(false);
            }
            if (action.equals("event")) {
                NavigationState.getInstance().notifyEvent(R.string.main_content_event_info);
            }
            if (action.equals("webview")) {
                // Marks the session ready before the modal opens. A missing page_title gives an
                // empty title, and any failure while decoding or opening is printed and ignored.
                MivaTraApplication.setSessionReady(true);
                try {
                    String pageUrl = uri.getQueryParameter("page_url");
                    String rawTitle = uri.getQueryParameter("page_title");
                    String title = rawTitle == null ? "" : URLDecoder.decode(
                            rawTitle,
                            "UTF-8"
                    );
                    ContentNavigator.getInstance().openWebModal(
                            activity,
                            pageUrl,
                            title,
                            activity.getString(R.string.caption_articles_news)
                    );
                }
                catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
            if (action.equals("browser")) {
                try {
                    // A failure while opening the browser is dropped without a trace.
                    String pageUrl = uri.getQueryParameter("page_url");
                    ContentNavigator.getInstance().openBrowser(activity, pageUrl);
                }
                catch (Exception exc) {
                }
            }

            return true;
        }
        else if (url.startsWith("native://?height")) { // scale
            Uri uri = Uri.parse(url);
            String strHeight = uri.getQueryParameter("height");

            ViewGroup.LayoutParams params = view.getLayoutParams();
            int parsedHeight;
            try {
                // A missing or non-numeric height leaves the layout untouched.
                parsedHeight = Integer.parseInt(strHeight);
            } catch (NumberFormatException e) {
                return true;
            }
            // The height arrives in density-independent units and is scaled to pixels: height=100
            // at 480 dpi gives 100 × 3 = 300 px.
            int height =
                    (int)(
                            parsedHeight *
                                    (activity.getResources().getDisplayMetrics().densityDpi / 160f));
            params.height = height;

            view.setLayoutParams(params);

            return true;
        }
        else if("app.adjust.com".equals(Uri.parse(url).getHost())
                || "play.google.com".equals(Uri.parse(url).getHost())){
            // Links on these two hosts go to the external browser instead of being loaded in the
            // view.
            ContentNavigator.getInstance().openBrowser(activity, url);
            return true;
        }
        else if (url.startsWith("snssdk1180://")){
            EventTracker.getInstance().logEvent("snssdk1180, url" + url);
            String packName =activity.getString(R.string.bytedance_package);
            // The intent is restricted to the single package named by the resource.
            Intent toDouYin = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            toDouYin.setPackage(packName);
            String wanthui = "";
            try {
                Map<String, String> paraMap = new HashMap<>();
                // Decodes the whole URL and splits it on & and then on =, skipping parts that have
                // no value; params_url, if found, becomes the fallback target.
                String paraStr = URLDecoder.decode(url, StandardCharsets.UTF_8.name());

                String[] paras = paraStr.split("&");
                for(String para: paras) {
                    String[] kv = para.split("=");
                    if (kv.length < 2) {
                        continue;
                    }
                    String key = kv[0];
                    String value = kv[1];
                    paraMap.put(key, value);
                }
                wanthui = paraMap.get("params_url");
                EventTracker.getInstance().logEvent("snssdk1180, params_url:" + wanthui );
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            try {
                activity.startActivity(toDouYin);
            } catch (Exception e){
                e.printStackTrace();
                // If the target app cannot be started, the fallback URL is opened with the best
                // available app; when there is no fallback, nothing happens.
                if (wanthui != null && !wanthui.isEmpty()) {
                    ContentNavigator.getInstance().openWithBestApp(activity, wanthui);
                }
            }
            return true;
        }


        // Any URL not matched above goes to video handling or an in-view load.
        return handleMediaOrLoad(activity, view, url);
    }

    /**
     * Implemented by the host screen; getActivity supplies the context for every intent, resource
     * lookup and navigator call.
     */
    public interface PageListener {

        void pageStarted(WebView view, String url);

        void pageFinished(WebView view, String url);

        Activity getActivity();
    }

}
