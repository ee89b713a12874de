/*
 * Shows a coupon web page in a WebView above a bottom banner ad area, and sends a per-install
 * coupon id header with same-site requests. onCreate builds the layout and picks the start URL. It
 * takes the intent extras first, then the URL kept in the static mCouponUrl, then the default
 * coupon URL. The WebView client does three things: it catches the finish URL to go back to the
 * main screen, reports each newly finished URL to analytics, and clears history on the default
 * page. The static helpers share the static fields, so mContext must be set before createHeaders
 * runs.
 */
package com.mivatra.main.coupon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.mivatra.R;
import com.mivatra.main.BaseActivity;
import com.mivatra.main.NewMainActivity;
import com.mivatra.main.admanager.adbanner.AdBannerManager;
import com.mivatra.main.coupon.identifier.CPIDGenerator;
import com.mivatra.main.coupon.identifier.setting.MACouponSetting;
import com.mivatra.main.util.AnalyticsUtil;
import com.mivatra.main.util.ApiEndpoints;

import java.util.HashMap;
import java.util.Map;

public class MACouponActivity extends BaseActivity {
    /**
     * Extra name read as a fallback when the "url" extra is absent.
     */
    public static final String NOTIFICATION_URL_KEY = "notification_url_key";
    /**
     * Last URL reported to analytics. onPageFinished compares against it, so loading the same page
     * again sends nothing.
     */
    private String savedUrl = "";
    /** コンテンツView */
    RelativeLayout mContentView;
    /** コンテンツWebView */
    static WebView mWebView;
    /** バナー広告View */
    FrameLayout mAdAreaLayout;
    /** context */
    static Context mContext;
    /** coupon Url*/
    static String mCouponUrl="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // バナーの描画先を準備
        setupContentView();
        // WEBViewを準備
        initializeWebView();
        // コンテンツにビューを登録
        addViewToContentView();

        // バナー設定
        FrameLayout bannerLayout = AdBannerManager.getBanner(this, R.string.ad_value_all);

        // mAdAreaLayout is assigned inside addViewToContentView, so the setup calls above must run
        // before this line.
        mAdAreaLayout.addView(bannerLayout);

        // Set before createHeaders because the coupon id lookup reads this static context. With a
        // null context the id would be empty.
        mContext = getApplicationContext();
        //呼び出しのパラメーターがあれば
        Map<String, String> header = createHeaders();
        String loadUrl = null;
        try {
            loadUrl = getIntent().getStringExtra("url");
            if (loadUrl == null) {
                loadUrl = getIntent().getStringExtra(NOTIFICATION_URL_KEY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example: if an earlier visit left mCouponUrl at a coupon page and this start has no
        // extras, that page opens again. On a first start mCouponUrl is still empty, so the else
        // branch loads the default coupon URL.
        if (loadUrl == null && !mCouponUrl.equals("")) {
            loadWebView(mCouponUrl, header);
            // loadWebView only stores the URL in mCouponUrl, so the real load reads mCouponUrl
            // right after it.
            mWebView.loadUrl(mCouponUrl, headersForUrl(mCouponUrl, header));

        } else {
            // 受け渡し無し or 入力値 値無し
            if (loadUrl == null) {
                loadWebView(MACouponSetting.WEBVIEW_URL, header);
            }else{
                loadWebView(loadUrl, header);
            }
            mWebView.loadUrl(mCouponUrl, headersForUrl(mCouponUrl, header));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdBannerManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdBannerManager.onPause();
    }

    /**
     * コンテンツにWEBViewを追加する
     */
    private void addViewToContentView() {
        if (mContentView == null) {
            return;
        }
        //バナー広告用のFrameLayoutを追加
        FrameLayout adAreaLayout = new FrameLayout(this);
        // The ad area is 50 dp tall, turned into pixels by screen density. At density 2.0 it is
        // 100 px.
        float density = getResources().getDisplayMetrics().density;
        RelativeLayout.LayoutParams adAreaLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, (int) (50 * density));
        // This id links the WebView's ABOVE rule to the ad area, so the page fills the space over
        // the banner.
        adAreaLayout.setId(11111);
        adAreaLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mAdAreaLayout = adAreaLayout;
        mContentView.addView(adAreaLayout, adAreaLayoutParams);

        if (mWebView == null) {
            return;
        }
        RelativeLayout.LayoutParams wvLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        wvLayoutParams.addRule(RelativeLayout.ABOVE, 11111);
        mContentView.addView(mWebView, wvLayoutParams);
    }

    @Override
    public void onBackPressed() {
        // While there is history, back goes to the default coupon page rather than the previous
        // page. onPageFinished clears history on that page, so the next back press leaves the
        // activity.
        if (mWebView != null && mWebView.canGoBack()) {
            Map<String, String> header = createHeaders();
            loadWebView(MACouponSetting.WEBVIEW_URL, header);
            mWebView.loadUrl(mCouponUrl, headersForUrl(mCouponUrl, header));
        } else {
            super.onBackPressed();
            // Goes back to the main screen, clearing the activities above it, with the same
            // ignoread extra the finish-URL path sets.
            Intent intent = new Intent(mContext, NewMainActivity.class);
            intent.putExtra("ignoread", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The clients are detached before destroy so no callbacks reach this activity. The static
        // field is then cleared so it does not keep holding the destroyed view.
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.setWebViewClient(null);
            mWebView.setWebChromeClient(null);
            mWebView.destroy();
            mWebView = null;
        }

        mAdAreaLayout = null;
        mContentView = null;
        super.onDestroy();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initializeWebView() {

        WebView newWebView = new WebView(this);

        newWebView
            .setWebViewClient(new WebViewClient() {

                                  @Override
                                  public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                      // A URL ending in the coupon finish suffix is never loaded.
                                      // It closes this screen and opens the main screen instead.
                                      if (url.endsWith(MACouponSetting.COUPON_BACK_SUFFIX)) {
                                          Intent intent = new Intent(mContext, NewMainActivity.class);
                                          intent.putExtra("ignoread", true);
                                          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                          startActivity(intent);
                                          finish();
                                          return true;
                                      } else {
                                          return super.shouldOverrideUrlLoading(view, url);
                                      }
                                  }

                                  @Override
                                  public void onPageFinished(WebView view, String url) {
                                      super.onPageFinished(view, url);
                                      //ページ遷移のたびに呼び出し送信を行う
                                      //直前にロードしたページと同じ場合は送らない
                                      if(!savedUrl.equals(url)) {
                                          //現在のurlを保存
                                          savedUrl = url;
                                          //urlを送信
                                          AnalyticsUtil.getInstance().trackUrlState(url);
                                      }
                                      // Clearing history on the default page makes canGoBack false
                                      // there, and onBackPressed uses that to decide whether to
                                      // leave.
                                      if(url.equals(MACouponSetting.WEBVIEW_URL)){
                                          view.clearHistory();
                                      }
                                  }
                              }
            );

        // JavaScript利用
        newWebView.getSettings().setJavaScriptEnabled(MACouponSetting.IS_USE_JAVASCRIPT);
        newWebView.setWebChromeClient(new WebChromeClient());
        mWebView = newWebView;

        // LOLIPOP以上ではセキュリティ対策で Mixed content が勝手に不許可になる。 許可させる
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(0);
        }

    }

    /**
     * バナーを書き込むためWEBviewの準備
     */
    private void setupContentView() {
        // コンテンツ準備
        RelativeLayout baseContentView = new RelativeLayout(this);
        setContentView(baseContentView);
        mContentView = baseContentView;
        // コンテンツ準備 END
    }

    /**
     * Builds a map holding the coupon id under the coupon id key. CPIDGenerator supplies the id
     * and creates and saves one on first use.
     */
    public static Map<String, String> createHeaders() {
        String cpId = CPIDGenerator.getIdentifier(mContext);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put(MACouponSetting.COUPON_ID_KEY, cpId);
        return headers;
    }
    /**
     * Only records the URL in mCouponUrl. Callers then pass mCouponUrl to loadUrl themselves.
     */
    public static void loadWebView(String url, Map<String, String> headers) {
        mCouponUrl = url;
    }

    /**
     * Sends the coupon id headers only when ApiEndpoints.isSameSite reports the URL as the same
     * site as the default coupon URL. Any other URL gets a new empty map.
     */
    private static Map<String, String> headersForUrl(String url, Map<String, String> headers) {
        if (ApiEndpoints.isSameSite(MACouponSetting.WEBVIEW_URL, url)) {
            return headers;
        }
        return new HashMap<String, String>();
    }

}
