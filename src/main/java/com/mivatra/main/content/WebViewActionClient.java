package com.mivatra.main.content;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.mivatra.MivaTraApplication;
import com.mivatra.R;
import com.mivatra.main.coupon.identifier.CPIDGenerator;
import com.mivatra.main.coupon.identifier.setting.MACouponSetting;
import com.mivatra.main.navigation.ContentNavigator;
import com.mivatra.main.navigation.Navigator;
import com.mivatra.main.util.ApiEndpoints;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class WebViewActionClient extends WebViewClient {
    /**
     * While this is null, events are not forwarded and every tapped URL is consumed with no
     * navigation.
     */
    private Listener listener;

    /**
     * Returns this so the client can be created and configured in one expression.
     */
    public WebViewActionClient setListener(Listener l) {
        this.listener = l;
        return this;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (this.listener != null) {
            this.listener.onPageStarted(view, url);
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (this.listener != null) {
            this.listener.onPageFinished(view, url);
        }
        super.onPageFinished(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {

        // Returning true stops the WebView from loading the URL itself.
        if (this.listener == null) {
            return true;
        }
        Activity activity;
        if ((activity = this.listener.getActivity()) == null) {
            return true;
        }

        // 外部ブラウザで開く.
        if (url.toLowerCase().startsWith(activity.getString(R.string.url_external).toLowerCase())) {
            // The prefix is matched case-insensitively, but the rest is cut off by the prefix's
            // length and percent-decoded; a remainder of a%20b becomes a b.
            String urlString = Uri.decode(url.substring(activity.getString(R.string.url_external).length()));
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlString)));
            return true;
        }

        // Unlike the external check, this comparison is case-sensitive.
        if (url.startsWith(activity.getString(R.string.url_oxnews))) {
            ContentNavigator.getInstance().openMarketOrUrl(activity, R.string.content_oxnews, url);
            return true;
        }

        // ローカルアクション
        if (url.startsWith("native://?action")) {
            if (this.listener == null) {
                return true;
            }

            Uri uri = Uri.parse(url);
            // Each check below compares action on its own. A missing or unknown action still
            // reaches the return true, so the tap is consumed.
            String action = uri.getQueryParameter("action");

            // 本体のグローバルステータス(ラジオ再生)を変更する.
            MivaTraApplication application = (MivaTraApplication) activity.getApplication();

            if (action != null && action.equals("ticket")) {
                Navigator.getInstance().to(R.string.main_content_ticket);
            }

            if (action != null && action.equals("rakuten_tv")) {
                Navigator.getInstance().to(R.string.main_content_rakuten_tv);
            }

            if (action != null && action.equals("viber_game")) {
                ContentNavigator.getInstance().startContentById(activity, R.string.selector_sns_viber_game);
            }

            if (action != null && action.equals("viber_talk")) {
                ContentNavigator.getInstance().startContentById(activity, R.string.selector_sns_viber);
            }

            if (action != null && action.equals("rakuten_pay")) {
                ContentNavigator.getInstance().startContentById(activity, R.string.selector_rakuten_pay);
            }

            if (action != null && action.equals("tv")) {
                Navigator.getInstance().to(R.string.main_content_broadcast);
            }

            if (action != null && action.equals("radio")) {
                Navigator.getInstance().to(R.string.main_content_radio);
            }

            if (action != null && action.equals("radio_play")) {
                // radio_play turns guest mode on and radio_pause turns it off.
                application.setGuestMode(true);
            }

            if (action != null && action.equals("radio_pause")) {
                application.setGuestMode(false);
            }

            // イベントアクション
            if (action != null && action.equals("event")) {
                Navigator.getInstance().to(R.string.main_content_event_info);
            }

            //WebViewを表示する
            if (action != null && action.equals("webview")) {

                // Any exception here, such as a bad percent escape in the title, is swallowed and
                // the tap does nothing.
                try {
                    // urlパラメーター取得.
                    String newUrlString = uri.getQueryParameter("page_url");
                    String rawTitle = uri.getQueryParameter("page_title");
                    // getQueryParameter has already decoded once, so the title is decoded twice:
                    // page_title=a%2520b gives a%20b, then a b. A missing title becomes an empty
                    // string.
                    String titleString = rawTitle == null ? "" : java.net.URLDecoder.decode(rawTitle, "UTF-8");
                    ContentNavigator.getInstance().openModalActivity(activity, newUrlString, titleString, null);

                } catch (Exception e) {
                }
            }
            // ブラウザで開くアクション.
            if (action != null && action.equals("browser")) {

                try {
                    // urlパラメーター取得.
                    String newUrlString = uri.getQueryParameter("page_url");
                    ContentNavigator.getInstance().openBrowser(activity, newUrlString);
                } catch (Exception e) {
                }
            }

            // Every native action URL is consumed, whether or not it matched.
            return true;
        }

        // 高さを指定するアクション
        // 小数点を含む値も受け付ける.
        if (url.startsWith("native://?height")) {
            Uri uri = Uri.parse(url);
            String heightAct = uri.getQueryParameter("height");
            if (heightAct == null) {
                return true;
            }

            ViewGroup.LayoutParams lp = webView.getLayoutParams();
            DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
            // This is the density scale, dpi / 160, which gives pixels per dp.
            float width = (displayMetrics.densityDpi / 160f);
            // Example: height=100.5 on a 480 dpi screen gives 100.5 × 3.0 = 301.5, truncated to
            // 301 px. A non-numeric value makes parseFloat throw NumberFormatException, which is
            // not caught here.
            lp.height = (int) (Float.parseFloat(heightAct) * width);

            // Setting the params back triggers a new layout; changing lp alone does not.
            webView.setLayoutParams(lp);
            return true;
        }

        return this._loadUrl(activity, webView, url);
    }

    /**
     * Returns false only when webView is null; otherwise it handles the URL itself and returns
     * true.
     */
    private boolean _loadUrl(Activity activity, WebView webView, String url) {

        if (webView == null) return false;

        // ネイティブで動画再生
        if (activity != null && url.endsWith(".mp4")) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), "video/*");
                activity.startActivity(intent);
            } catch (RuntimeException e) {
                // When no player can take the intent, a toast is shown; the activity finishes
                // either way.
                Toast.makeText(activity, "再生できません", Toast.LENGTH_SHORT).show();
            }
            activity.finish();
            return true;
        } else {
            webView.loadUrl(url, this._createHeaders(activity, url));
        }
        return true;
    }

    private Map<String, String> _createHeaders(Activity activity, String url) {

        // The device's coupon id goes to the coupon site alone.
        if(activity == null || !ApiEndpoints.isSameSite(MACouponSetting.WEBVIEW_URL, url)) return null;

        String cpId = CPIDGenerator.getIdentifier(activity);

        Map<String, String> header = new HashMap<String, String>();
        // The identifier is sent under the header name coupon_uuid.
        header.put("coupon_uuid", cpId);
        return header;
    }

    /**
     * getActivity may return null, in which case tapped URLs are consumed without navigation.
     */
    public interface Listener {
        public void onPageStarted(WebView webView, String url);

        public void onPageFinished(WebView webView, String url);

        public Activity getActivity();
    }

}
