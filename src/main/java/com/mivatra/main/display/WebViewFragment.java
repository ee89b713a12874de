/*
 * Hosts a web page in a fragment with back and forward buttons and a progress bar, and turns page
 * navigations and JavaScript dialogs into app actions. onCreateView inflates the layout,
 * configures the WebView through setupWebView, reads the start URL from the arguments and loads it
 * with a coupon header. The WebViewClient decides per URL whether to hand it to app navigation, an
 * external app or the WebView itself. A ScanBridge is attached only for certain hosts and gets
 * scan results, back presses, geolocation prompts and permission results. The application's
 * guest-mode flag, set by page actions, decides in onPause whether BackgroundPlayService starts;
 * resume, back navigation and detach stop it.
 */
package com.mivatra.main.display;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;


import app.scan.ScanBridge;

import com.mivatra.MivaTraApplication;
import com.mivatra.main.coupon.identifier.CPIDGenerator;
import com.mivatra.main.event.BackPressedListener;
import com.mivatra.main.navigation.ContentNavigator;
import com.mivatra.main.navigation.NavigationState;
import com.mivatra.main.service.BackgroundPlayService;
import com.mivatra.main.util.AnalyticsUtil;
import com.mivatra.main.util.ApiEndpoints;
import com.mivatra.main.util.DataUtil;
import com.mivatra.main.util.EventTracker;
import com.mivatra.main.util.LogUtil;
import com.mivatra.main.util.WebViewProgressInitializer;
import com.example.admin.myapplication.zxinglibrary.android.CaptureFragment;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import jp.co.valvilio.sdtd.user.R;

public abstract class WebViewFragment extends Fragment implements BackPressedListener, CaptureFragment.ScanCallback {

    /**
     * Shown once a URL containing "birthplace" is visited; its image follows the history state in
     * doUpdateVisitedHistory.
     */
    private ImageView backButton;

    private ImageView forwardButton;
    /**
     * URL last reported to analytics, used to skip repeat reports; shouldOverrideUrlLoading also
     * compares it with the help page URL to tell which page is current.
     */
    private String lastUrl = "";

    private WebView webView;

    /**
     * Null unless the start URL's host matched in onCreateView, so every use checks it first.
     */
    private ScanBridge webHelper;

    private ProgressBar progressBar = null;

    private String url = "";

    private MivaTraApplication app;

    /**
     * Matches running services by class name against BackgroundPlayService; needs the fragment
     * attached, as it calls getActivity().
     */
    private boolean isPlayServiceRunning() {
        ActivityManager manager = (ActivityManager)getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for( ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if(BackgroundPlayService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Serializable so it can travel in a Bundle under the "data" key, which getUrlArgument reads
     * and handleNativeUrl builds.
     */
    public static class BundleData implements Serializable {

        public String url;

    }

    private void onBackClick(View v) {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        }
    }

    private void onForwardClick(View v) {
        if (webView.canGoForward()) {
            webView.goForward();
        }
    }

    @Override
    public void onScanResult(String barcodeData) {
        if (webHelper != null) {
            webHelper.handleScanResult(barcodeData);
        }
    }

    /**
     * The scan bridge gets the first chance to consume back; next the WebView steps back in
     * history and the play service is stopped. false lets the host handle back when neither
     * applies.
     */
    @Override
    public boolean onBack() {
        if (webHelper != null) {
            if (webHelper.handleBack()) {
                return true;
            }
        }
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            if (isPlayServiceRunning()) {
                Intent service = new Intent(getContext(), BackgroundPlayService.class);
                getActivity().stopService(service);
            }
            return true;
        }
        return false;
    }

    /**
     * Sent with every loadUrl call; returns null while detached, so loads then carry no extra
     * header.
     */
    protected Map<String, String> getHeaders() {
        FragmentActivity activity = getActivity();
        if (activity == null)
            return null;
        String couponUuid = CPIDGenerator.getIdentifier(activity);

        HashMap result = new HashMap();
        result.put("coupon_uuid", couponUuid);
        return result;
    }

    /**
     * A BundleData under "data" with a non-null url wins over a String under "url"; null when
     * neither is set, in which case onCreateView loads nothing.
     */
    protected String getUrlArgument() {
        Bundle arguments = (getArguments());
        if (arguments != null) {
            BundleData data = (BundleData) arguments.get("data");
            if (data != null) {
                if (data.url != null)
                    return data.url;
            }
            if (arguments.get("url") != null)
                return (String) arguments.get("url");
        }
        return null;
    }

    /**
     * Settings come first, then the two clients; subclasses change behaviour by overriding the
     * three steps, as the zoomable variant does with initWebSettings.
     */
    @SuppressLint({"SetJavaScriptEnabled"})
    protected void setupWebView(WebView webView) {
        webView.setVerticalScrollbarOverlay(true);
        initWebSettings(webView);
        setWebClient(webView);
        setChromeClient(webView);
    }

    protected void initWebSettings(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Lets HTTPS pages load some HTTP subresources instead of blocking them all.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setDomStorageEnabled(true);
    }

    /**
     * url must be non-null. A URL ending exactly in ".mp4" goes to an external video player and
     * the activity then finishes, even when no player was found; "clip.mp4?t=1" or "clip.MP4" does
     * not match and loads here. Returns false only when there is no WebView.
     */
    protected boolean loadUrl(WebView webView, String url) {
        LogUtil.logInfoWithTag("DEBUG\u00a0WebViewFragment", "_loadUrl() url:" + url);

        if (webView != null) {
            if (url.endsWith(".mp4")) {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    webView.loadUrl(url, getHeaders());
                    return true;
                }
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri videoUri = Uri.parse(url);
                    intent.setDataAndType(videoUri, "video/*");
                    startActivity(intent);
                    // Reported here because the video never finishes loading in the WebView, where
                    // onPageFinished would report it.
                    if (!lastUrl.equals(url)) {
                        lastUrl = url;
                        AnalyticsUtil.getInstance().trackUrlState(url);
                    }
                } catch (RuntimeException e6) {
                    Toast.makeText(getContext(), "再生できません", Toast.LENGTH_SHORT).show();
                }
                activity.finish();
                return true;
            }
            webView.loadUrl(url, getHeaders());
            return true;
        }
        return false;
    }

    protected void setChromeClient(WebView webView) {

        final Context activity = getActivity();

        webView.setWebChromeClient(new WebChromeClient() {

            // Replaces the WebView's default video poster with a small blank 10 by 10 bitmap.
            @Override
            public Bitmap getDefaultVideoPoster() {
                return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                if (webHelper != null) {
                    webHelper.onGeolocationPrompt(origin, callback);
                }
            }

            // Alert messages that handleNativeUrl accepts act as commands from the page; other
            // alerts show a dialog whose button and cancel both resolve the result, so the script
            // resumes. Returning true keeps the WebView from showing its own dialog.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                if (!WebViewFragment.this.handleNativeUrl(message, result)) {
                    new AlertDialog.Builder(activity).setMessage(message).setPositiveButton("OK", (dialogInterface, i) -> {
                        result.cancel();
                    }).setOnCancelListener(dialogInterface -> {
                        result.cancel();
                    }).create().show();
                    return true;
                }
                return true;
            }

            // OK confirms and both cancel and dismissal cancel, so the page's confirm sees true
            // only for OK.
            @Override
            public boolean onJsConfirm(WebView webView, String url, String message, final JsResult result) {
                new AlertDialog.Builder(activity).setMessage(message).setNegativeButton("cancel", (dialogInterface, i) -> {
                    result.cancel();
                }).setPositiveButton("OK", (dialogInterface, i) -> {
                    result.confirm();
                }).setOnCancelListener(dialogInterface -> {
                    result.cancel();
                }).create().show();
                return true;
            }
        });
    }

    protected void setWebClient(WebView webView) {
        webView.setWebViewClient(new WebViewClient() {

            // Two fixed hosts are answered with fixed credentials; every other host gets the
            // superclass behaviour.
            @Override
            public void onReceivedHttpAuthRequest(WebView view,
                                                  HttpAuthHandler handler, String host, String realm) {
                if (host.equals("preview.example")) {
                    handler.proceed("PREVIEW_USER_PLACEHOLDER", "PREVIEW_PASSWORD_PLACEHOLDER");
                } else if (host.equals("staging.example")) {
                    handler.proceed("STAGING_USER_PLACEHOLDER", "STAGING_PASSWORD_PLACEHOLDER");
                } else {
                    super.onReceivedHttpAuthRequest(view, handler, host, realm);
                }
            }

            // Never hides the buttons again once shown; each button's image is one of two
            // resources chosen by whether that history direction is available.
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload)
            {
                if(url.contains("birthplace")) {
                    backButton.setVisibility(View.VISIBLE);
                    forwardButton.setVisibility(View.VISIBLE);
                }
                if (view.canGoBack()) {
                    backButton.setImageResource(2131231126);
                } else {
                    backButton.setImageResource(2131231125);
                }
                if (view.canGoForward()) {
                    forwardButton.setImageResource(2131231146);
                } else {
                    forwardButton.setImageResource(2131231145);
                }
                super.doUpdateVisitedHistory(view, url, isReload);
            }

            // Reloading the same URL hides the progress bar but is not reported again, since
            // lastUrl already equals it.
            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtil.logInfoWithTag("DEBUG\u00a0WebViewFragment", "onPageFinished() url:" + url);
                progressBar.setVisibility(ProgressBar.INVISIBLE);
                if (!lastUrl.equals(url)) {
                    lastUrl = url;
                    AnalyticsUtil.getInstance().trackUrlState(url);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(ProgressBar.VISIBLE);
                EventTracker.getInstance().logScreen("WebView back and forward, onPageStarted get url:" + url);
                super.onPageStarted(view, url, favicon);
            }

            // Checks run in order and the first match wins; each branch returns true so the
            // WebView does not load the URL itself. The fallback goes through loadUrl so the
            // coupon header is sent and .mp4 links go to a player.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                LogUtil.logInfoWithTag("DEBUG\u00a0WebViewFragment", "shouldOverrideUrlLoading() url:" + url);

                final Context ctx = WebViewFragment.this.getActivity();
                // Detached: false lets the WebView load the URL unchanged.
                if (ctx == null)
                    return false;
                // While the help page is current, every link from it opens through
                // ContentNavigator instead of this WebView.
                if (ctx.getString(R.string.url_help).equals( lastUrl )) {
                    ContentNavigator.getInstance().selectContent(WebViewFragment.this.getActivity(), getString(R.string.link_info_back_title_webview), url, getString(R.string.exit_cancel));
                    return true;
                } else if (url.toLowerCase().startsWith(ctx.getString(R.string.external_link).toLowerCase())) {
                    String exturl = url.substring(ctx.getString(R.string.external_link).length());
                    exturl = Uri.decode(exturl);
                    Intent i2 = new Intent("android.intent.action.VIEW", Uri.parse(exturl));
                    try {
                        WebViewFragment.this.startActivity(i2);
                    } catch (ActivityNotFoundException e) {
                        LogUtil.logWarning("main", "no handler : " + exturl);
                    }
                    return true;
                } else if(url.startsWith(ctx.getString(R.string.ACTION_GOSELECT))) {
                    ContentNavigator.getInstance().openMarketOrUrl(ctx, 2131886178, url);
                    return true;
                } else if(url.startsWith("native://?action")) {
                    Uri uri = Uri.parse(url);
                    String action = uri.getQueryParameter("action");
                    // Each action is tested with its own if, and the values differ, so at most one
                    // branch matches; an unknown action is consumed and does nothing.
                    if(action.equals("ticket")) NavigationState.getInstance().notifyEvent(2131886360);
                    if(action.equals("rakuten_tv")) NavigationState.getInstance().notifyEvent(2131886328);
                    if(action.equals("viber_game")) ContentNavigator.getInstance().startContentById(getActivity(), 2131886681);
                    if(action.equals("viber_talk")) ContentNavigator.getInstance().startContentById(getActivity(), 2131886680);
                    if(action.equals("rakuten_pay")) ContentNavigator.getInstance().startContentById(getActivity(), 2131886678);
                    if(action.equals("tv")) NavigationState.getInstance().notifyEvent(2131886280);
                    if(action.equals("radio")) NavigationState.getInstance().notifyEvent(2131886327);
                    if(action.equals("radio_play")) {
                        // Guest mode is what onPause reads to start BackgroundPlayService when the
                        // fragment goes to the background.
                        app.setGuestMode(true);
                    }
                    if(action.equals("radio_pause")) app.setGuestMode(false);
                    if(action.equals("event")) NavigationState.getInstance().notifyEvent(2131886294);
                    if(action.equals("webview")) {
                        try {
                            // Failures reading the parameters, decoding the title or opening the
                            // modal are swallowed; the URL is still consumed.
                            String page_url = uri.getQueryParameter("page_url");
                            String raw_title = uri.getQueryParameter("page_title");
                            String page_title = raw_title == null ? "" : URLDecoder.decode(raw_title, "UTF-8");
                            ContentNavigator.getInstance().openWebModal(WebViewFragment.this.getActivity(), page_url, page_title, ((Context) WebViewFragment.this.getActivity()).getString(R.string.link_info_back_title_webview));
                        } catch(Exception e) {
                        }
                    }
                    if(action.equals("browser")) {
                        try {
                            String page_url = uri.getQueryParameter("page_url");
                            ContentNavigator.getInstance().openBrowser(ctx, page_url);
                        } catch(Exception e) {
                        }
                    }
                    return true;
                } else if(url.startsWith("native://?height")) {
                    // Resize the WebView to the height (in dp) requested by the page
                    Uri uri = Uri.parse(url);
                    // A missing or non-numeric height makes parseInt throw NumberFormatException,
                    // so the request is consumed and the size left alone.
                    String h = uri.getQueryParameter("height");
                    int height;
                    try {
                        height = Integer.parseInt(h);
                    } catch (NumberFormatException e) {
                        return true;
                    }
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    int dpi = ctx.getResources().getDisplayMetrics().densityDpi;
                    // dp to px: densityDpi over 160 is the scale factor; a height of 200 at 480
                    // dpi gives 200 * 3 = 600 px.
                    params.height = (int)((float)height * ((float)dpi / 160));
                    view.setLayoutParams(params);
                    return true;
                } else if(url.startsWith("intent://")) {
                    ContentNavigator.getInstance().startWithIntentScheme2(ctx, url);
                    return true;
                } else {
                    Uri uri1 = Uri.parse(url);
                    // Exact host matches only; such links open in the browser rather than here.
                    if("app.adjust.com".equals(uri1.getHost()) || "play.google.com".equals(uri1.getHost())) {
                        ContentNavigator.getInstance().openBrowser(ctx, url);
                        return true;
                    } else {
                        return WebViewFragment.this.loadUrl(view, url);
                    }
                }
            }
        });
    }

    protected boolean handleNativeUrl(String message, JsResult result) {
        if (message.startsWith("native://content")) {
            try {
                String[] pathSegments = message.replace("native://", "").split("\\?")[0].split("/");
                if (pathSegments.length <= 1) {
                    return false;
                }
                String event = pathSegments[1];
                WebViewFragment.BundleData data = null;
                HashMap params = DataUtil.getInstance().parseUrlQuery(message);
                if (params != null && params.containsKey("url")) {
                    String urlParam = URLDecoder.decode((String) params.get("url"), "UTF-8");
                    data = new WebViewFragment.BundleData();
                    data.url = urlParam;
                    LogUtil.logWarning("main", ">> NEXT URL : " + urlParam);
                }
                NavigationState.getInstance().notifyNamedEventWithData(event, data);
                // The command resolves the alert silently and finishes the activity, leaving
                // NavigationState to show the next content.
                result.cancel();
                getActivity().finish();
                return true;
            } catch (Exception e6) {
                e6.printStackTrace();
                return false;
            }
        } else if (message.startsWith("native://?height")) {
            // Confirms without a dialog; the resize itself happens in shouldOverrideUrlLoading.
            result.confirm();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Cached for the guest-mode flag used by page actions and the lifecycle methods.
        app = (MivaTraApplication) getActivity().getApplication();
    }

    /**
     * Creates the ScanBridge before the first load so it is in place for the page's first
     * requests; a malformed start URL only skips the bridge and the URL is still loaded.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.content_browser_layout, null);
        backButton = root.findViewById(R.id.backButton);
        forwardButton = root.findViewById(R.id.forwardButton);
        progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
        WebViewProgressInitializer.Init(progressBar);
        WebView webView = (WebView) root.findViewById(R.id.webview);
        this.webView = webView;
        setupWebView(webView);

        this.url = getUrlArgument();
        if(url != null) {
            LogUtil.logWarning("main", "load : " + url);

            try {
                String host = new URL(this.url).getHost();
                if(ApiEndpoints.getMochaHost().equals(host) || "www.mocha.jp".equals(host)) {
                    webHelper = new ScanBridge(this, R.id.container, webView);
                }
            } catch(MalformedURLException e) {

            }

            loadUrl(webView, this.url);
        }
        backButton.setOnClickListener(v -> {
            onBackClick(v);
        });
        forwardButton.setOnClickListener(v -> {
            onForwardClick(v);
        });


        return root;
    }

    /**
     * Loading a blank page stops the current page's scripts and media. pauseTimers applies to
     * every WebView in the process, so timers are resumed here to avoid leaving other WebViews
     * paused.
     */
    @Override
    public void onDestroy() {
        try {
            webView.loadUrl("about:blank");
            webView.resumeTimers();
        }catch(Exception e){
            e.printStackTrace( System.err );
        }
        super.onDestroy();
    }

    /**
     * Leaving the fragment ends background playback and clears guest mode, so it does not carry
     * over to the next page.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if(isPlayServiceRunning()) {
            Intent service = new Intent(getContext(), BackgroundPlayService.class);
            getActivity().stopService(service);
        }
        app.setGuestMode(false);
    }

    /**
     * Background playback starts only if a page turned guest mode on and the service is not
     * already running.
     */
    @Override
    public void onPause() {
        super.onPause();
        webView.pauseTimers();
        if(app.isGuestMode()) {
            if(!isPlayServiceRunning()) {
                Intent service = new Intent(getContext(), BackgroundPlayService.class);
                getActivity().startForegroundService(service);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (webHelper != null) {
            webHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Back in the foreground the page plays again itself, so the background service is stopped.
     */
    @Override
    public void onResume() {
        super.onResume();
        webView.resumeTimers();
        if(isPlayServiceRunning()) {
            Intent service = new Intent(getContext(), BackgroundPlayService.class);
            getActivity().stopService(service);
        }
    }

    public WebView getWebView() {
        return webView;
    }

}
